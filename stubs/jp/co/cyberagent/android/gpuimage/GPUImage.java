// Stand-in for the GPU renderer of GPUImage (no OpenGL ES here): it takes the place of the
// library's class of this name and hands back the image it was given, unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {
	private GPUImageFilter filter;

	public GPUImage(Context context) {
	}

	/**
	 * The filter is kept but never applied to any image.
	 */
	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return bitmap;
	}

	/** Answers the listener once a filter, with the image it was given. */
	public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
			ResponseListener<Bitmap> listener) {
		if (listener == null) {
			return;
		}
		for (int i = 0; i < filters.size(); i++) {
			listener.response(bitmap);
		}
	}

	public interface ResponseListener<T> {
		void response(T item);
	}
}
