/*
 * Draws a bitmap at its own pixel size, with a closed four-corner outline and round handles, and
 * lets the user drag the nearest handle. found keeps the corners passed in, while points holds the
 * ones being edited. initPoint and initPoint2 reset points to the bitmap's corners or to found,
 * and getPoint and getMax read the result.
 */
package com.renreria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a picture with a crop quadrilateral whose corners are dragged by touch. Corners are in
 * the bitmap's pixels: top-left, top-right, bottom-right, bottom-left.
 */
public class CropImageView3 extends View {
	private Bitmap bitmap;
	private Point[] found;// 检测到的四个点
	private Point[] points;// 当前的四个点
	private int dragged = -1;// 正在拖动的点
	private Paint linePaint;
	private Paint handlePaint;
	private float radius;// 拖动点的半径

	public CropImageView3(Context context, Bitmap bitmap, Point left, Point top, Point right,
			Point bottom) {
		super(context);
		this.bitmap = bitmap;
		// Copies each Point, so dragging never moves the caller's points.
		found = new Point[] { new Point(left), new Point(top), new Point(right), new Point(bottom) };
		points = new Point[4];
		initPoint2();
		// 12 dp in pixels, for example 24 px at density 2, with a stroke a quarter of that, 6 px.
		radius = 12 * context.getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.rgb(0, 160, 233));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(radius / 4);
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setColor(Color.rgb(0, 160, 233));
	}

	/** Puts the corners on the bitmap's corners (full). */
	public void initPoint() {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		points[0] = new Point(0, 0);
		points[1] = new Point(w, 0);
		points[2] = new Point(w, h);
		points[3] = new Point(0, h);
		invalidate();
	}

	/** Puts the corners back on the found ones (fit). */
	public void initPoint2() {
		for (int i = 0; i < 4; i++) {
			// Copies again, so later drags leave found unchanged and a second reset still returns
			// to it.
			points[i] = new Point(found[i]);
		}
		invalidate();
	}

	/** x,y of the four corners in the bitmap's pixels. */
	public int[] getPoint() {
		int[] data = new int[8];
		for (int i = 0; i < 4; i++) {
			data[i * 2] = points[i].x;
			data[i * 2 + 1] = points[i].y;
		}
		return data;
	}

	/** Width and height of the warped page: the longer of each pair of opposite sides. */
	public ArrayList<Integer> getMax() {
		ArrayList<Integer> max = new ArrayList<Integer>();
		// Truncated to whole pixels: corners (0,0), (100,0), (90,50), (10,50) give a width of
		// max(100, 80) = 100 and a height of max(50.99, 50.99) = 50.
		max.add((int) Math.max(length(points[0], points[1]), length(points[3], points[2])));
		max.add((int) Math.max(length(points[0], points[3]), length(points[1], points[2])));
		return max;
	}

	private static double length(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** Lets the bitmap go. */
	public void clear() {
		bitmap = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the bitmap's size whatever the parent asks, so touch coordinates are
		// bitmap coordinates with no scaling.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < 4; i++) {
			path.lineTo(points[i].x, points[i].y);
		}
		path.close();
		canvas.drawPath(path, linePaint);
		for (Point p : points) {
			canvas.drawCircle(p.x, p.y, radius, handlePaint);
		}
	}

	/** A touch takes the nearest corner and drags it, kept within the bitmap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamps to 0..width and 0..height inclusive, so a corner may sit on the far edge, where
		// initPoint puts it.
		int x = Math.max(0, Math.min((int) event.getX(), bitmap.getWidth()));
		int y = Math.max(0, Math.min((int) event.getY(), bitmap.getHeight()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = 0;
			// Every press takes a corner however far away it is, and equal distances keep the
			// lower index because the test is strict. For a 100 by 100 bitmap with its corners as
			// points, a press at (80,30) takes corner 1 at (100,0).
			for (int i = 1; i < 4; i++) {
				if (Math.hypot(points[i].x - x, points[i].y - y) < Math.hypot(
						points[dragged].x - x, points[dragged].y - y)) {
					dragged = i;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged >= 0) {
				points[dragged].set(x, y);
				invalidate();
			}
			break;
		default:
			// Up, cancel and any other action end the drag, so moves are ignored until the next
			// press.
			dragged = -1;
			break;
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}
