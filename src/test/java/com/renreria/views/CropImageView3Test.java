/*
 * Checks that dragging a corner of CropImageView3 past the bitmap clamps it to the bitmap's edges
 * and leaves the other three corners unchanged.
 */
package com.renreria.views;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageView3Test {

	@Test
	public void draggedCornerStaysWithinTheBitmap() {
		CropImageView3 view = new CropImageView3(RuntimeEnvironment.getApplication(),
				Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), new Point(10, 10),
				new Point(90, 10), new Point(90, 70), new Point(10, 70));
		// The touch at (85, 65) is nearest the bottom-right corner (90, 70), so that corner is
		// dragged to (300, -20). It is clamped to (100, 0): the bitmap's width and top edge.
		// getPoint lists x, y pairs for top-left, top-right, bottom-right and bottom-left.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 85, 65, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, -20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, -20, 0));
		assertArrayEquals(new int[] { 10, 10, 90, 10, 100, 0, 10, 70 }, view.getPoint());
	}
}
