/*
 * Robolectric tests of LibImgFun. Each test draws a JPEG on external storage and checks the corner
 * detection (ImgFunInt) or the perspective warp (Transfer) against the quadrilateral it drew.
 */
package com.appxy.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibImgFunTest {

	/** A w x h JPEG of a light quadrilateral q on a dark ground. */
	private static String picture(String name, int w, int h, int... q) throws Exception {
		// Marks external storage as mounted, so files can be written under its directory during
		// the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(60, 50, 40));
		// With no q the picture is only the dark ground; otherwise q is read as four x,y pairs, so
		// it needs eight values.
		if (q.length > 0) {
			Path path = new Path();
			path.moveTo(q[0], q[1]);
			for (int i = 2; i < 8; i += 2) {
				path.lineTo(q[i], q[i + 1]);
			}
			Paint paint = new Paint();
			paint.setColor(Color.rgb(235, 235, 225));
			canvas.drawPath(path, paint);
		}
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void imgFunIntFindsThePageCornersOrNone() throws Exception {
		int[] page = { 40, 30, 210, 45, 200, 300, 30, 280 };
		int[] found = LibImgFun.ImgFunInt(picture("page.jpg", 250, 330, page));
		for (int i = 0; i < 8; i++) {
			// Allows 3 pixels either way, since the JPEG blurs the page's edges.
			assertEquals("coordinate " + i, page[i], found[i], 3);
		}
		// No page and a 20 by 20 light square must both give eight zeros, the result for no page
		// found.
		assertArrayEquals(new int[8], LibImgFun.ImgFunInt(picture("plain.jpg", 250, 330)));
		assertArrayEquals(new int[8], LibImgFun.ImgFunInt(
				picture("spot.jpg", 250, 330, 100, 100, 120, 100, 120, 120, 100, 120)));
	}

	@Test
	public void transferWarpsThePageToTheWholePictureAndTurnsIt() throws Exception {
		int[] page = { 20, 10, 180, 20, 170, 90, 30, 80 };
		String dst = new File(Environment.getExternalStorageDirectory(), "out.jpg").getPath();
		LibImgFun.Transfer(picture("src.jpg", 200, 100, page), page, dst, 90);
		Bitmap out = BitmapFactory.decodeFile(dst);
		// Turned by 90 degrees, the 200 by 100 source becomes 100 wide and 200 tall: the page
		// fills the whole picture's size, not its own.
		assertEquals(100, out.getWidth());
		assertEquals(200, out.getHeight());
		// Points 3 pixels in from each corner, and the centre, must be light, so no dark ground is
		// left after the warp.
		int[][] samples = { { 3, 3 }, { 96, 3 }, { 96, 196 }, { 3, 196 }, { 50, 100 } };
		for (int[] s : samples) {
			assertTrue("pixel " + s[0] + "," + s[1], Color.red(out.getPixel(s[0], s[1])) > 200);
		}
	}
}
