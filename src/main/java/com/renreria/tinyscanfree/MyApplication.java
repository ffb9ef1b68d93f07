/*
 * Holds, for the whole process, the values that the screens pass to one another through plain
 * getters and setters, together with an LruCache of drawables sized in kilobytes. getApplication
 * reaches the single instance from any context. onCreate builds the cache, so it must have run
 * before the cache methods are used. clearReuseData and clearphotodata trim the cache, and the
 * remaining methods read the screen layout, the device maker and the display width.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;

import java.util.ArrayList;

/**
 * The application: the state that the screens hand on to each other, and the memory cache of the
 * drawables of pages and thumbnails.
 */
public class MyApplication extends Application {
	/**
	 * Static, so every screen shares the same list; BaseActivity.onDestroy removes a screen from
	 * it.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	private LruCache<String, BitmapDrawable> mMemoryCache;
	// the largest number of pixels a picture is processed at
	private int pictures_max = 8000000;
	// 0 paid, 1 with ads, 2 normal: this build shows ads
	private int advOrChargeOrNormal = 1;
	/**
	 * Read from the external storage directory once, when the application object is built;
	 * setSavePath replaces it.
	 */
	private String savePath = Environment.getExternalStorageDirectory() + "/SimpleScanner/Documents";
	private String currentPath = "";
	/**
	 * Null until setPicturepath is called, as BaseActivity does after an import.
	 */
	private ArrayList<String> picturepath;
	private String nowpath;
	private int[] newData;
	private int sizeid = 1;
	private int processstype;
	private int oritation = 0;
	private boolean front = false;
	private int maxWidth;
	private int maxHeight;
	private int degree;
	private boolean update;
	private boolean add;
	private boolean isShowAds_chayeads;
	private boolean islistchanged;

	public static MyApplication getApplication(Context context) {
		// The cast holds only when this class is the application the process runs; otherwise it
		// throws ClassCastException.
		return (MyApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// an eighth of the heap, counted in kilobytes
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// sizeOf counts in kilobytes to match the cache size. A drawable without a bitmap
				// still counts 1, and a bitmap of 4,000,000 bytes counts 3906.
				if (value.getBitmap() == null) {
					return 1;
				}
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/**
	 * A null key or drawable is not cached (a page whose drawable was never cached keeps none).
	 */
	public void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public LruCache<String, BitmapDrawable> getmMemoryCache() {
		return mMemoryCache;
	}

	/**
	 * Drops the drawables cached for files that were renamed or deleted: the cache keeps only
	 * those whose file still exists.
	 */
	public void clearReuseData() {
		// Iterates over a snapshot, so removing entries from the live cache does not disturb the
		// loop.
		for (String key : mMemoryCache.snapshot().keySet()) {
			// A key is a file path, or a path prefixed with photolist (9 letters) or main (4
			// letters); for example, main/sdcard/a.jpg is checked as /sdcard/a.jpg.
			String path = key.startsWith("photolist") ? key.substring(9)
					: key.startsWith("main") ? key.substring(4) : key;
			if (!new java.io.File(path).exists()) {
				mMemoryCache.remove(key);
			}
		}
	}

	/**
	 * Frees the cached drawables before a large picture is processed.
	 */
	public void clearphotodata() {
		mMemoryCache.evictAll();
	}

	public boolean isPad() {
		// True for large and extra-large screens: the size bits are masked out and compared with
		// the large size.
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isAmazon() {
		// An exact, case-sensitive match on the maker reported by the build.
		return Build.MANUFACTURER.equals("Amazon");
	}

	public int getDisplaywidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getAdvOrChargeOrNormal() {
		return advOrChargeOrNormal;
	}

	public int getPictures_max() {
		return pictures_max;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public ArrayList<String> getPicturepath() {
		return picturepath;
	}

	public void setPicturepath(ArrayList<String> picturepath) {
		this.picturepath = picturepath;
	}

	public String getNowpath() {
		return nowpath;
	}

	public void setNowpath(String nowpath) {
		this.nowpath = nowpath;
	}

	public int[] getNewData() {
		return newData;
	}

	public void setNewData(int[] newData) {
		this.newData = newData;
	}

	public int getSizeid() {
		return sizeid;
	}

	public void setSizeid(int sizeid) {
		this.sizeid = sizeid;
	}

	public int getProcessstype() {
		return processstype;
	}

	public void setProcessstype(int processstype) {
		this.processstype = processstype;
	}

	/** The camera's turn in quarter turns; pictures here come from the picker, not the camera. */
	public int getOritation() {
		// Nothing in this class assigns oritation, so it stays 0; front likewise stays false.
		return oritation;
	}

	public boolean isFront() {
		return front;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public boolean isShowAds_chayeads() {
		return isShowAds_chayeads;
	}

	public void setIsShowAds_chayeads(boolean isShowAds_chayeads) {
		this.isShowAds_chayeads = isShowAds_chayeads;
	}

	public boolean isIslistchanged() {
		return islistchanged;
	}

	public void setIslistchanged(boolean islistchanged) {
		this.islistchanged = islistchanged;
	}
}
