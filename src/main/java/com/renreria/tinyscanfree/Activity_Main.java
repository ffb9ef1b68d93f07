/*
 * Browses the Documents tree on external storage, one folder level deep: the top level holds
 * folders and documents, a folder holds documents, and a document is any directory with pages.
 * showFiles rebuilds mlist from current_path whenever the screen resumes or the path changes. The
 * adapter's isse flag switches taps from opening documents to checking them, and the move dialog
 * renames checked document directories into another folder. Opening a document writes folder_path
 * and folder_name to the preferences, which Activity_EditPhoto reads.
 */
package com.renreria.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.easyinc.scanner.R;
import com.renreria.adpter.CopyAdapter;
import com.renreria.adpter.GridAdapter;
import com.renreria.db.MyDbHelper;
import com.simpelapp.entity.Photo_info;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The launcher: a grid of the folders and documents of the current folder. A folder opens in
 * place, a document in Activity_EditPhoto; a long press starts selecting documents to move.
 */
public class Activity_Main extends BaseActivity {
	private Context context;
	private MyApplication mapp;
	private SharedPreferences preferences;
	private SQLiteDatabase db;
	private GridView gridView;
	private GridAdapter adapter;
	private ArrayList<Photo_info> mlist = new ArrayList<Photo_info>();
	private String root_path = Environment.getExternalStorageDirectory() + "/SimpleScanner/Documents";
	private String current_path = root_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.activityList.add(this);
		context = this;
		mapp = MyApplication.getApplication(context);
		db = MyDbHelper.getHelper(context).getWritableDatabase();
		preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// times counts how often this screen is created, and Activity_EditPhoto shows its
		// interstitial only from the second time on; the screen size is stored as floats.
		preferences.edit().putInt("times", preferences.getInt("times", 0) + 1)
				.putFloat("photoswidth", dm.widthPixels)
				.putFloat("photosheight", dm.heightPixels).commit();
		new File(root_path).mkdirs();

		gridView = (GridView) findViewById(R.id.main_grid);
		if (!mapp.isPad()) {
			gridView.setNumColumns(2);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(3);
		} else {
			gridView.setNumColumns(5);
		}
		adapter = new GridAdapter(context, mlist);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Photo_info info = mlist.get(position);
				// While selecting, folders ignore taps; only documents can be checked.
				if (adapter.isse) {
					if (!info.isFolder()) {
						info.setCheck(!info.isCheck());
						adapter.notifyDataSetChanged();
					}
				} else if (info.isFolder()) {
					// Folders exist only at the top level, so the new path is always built from
					// root_path.
					current_path = root_path + "/" + info.getName();
					showFiles();
				} else {
					// Activity_EditPhoto.showDocument reads these two keys: the path is the real
					// directory name, and the name is the one shown from NameMaps.
					preferences.edit().putString("folder_path", current_path + "/" + info.getName())
							.putString("folder_name", info.getShowname()).commit();
					startActivity(new Intent(context, Activity_EditPhoto.class));
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the press unhandled when a selection is already running
				// or the item is a folder.
				if (adapter.isse || mlist.get(position).isFolder()) {
					return false;
				}
				// The pressed document starts the selection already checked.
				adapter.isse = true;
				mlist.get(position).setCheck(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		findViewById(R.id.main_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImport(false);
			}
		});
		findViewById(R.id.main_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImport(true);
			}
		});
		findViewById(R.id.main_move).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoveDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a document may have been added, changed, renamed or removed meanwhile
		showFiles();
	}

	/**
	 * New pages go into a new document of the current folder.
	 */
	private void startImport(boolean crop) {
		preferences.edit().putBoolean("where", false).commit();
		mapp.setSavePath(current_path);
		importPictures(crop);
	}

	/**
	 * Lists the current folder: at the top level a folder is a directory without pages; every
	 * directory with pages is a document.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showFiles() {
		mapp.setSavePath(current_path);
		// Every listing ends selection mode, since mlist is rebuilt from scratch.
		adapter.isse = false;
		mlist.clear();
		File[] files = new File(current_path).listFiles();
		if (files != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			for (File file : files) {
				if (!file.isDirectory()) {
					continue;
				}
				Photo_info info = new Photo_info();
				info.setName(file.getName());
				info.setShowname(getShowName(file.getName()));
				info.setTime(sdf.format(file.lastModified()));
				ArrayList<String> pages = getPages(file);
				// A directory with pages is a document at any level; a directory without pages is
				// a folder only at the top level, and inside a folder it is not listed.
				if (!pages.isEmpty()) {
					info.setImage_name(pages);
					info.setImage_num(pages.size());
				} else if (current_path.equals(root_path)) {
					info.setFolder(true);
					File[] documents = file.listFiles();
					// A folder's count is the number of entries in it, not its pages.
					info.setImage_num(documents == null ? 0 : documents.length);
				} else {
					continue;
				}
				mlist.add(info);
			}
		}
		// Folders come first, then items by shown name ignoring case, so renamed documents sort by
		// their visible name.
		Collections.sort(mlist, new Comparator<Photo_info>() {
			@Override
			public int compare(Photo_info lhs, Photo_info rhs) {
				if (lhs.isFolder() != rhs.isFolder()) {
					return lhs.isFolder() ? -1 : 1;
				}
				return lhs.getShowname().compareToIgnoreCase(rhs.getShowname());
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * The name shown for a stored folder name: the newest NameMaps row, else the name itself.
	 */
	private String getShowName(String name) {
		Cursor c = db.query("NameMaps", new String[] { "showname" }, "realname = ?",
				new String[] { name }, null, null, "id DESC");
		String showname = c.moveToFirst() ? c.getString(0) : name;
		c.close();
		return showname;
	}

	/**
	 * Offers the folders of the top level; the last row moves the checked documents out of the
	 * current folder, or at the top level into a new folder.
	 */
	private void showMoveDialog() {
		final ArrayList<File> checked = new ArrayList<File>();
		for (Photo_info info : mlist) {
			if (info.isCheck()) {
				checked.add(new File(current_path, info.getName()));
			}
		}
		if (checked.isEmpty()) {
			return;
		}
		final boolean isout = !current_path.equals(root_path);
		final ArrayList<Photo_info> folders = new ArrayList<Photo_info>();
		File[] files = new File(root_path).listFiles();
		if (files != null) {
			for (File file : files) {
				// The targets offered are top-level folders other than the current one; document
				// directories are left out because they have pages.
				if (file.isDirectory() && getPages(file).isEmpty() && !file.getPath().equals(current_path)) {
					Photo_info info = new Photo_info();
					info.setName(file.getName());
					info.setShowname(getShowName(file.getName()));
					folders.add(info);
				}
			}
		}
		Photo_info last = new Photo_info();
		last.setShowname(getString(isout ? R.string.moveout : R.string.newfolder));
		folders.add(last);
		new AlertDialog.Builder(context).setTitle(R.string.moveto)
				.setAdapter(new CopyAdapter(context, folders, isout), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File target;
						// The last row is the extra entry: with folders A and B, which 0 and 1
						// pick them, and which 2 moves the documents out or makes a new folder.
						if (which < folders.size() - 1) {
							target = new File(root_path, folders.get(which).getName());
						} else if (isout) {
							target = new File(root_path);
						} else {
							target = newFolder();
						}
						for (File document : checked) {
							// renameTo moves each document directory in one step and keeps its
							// name, so its NameMaps show name still applies.
							document.renameTo(new File(target, document.getName()));
						}
						showFiles();
					}
				}).show();
	}

	/**
	 * Makes "New folder" at the top level, or "New folder(i)" with the smallest free i.
	 */
	private File newFolder() {
		String name = getString(R.string.newfolder);
		File folder = new File(root_path, name);
		// If New folder and New folder(1) both exist, the loop stops at New folder(2).
		for (int i = 1; folder.exists(); i++) {
			folder = new File(root_path, name + "(" + i + ")");
		}
		folder.mkdirs();
		return folder;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves selection and unchecks everything, then climbs from a folder to the
		// top level, and only at the top level does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter.isse) {
				for (Photo_info info : mlist) {
					info.setCheck(false);
				}
				adapter.isse = false;
				adapter.notifyDataSetChanged();
				return true;
			}
			if (!current_path.equals(root_path)) {
				current_path = root_path;
				showFiles();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
