/*
 * Static helpers: the platform-level check that chooses the thumbnail drawable type, whether
 * external storage is mounted, and the temporary folder on external storage.
 */
package com.appxy.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.renreria.tinyscanfree.MyApplication;

import java.io.File;

public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Makes and returns the folder for temporary files: imported pictures and the images made
	 * while a page is processed.
	 */
	public static File makefolder(SharedPreferences preferences, MyApplication mapp, Activity activity) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/SimpleScanner/Cache");
		// mkdirs also returns false when the folder already exists; the File is returned whatever
		// it reports.
		folder.mkdirs();
		return folder;
	}
}
