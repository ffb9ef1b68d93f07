/*
 * Detects and straightens pages. ImgFunInt turns each pixel of a small image into a gray level and
 * builds a histogram, uses otsu's split as the cut, then scans the bright pixels for four extreme
 * corners. It rejects results that cover almost the whole image or too little of it. Transfer
 * takes corners in the full picture's pixels and maps that quadrilateral onto the picture's own
 * rectangle.
 */
package com.appxy.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Finds a page's four corners on a small image and warps a page to a rectangle.
 */
public class LibImgFun {

	/**
	 * The page's corners on the image at path: x,y of top-left, top-right, bottom-right and
	 * bottom-left, in that image's pixels; all 0 when it shows no page. The page is the bright
	 * part after an Otsu threshold on luminance (a light page on a darker ground, or bright edges
	 * on black); its corners are the bright pixels with the least and greatest x+y and x-y.
	 */
	public static int[] ImgFunInt(String path) {
		int[] points = new int[8];
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return points;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		bitmap.recycle();
		int[] histogram = new int[256];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The weights sum to 1000, so the gray level stays within 0..255 and indexes the
			// histogram directly; the pixel array is reused to hold the gray levels.
			pixels[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
			histogram[pixels[i]]++;
		}
		int threshold = otsu(histogram, pixels.length);
		// tl, br: least and greatest x+y; tr, bl: greatest and least x-y
		int tl = -1, tr = -1, br = -1, bl = -1, count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] <= threshold) {
				continue;
			}
			count++;
			// Pixels are stored row by row: with w = 250, index 520 is x = 20, y = 2.
			int x = i % w, y = i / w;
			if (tl < 0 || x + y < tl % w + tl / w) tl = i;
			if (br < 0 || x + y > br % w + br / w) br = i;
			if (tr < 0 || x - y > tr % w - tr / w) tr = i;
			if (bl < 0 || x - y < bl % w - bl / w) bl = i;
		}
		// No bright pixel, or more than 95% of them bright, means no page stands out from its
		// ground.
		if (count == 0 || count > pixels.length * 95 / 100) {
			return points;
		}
		int[] corners = { tl, tr, br, bl };
		for (int i = 0; i < 4; i++) {
			points[i * 2] = corners[i] % w;
			points[i * 2 + 1] = corners[i] / w;
		}
		// twice the quadrilateral's area (shoelace); a page takes at least a tenth of the image
		int area = 0;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			area += points[i * 2] * points[j * 2 + 1] - points[j * 2] * points[i * 2 + 1];
		}
		// area holds twice the area, so this asks that area/2 >= w*h/10; for a 250x300 image,
		// |area| must reach 15000.
		if (Math.abs(area) * 10 < w * h * 2) {
			return new int[8];
		}
		return points;
	}

	/** The gray level that best splits the histogram into a dark and a light class. */
	private static int otsu(int[] histogram, int total) {
		long sum = 0;
		for (int i = 0; i < 256; i++) {
			sum += (long) i * histogram[i];
		}
		long sumDark = 0;
		int dark = 0, threshold = 255;
		double best = 0;
		for (int i = 0; i < 256; i++) {
			dark += histogram[i];
			// Skips levels that leave one class empty; for an image of a single gray level the
			// threshold stays 255, so ImgFunInt finds no bright pixel.
			if (dark == 0 || dark == total) {
				continue;
			}
			sumDark += (long) i * histogram[i];
			double meanDark = (double) sumDark / dark;
			double meanLight = (double) (sum - sumDark) / (total - dark);
			// This is the between-class variance up to the constant total squared; only a strictly
			// larger value replaces best, so a tie keeps the lower level.
			double between = (double) dark * (total - dark) * (meanDark - meanLight) * (meanDark - meanLight);
			if (between > best) {
				best = between;
				threshold = i;
			}
		}
		return threshold;
	}

	/**
	 * Warps the quadrilateral points (top-left, top-right, bottom-right, bottom-left, in src's
	 * pixels) of the picture at src to a rectangle of src's size, turns it by degree and writes
	 * it to dst as a JPEG.
	 */
	public static void Transfer(String src, int[] points, String dst, int degree) {
		Bitmap source = BitmapFactory.decodeFile(src);
		int w = source.getWidth(), h = source.getHeight();
		float[] from = new float[8];
		for (int i = 0; i < 8; i++) {
			from[i] = points[i];
		}
		float[] to = { 0, 0, w, 0, w, h, 0, h };
		Matrix matrix = new Matrix();
		// With four point pairs, setPolyToPoly gives a perspective matrix that takes each given
		// corner to the matching rectangle corner, in the same order, top-left first.
		matrix.setPolyToPoly(from, 0, to, 0, 4);
		Bitmap page = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(page).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		source.recycle();
		if (degree % 360 != 0) {
			Matrix rotate = new Matrix();
			rotate.postRotate(degree);
			// The rotated bitmap takes its size from the matrix's bounds, so a 90 degree turn
			// swaps width and height.
			Bitmap turned = Bitmap.createBitmap(page, 0, 0, w, h, rotate, true);
			page.recycle();
			page = turned;
		}
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
			page.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		page.recycle();
	}
}
