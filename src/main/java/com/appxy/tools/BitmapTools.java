/*
 * Static helpers that shrink pictures. The two decode methods first read only the image bounds,
 * let calculateInSampleSize pick a power-of-two subsampling from them, then decode again at that
 * sample; the same options object carries the bounds from the first decode to the second. The
 * resize methods scale bitmaps already in memory: one to the fixed corner-detection width, one to
 * fit a box.
 */
package com.appxy.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapTools {

	/** The width of the image that the page's corners are found on. */
	private static final int DETECT_WIDTH = 250;

	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In this pass only outWidth and outHeight are filled in, and no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes the picture at path at the smallest power-of-two sample that still covers
	 * reqWidth x reqHeight; null when it is no picture.
	 */
	public static Bitmap getPhoto2(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while the next halving still meets both requested sizes. For a 1000x1200 picture
		// and 200x240, 2 gives 500x600 and 4 gives 250x300, but 8 would give 125 wide, so 4 is
		// returned.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * The bitmap scaled to 250 px wide, its height in proportion.
	 */
	public static Bitmap resizeImage(Bitmap bitmap) {
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) DETECT_WIDTH / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, DETECT_WIDTH, height, true);
	}

	/**
	 * The bitmap scaled to fit within width x height, keeping its proportions.
	 */
	public static Bitmap resizeImage2(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
