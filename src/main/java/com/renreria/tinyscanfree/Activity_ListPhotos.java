/*
 * Shows the pages of one scanned document in a draggable grid. The user can tick pages and remove
 * them, rename the document folder, and save. onCreate reads the page list, folder paths and name
 * from the intent, then wires the delete, back and save buttons. The save click does the rename on
 * the UI thread. A worker thread then deletes removed pages and renumbers the rest. It reports
 * through the handler with message 0 or 2, and each ends the activity with a result code. isRun
 * blocks a second save and the back key while the worker runs.
 */
package com.renreria.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.RecyclingBitmapDrawable;
import com.appxy.tools.Utils;
import com.easyinc.scanner.R;
import com.simpelapp.entity.Photo_item;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.db.MyDbHelper;
import com.renreria.drawViews.DragGridAdapter;
import com.renreria.drawViews.DragGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Activity_ListPhotos extends BaseActivity {
	private SQLiteDatabase db;
	private DragGridView dragView;
	private RelativeLayout listphoto_relative;
	private ImageView image;
	private Bitmap b;
	private Bitmap mbit;
	private RelativeLayout photolist_delete_layout;
	/**
	 * Static so setEnable and setEnable_false can reach it without an instance; it holds the
	 * button from the most recent onCreate.
	 */
	private static ImageView photolist_delete;
	private DragGridAdapter adapter = null;
	static public HashMap<String, Object> hm;
	static public EditText num;
	private ImageView save;
	/**
	 * Pages still in the document, in grid order; replaced from the intent in onCreate and cleared
	 * and nulled in onDestroy.
	 */
	private static List<Photo_item> list = null;
	/**
	 * Pages taken out by the delete button; their files are only removed from disk when the user
	 * saves.
	 */
	public static List<Photo_item> idlist;
	public static HashMap<String, Object> hm2;
	private Context context;
	private MyApplication mapp;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String folder_root_path;
	private String folder_name;
	private ImageView back;
	private String photo_path;
	private MyDbHelper mDbHelper;
	private boolean isNameChanged = false;
	private ProgressDialog progressDialog;
	/**
	 * Set by the save worker and cleared by handler messages 0 and 2; while true, save clicks and
	 * the back key are ignored.
	 */
	private boolean isRun = false;
	/**
	 * In batch mode only the last page is shown as a single preview, with no grid or delete
	 * button.
	 */
	boolean isBatch = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Messages 0 and 2 close the progress dialog, empty idlist and finish with result 1 or 2;
		// message 1 rebuilds the adapter from list at the current screen size.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isRun = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;

				Intent intent = new Intent(Activity_ListPhotos.this,
						Activity_EditPhoto.class);
				idlist.clear();
				setResult(1, intent);
				Activity_ListPhotos.this.finish();
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				DisplayMetrics dm = new DisplayMetrics();

				getWindowManager().getDefaultDisplay().getMetrics(dm);

				adapter = new DragGridAdapter(context, list, dm.widthPixels,
						dm.heightPixels);

				dragView.setAdapter(adapter);
				break;
			// Result 2 is reported when the worker found the folder empty and deleted it.
			case 2:
				isRun = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				Intent intent2 = new Intent(Activity_ListPhotos.this,
						Activity_EditPhoto.class);
				idlist.clear();
				setResult(2, intent2);
				Activity_ListPhotos.this.finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mapp = MyApplication.getApplication(context);
		MyApplication.activityList.add(this);
		// Initialization view and data
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.actiivty_photolist);

		mDbHelper = MyDbHelper.getHelper(context);
		db = mDbHelper.getWritableDatabase();

		list = new ArrayList<Photo_item>();
		idlist = new ArrayList<Photo_item>();
		hm = new HashMap<String, Object>();
		hm2 = new HashMap<String, Object>();
		Intent intent = getIntent();
		preferences = getSharedPreferences("SimpleScannerPro",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// If the extra is missing, finish() is requested but onCreate keeps running, so the later
		// code guards list against null.
		list = (ArrayList<Photo_item>) intent
				.getSerializableExtra("mlist");

		if (list == null) {
			finish();
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Clears any check marks carried in, so no page starts selected and the delete
				// button can start disabled.
				list.get(i).setIsCheck(false);
			}
		}
		String path = null;
		if (list != null && list.size() != 0) {
			// The last page's path is kept for the batch-mode preview.
			path = list.get(list.size() - 1).getPath();
		}

		isBatch = getIntent().getBooleanExtra("isBatch", false);

		image = (ImageView) findViewById(R.id.listphoto_image);
		listphoto_relative = (RelativeLayout) findViewById(R.id.listphoto_relative);

		folder_root_path = intent.getExtras().getString(
				"folder_root_path");
		folder_name = intent.getExtras().getString("folder_name");
		photo_path = intent.getExtras().getString("photo_path");

		num = (EditText) findViewById(R.id.photolist_num);

		num.setText(folder_name);
		num.requestFocus();

		dragView = (DragGridView) findViewById(R.id.drag_grid);
		dragView.setSelector(new ColorDrawable(0)); // 设置选中背景为透明
		if (mapp.isPad()) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				dragView.setNumColumns(3);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dragView.setNumColumns(5);
			}
		} else {
			// Column width is a third of the screen minus 60dp, plus 2px; for example a 1080px
			// screen at density 3 gives (1080 - 180) / 3 + 2 = 302.
			dragView.setColumnWidth((mapp.getDisplaywidth() - dip2px(60)) / 3 + 2);
			dragView.setNumColumns(3);
		}

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		adapter = new DragGridAdapter(context, list, dm.widthPixels,
				dm.heightPixels);

		dragView.setAdapter(adapter);

		photolist_delete_layout = (RelativeLayout) findViewById(R.id.photolist_delete_layout);
		photolist_delete = (ImageView) findViewById(R.id.photolist_delete);
		photolist_delete.setImageResource(R.drawable.ic_action_discard_huise);
		photolist_delete.setEnabled(false);
		// Moves every checked page from the adapter's list into idlist; it uses the iterator's
		// remove so removing items during the loop does not break it.
		photolist_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.mlist != null && adapter.mlist.size() > 0) {
					for (Iterator<Photo_item> it = adapter.mlist.iterator(); it
							.hasNext();) {
						Photo_item item = it.next();
						if (item.getIsCheck()) {
							idlist.add(item);
							it.remove();
						}
					}
				}
				adapter.notifyDataSetChanged();
				setEnable_false();
			}
		});

		if (isBatch) {
			photolist_delete_layout.setVisibility(View.GONE);
			dragView.setVisibility(View.GONE);
			listphoto_relative.setVisibility(View.VISIBLE);

			b = null;
			// Decodes the full-size image with no sampling; an IOException leaves b null, so the
			// image view is simply cleared.
			if (path != null) {
				try {
					FileInputStream in = new FileInputStream(path);
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			image.setImageBitmap(b);
		}

		// Cancel
		back = (ImageView) findViewById(R.id.photolist_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity_ListPhotos.this.finish();
			}
		});

		RelativeLayout photolist_relativelayout_ads = (RelativeLayout) findViewById(R.id.photolist_relativelayout_ads);
		// Ads are shown only in mode 1 and once the "times" preference has reached 2.
		if (mapp.getAdvOrChargeOrNormal() == 1) {
			if (preferences.getInt("times", 0) >= 2) {

				AdsUtils.showAds(context, photolist_relativelayout_ads, mapp,
						6);
			}

		}

		// Save
		save = (ImageView) findViewById(R.id.photolist_save);
		save.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// If the file name is changed, stored in the database
				if (!isRun) {
					// If the edited name equals the original, no rename happens and only deletions
					// or reordering are saved.
					if (num.getText().toString().equals(folder_name)) {
						isNameChanged = false;
					} else {
						isNameChanged = true;
						File file = new File(photo_path);
						if (num.getText().toString().trim().equals("")) {
							showToast(getResources().getString(
									R.string.filemamecouldbeempty));
							return;

						} else {
							String showname = num.getText().toString();

							// Compares against the display names of all existing folders, so a
							// duplicate is rejected even when the folder's real name differs.
							boolean isExists = checkFilename(showname);

							if (isExists) {
								showToast(getResources().getString(
										R.string.filealreadyexists));
								return;
							} else {
								String realname;

								// Names with any of * / \ " : ? | < > get each such character
								// replaced by '-' plus a 14-digit yyyyMMddHHmmss suffix. For
								// example "a:b" becomes "a-b-" followed by the stamp. The
								// real-to-display mapping is stored in NameMaps.
								if (checkName(showname)) {
									realname = showname;
								} else {
									String reg = "([*/\\\\\":?|<>])";
									Timestamp time = new Timestamp(
											System.currentTimeMillis());
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyyMMddHHmmss", Locale.US);
									String time2 = sdf.format(time);
									realname = showname.replaceAll(reg, "-")
											+ "-" + time2;
									saveNameToDb(realname, showname);
								}
								// No separator is added here, so folder_root_path must already end
								// with one.
								File newfile = new File(folder_root_path
										+ realname);
								if (file.exists()) {
									file.renameTo(newfile);
								}

								// The preferences now point at the renamed folder, which deletePDF
								// reads later.
								editor.putString("folder_path",
										newfile.getPath());
								editor.putString("folder_name",
										getShowName(newfile.getName()));
								editor.commit();

								photo_path = newfile.getPath();
								if (list != null) {
									// Moves each cached thumbnail to a key under the new folder
									// and re-bases the page path on it, keeping only the file name
									// after the last '/'.
									for (Photo_item item : list) {
										BitmapDrawable bitmap = mapp
												.getBitmapFromMemCache(item
														.getPath());
										mapp.getmMemoryCache().remove(

												item.getPath());
										int p = item.getPath().lastIndexOf("/");
										mapp.addBitmapToMemoryCache(folder_root_path
												+ realname
												+ "/"
												+ item.getPath()
														.substring(
																p + 1,
																item.getPath()
																		.length()),
												bitmap);
										item.setPath(folder_root_path + realname
												+ "/"
												+ item.getPath().substring(
														p + 1,
														item.getPath().length()));
									}
								}
							}
						}
					}

					if (isNameChanged) {
						if (list != null) {
							for (Photo_item item : list) {
								int p = item.getPath().lastIndexOf("/");
								item.setPath(photo_path
										+ "/"
										+ item.getPath().substring(p + 1,
												item.getPath().length()));
							}
						}

						// Removed pages are re-based too, so the worker deletes their files inside
						// the renamed folder.
						for (Photo_item item : idlist) {
							int p = item.getPath().lastIndexOf("/");
							item.setPath(photo_path
									+ "/"
									+ item.getPath().substring(p + 1,
											item.getPath().length()));
						}

						// Existing PDFs in the folder are deleted and the update flag is set,
						// because the folder's name changed.
						deletePDF();
						mapp.setUpdate(true);
					}

					if (idlist != null) {
						// With nothing removed and the order unchanged, the activity finishes at
						// once. It goes through message 0 when renamed, so result 1 is still
						// reported.
						if ((!mapp.isIslistchanged()) && idlist.size() <= 0) {

							if (isNameChanged) {
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);

							} else {
								Activity_ListPhotos.this.finish();
							}
						} else {
							progressDialog = ProgressDialog.show(context, null,
									getResources().getString(R.string.save));

							new Thread(new Runnable() {

								@Override
								public void run() {
									mapp.setUpdate(true);
									deletePDF();
									isRun = true;
									for (int i = 0; i < idlist.size(); i++) {
										File file = new File(idlist.get(i)
												.getPath());
										if (file.exists()) {
											if (mapp.getBitmapFromMemCache(file
													.getPath()) != null) {
												mapp.getmMemoryCache().remove(
														file.getPath());
											}
											file.delete();
										}

										// Deletes the companion .txt that shares the page's base
										// name; a path with no '.' would make this substring
										// throw.
										String textDataPath = idlist.get(i)
												.getPath()
												.substring(
														0,
														idlist.get(i).getPath()
																.lastIndexOf("."))
												+ ".txt";
										File txtPath = new File(textDataPath);
										if (txtPath.exists()) {
											txtPath.delete();
										}
									}

									// After a reorder, every page is first renamed to name +
									// ".temp" so the new sequence names cannot collide with files
									// not yet moved.
									if (mapp.isIslistchanged()) {
										mapp.setIslistchanged(false);

										for (int j = 0; j < list.size(); j++) {

											File file = new File(list.get(j)
													.getPath());
											mapp.getmMemoryCache().remove(
													list.get(j).getPath());
											file.renameTo(new File(list.get(j)
													.getPath() + ".temp"));
										}
										mapp.clearReuseData();
										for (int j = 0; j < list.size(); j++) {
											File file = new File(list.get(j)
													.getPath() + ".temp");
											String name;
											// The index is zero-padded to three digits: 7 gives
											// "007", 42 gives "042", 123 gives "123". It follows
											// the first 15 characters of the file name, and ".jpg"
											// is appended.
											if (j < 10) {
												name = "00" + j;
											} else if (j < 100) {
												name = "0" + j;
											} else {
												name = j + "";
											}
											String rename = file.getName()
													.substring(0, 15)
													+ name
													+ ".jpg";
											File newfile = new File(photo_path
													+ "/" + rename);
											file.renameTo(newfile);
											// A 300x400 thumbnail is decoded and cached under the
											// new path. RecyclingBitmapDrawable is used only when
											// Utils.hasHoneycomb() is false.
											mbit = BitmapTools
													.getPhoto2(newfile
															.getPath(), 300,
															400);
											BitmapDrawable bitmap;
											if (Utils.hasHoneycomb()) {
												bitmap = new BitmapDrawable(
														context.getResources(),
														mbit);
											} else {
												bitmap = new RecyclingBitmapDrawable(
														context.getResources(),
														mbit);
											}

											mapp.addBitmapToMemoryCache(
													newfile.getPath(), bitmap);
										}
									}

									// If the folder still holds files, message 0 finishes with
									// result 1. Otherwise the folder is deleted and message 2
									// finishes with result 2.
									File mfile = new File(photo_path);
									String[] mfiles = mfile.list();
									if (mfiles.length > 0) {
										Message message = new Message();
										message.what = 0;
										handler.sendMessage(message);
									} else {
										mfile.delete();
										Message message = new Message();
										message.what = 2;
										handler.sendMessage(message);

									}
								}
							}).start();
						}
					}

				}
			}
		});
	}

	/**
	 * Static, acting on the shared delete button; switches it to the active icon and lets it be
	 * clicked.
	 */
	public static void setEnable() {
		photolist_delete.setImageResource(R.drawable.ic_action_discard);
		photolist_delete.setEnabled(true);
	}

	public static void setEnable_false() {
		photolist_delete.setImageResource(R.drawable.ic_action_discard_huise);
		photolist_delete.setEnabled(false);
	}

	/**
	 * Back is consumed only when no save is running; it clears the update flag first. During a
	 * save the key falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isRun) {

			mapp.setUpdate(false);
			Activity_ListPhotos.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Static lists and maps are emptied and nulled here because they would otherwise outlive this
	 * activity; the batch preview bitmap is recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.clear();
		}
		list = null;
		if (idlist != null) {
			idlist.clear();
		}

		idlist = null;
		if (hm != null) {
			hm.clear();
		}
		hm = null;
		if (hm2 != null) {
			hm2.clear();
		}
		hm2 = null;
		if (b != null) {
			if (!b.isRecycled()) {
				b.recycle();
			}
		}
		b = null;
	}

	/**
	 * Pads use 3 columns in portrait and 5 in landscape; phones are locked to portrait in
	 * onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			dragView.setNumColumns(3);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dragView.setNumColumns(5);
		}
	}

	/**
	 * Deletes every file ending in ".pdf" in the folder stored under "folder_path". If that folder
	 * cannot be listed, listFiles returns null and nothing is deleted.
	 */
	public void deletePDF() {
		File pdffile = new File(preferences.getString(
				"folder_path", ""));
		MyFilter filter = new MyFilter(".pdf");

		File[] file2 = pdffile.listFiles(filter);

		if (file2 != null && file2.length > 0) {
			for (int i = 0; i < file2.length; i++) {
				file2[i].delete();
			}
		}
	}

	/**
	 * Matches by case-sensitive suffix only.
	 */
	public class MyFilter implements FilenameFilter {
		String name;

		public MyFilter(String name) {
			this.name = name;
		}

		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(name);
		}

	}

	/**
	 * Any exception, such as listFiles returning null for a missing root, is caught, and the
	 * method then reports that no folder has the name.
	 */
	public boolean checkFilename(String name) {
		boolean isExists = false;
		File file = new File(folder_root_path);
		try {
			for (File folder : file.listFiles()) {
				String showname = getShowName(folder.getName());
				if (showname.equals(name)) {
					isExists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	/**
	 * Returns the display name from the newest NameMaps row for this real name (highest id first),
	 * or the real name itself when no row exists.
	 */
	public String getShowName(String name) {
		String[] projection = { "id", "realname", "showname" };
		String sortOrder = "id DESC";

		String selection = "realname = ?";
		String[] selectionArgs = { name };

		Cursor c = db.query("NameMaps", projection,
				selection, selectionArgs, null, null, sortOrder);
		String showname;
		if (c.moveToFirst()) {
			showname = c.getString(c.getColumnIndex("showname"));
		} else {
			showname = name;
		}
		c.close();
		return showname;
	}

	/**
	 * True only when the name has none of the nine reserved characters that the save handler
	 * replaces.
	 */
	public boolean checkName(String name) {
		return !(name.contains("*") || name.contains("/")
				|| name.contains("\\") || name.contains("\"")
				|| name.contains(":") || name.contains("?") || name
					.contains("|")) && !(name.contains("<") || name.contains(">"));
	}

	/**
	 * Always inserts rather than updates; getShowName's id DESC order makes the newest mapping win
	 * for a repeated real name.
	 */
	public void saveNameToDb(String realname, String showname) {
		ContentValues values = new ContentValues();
		values.put("realname", realname);
		values.put("showname", showname);
		db.insert("NameMaps", "id", values);
	}

	/**
	 * Convert dip to px
	 */
	private int dip2px(float fDipValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel, so 60dp at density 1.5 gives
		// (int) 90.5 = 90.
		return (int) (fDipValue * scale + 0.5f);
	}

	/**
	 * The comparator that compares the three characters before a file name's
	 * four-character extension
	 */
	Comparator<String> comparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			// Takes the three characters before a four-character extension: "abc005.jpg" gives
			// "005". Zero-padded indices therefore sort in numeric order, and strings shorter than
			// 7 characters throw.
			String str1 = lhs.substring(lhs.length() - 7, lhs.length() - 4);
			String str2 = rhs.substring(rhs.length() - 7, rhs.length() - 4);
			return str1.compareTo(str2);
		}
	};
}
