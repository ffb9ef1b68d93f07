/*
 * Adapter for DragGridView over the page list it was given. Each cell shows a cached thumbnail or
 * starts a BitmapWorkerTask keyed by the page's path, plus a check mark bound to the Photo_item's
 * check flag. Tapping a cell flips that flag and tells Activity_ListPhotos whether any page is
 * still checked. DragGridView reorders the public mlist directly and calls notifyDataSetChanged,
 * so positions here follow the list's current order.
 */
package com.renreria.drawViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.BitmapWorkerTask;
import com.easyinc.scanner.R;
import com.renreria.tinyscanfree.Activity_ListPhotos;
import com.renreria.tinyscanfree.MyApplication;
import com.simpelapp.entity.Photo_item;

import java.io.File;
import java.util.List;

/**
 * Grid of a document's pages. A tap checks or unchecks a page; DragGridView reorders mlist.
 */
public class DragGridAdapter extends BaseAdapter {
	public List<Photo_item> mlist;
	private Context context;
	private LayoutInflater inflater;
	private MyApplication mapp;
	// thumbnail size: three columns (five on a pad held sideways) less the margins
	private int itemWidth;
	private int itemHeight;

	public DragGridAdapter(Context context, List<Photo_item> mlist, int width,
			int height) {
		this.context = context;
		this.mlist = mlist;
		inflater = LayoutInflater.from(context);
		mapp = MyApplication.getApplication(context);
		int columns = (mapp.isPad() && width > height) ? 5 : 3;
		// For a 1080 px wide phone at density 3, dip2px(60) = 180, so each thumbnail is (1080 -
		// 180) / 3 = 300 px wide and 400 px tall.
		itemWidth = (width - dip2px(60)) / columns;
		itemHeight = itemWidth * 4 / 3;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, so the listener and the check view captured below
		// belong to this position only.
		View view = inflater.inflate(R.layout.drag_grid_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.drag_grid_item_image);
		final ImageView check = (ImageView) view.findViewById(R.id.drag_grid_item_check);
		image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

		final Photo_item item = mlist.get(position);
		// Thumbnails are cached under the page's path, which Activity_ListPhotos' Save moves
		if (mapp.getBitmapFromMemCache(item.getPath()) != null) {
			image.setImageDrawable(mapp.getBitmapFromMemCache(item.getPath()));
		} else {
			loadBitmap(item.getPath(), image);
		}
		check.setImageResource(item.getIsCheck() ? R.drawable.checked
				: R.drawable.unchecked);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.setIsCheck(!item.getIsCheck());
				check.setImageResource(item.getIsCheck() ? R.drawable.checked
						: R.drawable.unchecked);
				// The delete button is enabled while any page is checked
				for (Photo_item p : mlist) {
					if (p.getIsCheck()) {
						Activity_ListPhotos.setEnable();
						return;
					}
				}
				Activity_ListPhotos.setEnable_false();
			}
		});
		return view;
	}

	/**
	 * Decodes the thumbnail in the background, showing a white placeholder meanwhile.
	 */
	public void loadBitmap(String path, ImageView imageView) {
		// With no file, the cell keeps the layout's own image and no task is started.
		if (path == null || !new File(path).exists()) {
			return;
		}
		// false means this view is already loading the same path, so nothing is restarted.
		if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, path);
			Bitmap bm = BitmapTools.decodeBitmapFromResource(
					context.getResources(), R.drawable.white, 200, 240);
			BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(
					context.getResources(), bm, task);
			// The placeholder is set before execute so that onPostExecute and later calls find
			// this task in the view.
			imageView.setImageDrawable(asyncDrawable);
			task.execute(path);
		}
	}

	/**
	 * Convert dip to px
	 */
	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 60 dp at density 2.625 is
		// 157.5, which gives 158.
		return (int) (dpValue * scale + 0.5f);
	}
}
