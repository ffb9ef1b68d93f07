/*
 * Imports pictures from the system picker and hands them to a processing screen. importPictures
 * starts the picker with a request code that carries the crop choice. onActivityResult copies each
 * returned picture into a local folder, stores the paths in MyApplication and opens
 * Activity_MoreProcess or ExcessiveActivity according to that code. getPages turns a document
 * folder into its ordered page paths, and onDestroy takes the screen out of
 * MyApplication.activityList.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.appxy.tools.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base of every screen: a screen adds itself to MyApplication.activityList when it is created and
 * leaves it here when it is destroyed. The launcher and the document screen import pictures and
 * list a document's pages through it.
 */
public class BaseActivity extends Activity {
	/**
	 * The two request codes carry the crop choice through the picker and back; onActivityResult
	 * leaves any other code to the superclass.
	 */
	private static final int REQUEST_IMPORT = 1001;
	private static final int REQUEST_CROP = 1002;

	/**
	 * Asks the system picker for pictures. The caller has set the preference "where" and the save
	 * path; crop picks Activity_MoreProcess, else ExcessiveActivity processes them all at once.
	 */
	protected void importPictures(boolean crop) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, crop ? REQUEST_CROP : REQUEST_IMPORT);
	}

	/**
	 * Copies the picked pictures into the folder for temporary files, fills MyApplication's
	 * picture list and starts the processing screen; a picker that returns nothing starts nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode != REQUEST_IMPORT && requestCode != REQUEST_CROP)
				|| resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// With multiple selection the picker returns its items in ClipData, while a single pick
		// may come only through getData, so both are read; when neither is set the list stays
		// empty.
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		MyApplication mapp = MyApplication.getApplication(this);
		File folder = Utils.makefolder(getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE), mapp, this);
		ArrayList<String> picturepath = new ArrayList<String>();
		for (int i = 0; i < uris.size(); i++) {
			// The loop index follows the time so that pictures copied in the same millisecond get
			// different names, import<time>0.jpg and import<time>1.jpg.
			File file = new File(folder, "import" + System.currentTimeMillis() + i + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(uris.get(i));
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				picturepath.add(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (picturepath.isEmpty()) {
			return;
		}
		mapp.setPicturepath(picturepath);
		startActivity(new Intent(this, requestCode == REQUEST_CROP ? Activity_MoreProcess.class
				: ExcessiveActivity.class));
	}

	/**
	 * The page files of a document, in page order (the three digits before ".jpg").
	 */
	protected static ArrayList<String> getPages(File document) {
		ArrayList<String> pages = new ArrayList<String>();
		String[] names = document.list();
		if (names != null) {
			for (String name : names) {
				// Only names of exactly eighteen digits and .jpg count as pages; a folder that
				// can't be listed gives an empty list.
				if (name.matches("[0-9]{18}\\.jpg")) {
					pages.add(name);
				}
			}
		}
		Collections.sort(pages, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// Compares the last three digits as text, which matches numeric order for
				// fixed-width digits: ...002.jpg sorts before ...010.jpg whatever the first
				// fifteen digits are.
				return lhs.substring(15, 18).compareTo(rhs.substring(15, 18));
			}
		});
		for (int i = 0; i < pages.size(); i++) {
			// The folder path is prefixed only after sorting, because the comparator's offsets 15
			// to 18 count from the start of the bare name.
			pages.set(i, document.getPath() + "/" + pages.get(i));
		}
		return pages;
	}

	/** Shows the text from any thread: a toast needs the main thread's looper. */
	public void showToast(final String toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static list's reference to this screen, so the list does not keep a destroyed
		// activity.
		MyApplication.activityList.remove(this);
	}
}
