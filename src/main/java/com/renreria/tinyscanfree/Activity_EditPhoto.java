/*
 * Shows one document, whose folder path and name Activity_Main leaves in the preferences.
 * showDocument turns the folder's pages into mlist, which the pager adapter and the
 * DragListAdapter share. showPage is the one place that changes the shown page, and it keeps
 * current, the items' flags, the application's current path and the pager in step. The list
 * adapter calls back doUpdate, getReshowPath, updateDelete and updateMove after taps, deletes and
 * moves, and the page grid's result reloads or closes the screen.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.easyinc.scanner.R;
import com.renreria.adpter.MyPageAdapter;
import com.renreria.adpter.MyViewPager;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.drawViews.DragListAdapter;
import com.renreria.drawViews.DragListView;
import com.simpelapp.entity.Photo_item;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;

/**
 * One document: its pages in a pager and in a list of thumbnails where a page is selected,
 * deleted or dragged to another place; opens the page grid and adds pages.
 */
public class Activity_EditPhoto extends BaseActivity {
	private Context context;
	private MyApplication mapp;
	private SharedPreferences preferences;
	private MyViewPager viewPager;
	private DragListView listView;
	private TextView name;
	private MyPageAdapter pageAdapter;
	private DragListAdapter listAdapter;
	private ArrayList<Photo_item> mlist;
	private String folder_path;
	private String folder_name;
	// index of the shown page
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mapp = MyApplication.getApplication(context);
		MyApplication.activityList.add(this);
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editphoto);
		preferences = getSharedPreferences("SimpleScannerPro", MODE_PRIVATE);

		name = (TextView) findViewById(R.id.editphoto_name);
		listView = (DragListView) findViewById(R.id.editphoto_list);
		viewPager = (MyViewPager) findViewById(R.id.editphoto_viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// showPage sets current before setCurrentItem, so the callback it triggers matches
				// current and does not recurse.
				if (position != current) {
					showPage(position);
				}
			}
		});
		// the pager makes a page's view late (when it lays out or turns): the shown one goes to
		// setImage when it is added
		viewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				setPagerImage();
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});

		((ImageView) findViewById(R.id.editphoto_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.editphoto_pages)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Activity_ListPhotos.class);
				intent.putExtra("mlist", mlist);
				// A folder_path ending in Documents/Doc1 gives a parent ending in Documents/, with
				// the separator included.
				intent.putExtra("folder_root_path", new File(folder_path).getParent() + File.separator);
				intent.putExtra("folder_name", folder_name);
				intent.putExtra("photo_path", folder_path);
				intent.putExtra("isBatch", false);
				startActivityForResult(intent, 0);
			}
		});
		((ImageView) findViewById(R.id.editphoto_import)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPages(false);
			}
		});
		((ImageView) findViewById(R.id.editphoto_crop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPages(true);
			}
		});

		showDocument();

		// opened after processing: an interstitial once
		if (mapp.isShowAds_chayeads()) {
			// The flag is cleared first, so the interstitial is shown at most once each time the
			// flag is set.
			mapp.setIsShowAds_chayeads(false);
			// times goes up each time Activity_Main is created, so the ad waits until that screen
			// has been created at least twice.
			if (mapp.getAdvOrChargeOrNormal() == 1 && preferences.getInt("times", 0) >= 2) {
				AdsUtils.showInterstitial(0, context, 5000);
			}
		}
	}

	/**
	 * Reads the document named by the preferences and shows its pages from the first.
	 */
	private void showDocument() {
		folder_path = preferences.getString("folder_path", "");
		folder_name = preferences.getString("folder_name", "");
		name.setText(folder_name);
		mlist = new ArrayList<Photo_item>();
		for (String page : getPages(new File(folder_path))) {
			mlist.add(new Photo_item(page));
		}
		// Returning here also skips making the adapters that showPage needs; with an empty list,
		// updateDelete only deletes and finishes.
		if (mlist.isEmpty()) {
			// no picture could be processed: the empty document goes
			updateDelete(null);
			return;
		}
		pageAdapter = new MyPageAdapter(context, mlist);
		listAdapter = new DragListAdapter(this, context, mlist, folder_path);
		listView.setAdapter(listAdapter);
		showPages(0);
	}

	/**
	 * Makes the pager's pages again (after pages were deleted or moved) and shows the page at index.
	 */
	private void showPages(int index) {
		// Setting the adapter again makes ViewPager drop its page views and build them anew from
		// the changed mlist.
		viewPager.setAdapter(pageAdapter);
		showPage(index);
	}

	/**
	 * Shows the page at index in the pager and marks it in the list.
	 */
	private void showPage(int index) {
		current = index;
		for (int j = 0; j < mlist.size(); j++) {
			// Both flags are set on every item, so the old page is unmarked as the new one is
			// marked.
			mlist.get(j).setSelected(j == index);
			mlist.get(j).setShow(j == index);
		}
		listAdapter.notifyDataSetChanged();
		mapp.setCurrentPath(mlist.get(index).getPath());
		viewPager.setCurrentItem(index);
		setPagerImage();
	}

	/**
	 * Gives the pager the zoom view of the shown page once the pager has made its view.
	 */
	private void setPagerImage() {
		// Looks up the view tagged with the shown Photo_item; it is null until the pager has made
		// that page, and the hierarchy listener calls this again then.
		View view = viewPager.findViewWithTag(mlist.get(current));
		if (view != null) {
			viewPager.setImage((ImageViewTouch) view.findViewById(R.id.photo));
		}
	}

	/**
	 * Imports pictures into this document, cropped or all at once.
	 */
	private void addPages(boolean crop) {
		SharedPreferences.Editor editor = preferences.edit();
		// commit stores where synchronously, before importPictures starts; Activity_Main stores
		// false under the same key when it imports into a new document.
		editor.putBoolean("where", true);
		editor.commit();
		mapp.setSavePath(folder_path);
		importPictures(crop);
	}

	/**
	 * A thumbnail was tapped.
	 */
	public void doUpdate(int position) {
		showPage(position);
	}

	/**
	 * The page to show once the page at position is deleted: the next one, or the previous one
	 * for the last page; null when it is the only page.
	 */
	public String getReshowPath(int position) {
		// mlist is read as it stands, so this must run before the page is removed: with 3 pages,
		// deleting index 2 returns index 1's path, and deleting index 0 also returns index 1's.
		if (position < mlist.size() - 1) {
			return mlist.get(position + 1).getPath();
		} else if (position > 0) {
			return mlist.get(position - 1).getPath();
		}
		return null;
	}

	/**
	 * A page was deleted: shows the page at path, or removes the document when no page is left.
	 */
	public void updateDelete(String path) {
		if (mlist.size() == 0) {
			File folder = new File(folder_path);
			File[] files = folder.listFiles();
			if (files != null) {
				for (File f : files) {
					// The files go first because File.delete fails on a folder that still has
					// entries.
					f.delete();
				}
			}
			folder.delete();
			finish();
			return;
		}
		int index = 0;
		// A null or unknown path leaves index at 0, the first page.
		for (int j = 0; j < mlist.size(); j++) {
			if (mlist.get(j).getPath().equals(path)) {
				index = j;
			}
		}
		showPages(index);
	}

	/**
	 * The pages were renamed to a new order; the shown page is now at index.
	 */
	public void updateMove(int index) {
		showPages(index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the page grid's result: 1 pages or the name changed; 2 every page was deleted
		if (requestCode == 0 && resultCode == 1) {
			showDocument();
		} else if (requestCode == 0 && resultCode == 2) {
			finish();
		}
	}
}
