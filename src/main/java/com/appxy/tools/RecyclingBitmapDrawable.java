/*
 * Passes its arguments straight to BitmapDrawable; BitmapWorkerTask builds it in place of a plain
 * BitmapDrawable when Utils.hasHoneycomb is false.
 */
package com.appxy.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable that the screens cache before Honeycomb, where a bitmap's memory is freed by hand.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
