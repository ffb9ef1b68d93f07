/*
 * Loads thumbnails without blocking the UI thread. A caller puts an AsyncDrawable holding the task
 * into the ImageView and executes the task with the file path. doInBackground decodes and caches
 * the picture, and onPostExecute shows it only if the view still holds that same task's
 * placeholder. cancelPotentialWork reads the task back out of the view's drawable, so a view asked
 * for another path cancels the stale load instead of racing it.
 */
package com.appxy.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renreria.tinyscanfree.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Decodes a thumbnail off the UI thread, caches it under the given key and shows it in the
 * ImageView, unless the view has been given another task since.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
	private final WeakReference<ImageView> imageViewReference;
	private final Context context;
	private final String key;
	private String data;

	public BitmapWorkerTask(Context context, ImageView imageView, String key) {
		this.context = context;
		this.key = key;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected BitmapDrawable doInBackground(String... params) {
		// data is null until this runs, so before then cancelPotentialWork finds no matching path
		// and cancels the task.
		data = params[0];
		// 200x240 is the same target the white placeholder is decoded at in
		// DragGridAdapter.loadBitmap.
		Bitmap bitmap = BitmapTools.getPhoto2(data, 200, 240);
		if (bitmap == null || isCancelled()) {
			return null;
		}
		BitmapDrawable drawable;
		if (Utils.hasHoneycomb()) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} else {
			drawable = new RecyclingBitmapDrawable(context.getResources(), bitmap);
		}
		// The drawable is cached even when the view has since moved on, so a later getView for
		// this key finds it.
		MyApplication.getApplication(context).addBitmapToMemoryCache(key, drawable);
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		ImageView imageView = imageViewReference.get();
		if (drawable != null && !isCancelled() && imageView != null
				&& getBitmapWorkerTask(imageView) == this) {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Cancels the view's pending task when it loads another path; false when it loads this one.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (data.equals(task.data)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		// A null view, or a drawable that is not a placeholder, means no task is pending.
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		if (drawable instanceof AsyncDrawable) {
			return ((AsyncDrawable) drawable).getBitmapWorkerTask();
		}
		return null;
	}

	/**
	 * The placeholder shown while a task decodes; it keeps the task so that a later load on the
	 * same view finds it.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return taskReference.get();
		}
	}
}
