/*
 * Lets the user adjust the crop corners of each picture in a batch, then straightens, filters and
 * saves every page into one document folder. getCropImage loads page index on a background thread:
 * it downsizes and rotates the picture, writes it back over its file, and detects corners on an
 * edge image; message 0 then fits the picture and corners to the screen in a CropImageView3. Each
 * save click puts the page's path, corners and angle on four parallel queues. A single worker
 * thread drains them through LibImgFun.Transfer, a filter chosen by process type, save and a
 * database row. Message 11 advances to the next page, and message 12, sent once the last page is
 * saved, opens Activity_EditPhoto and broadcasts "ExitApp", which makes this screen's receiver
 * finish it.
 */
package com.renreria.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appxy.tools.BitmapTools;
import com.appxy.tools.LibImgFun;
import com.appxy.tools.Utils;
import com.easyinc.scanner.R;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.db.MyDbHelper;
import com.renreria.views.CropImageView3;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize;

//进行批量处理调节每张照片的四个点
public class Activity_MoreProcess extends BaseActivity {
	private LinearLayout detect_image_layout;// 显示裁剪图片的布局

	private MyDbHelper mDbHelper;
	private SQLiteDatabase db;

	private MyApplication mapp;
	private TextView pagenum;

	private ImageView full;// 全屏按钮

	private ImageView save_youjiantou;// 下一步按钮

	private CropImageView3 mCropImage;// 裁剪框
	private Point left;// 裁剪框的四个点
	private Point right;
	private Point bottom;
	private Point top;

	/**
	 * Page indices waiting for the worker; each entry lines up with the same position in
	 * degreelist, pathlist and datalist.
	 */
	private ArrayList<Integer> idlist;
	private ArrayList<Integer> degreelist;
	private ArrayList<String> pathlist;
	/**
	 * Crop corners per queued page, as eight ints x,y in nowBitmap pixels, already divided by
	 * scale1.
	 */
	private ArrayList<int[]> datalist;

	private ArrayList<HashMap<String, Object>> mlist;
	private int mwidth;// 屏幕宽度
	private int mheight;// 屏幕高度

	private SharedPreferences preferences;

	private int[] data;// 裁剪框的四个点

	private Bitmap bitmap;// 显示裁剪框的bitmap，保存的也是当前界面经过处理操作的图
	private Bitmap nowBitmap;// 当前处理的原图
	private ProgressDialog progressDialog;
	/**
	 * Folder returned by Utils.makefolder; it holds the detection temp file and the Transfer
	 * output named time_page.jpg.
	 */
	private File cacheLocation;

	private int index = 0;// 当前处理图片编号
	private boolean isfull = false;// 是否全屏
	private int degree = 0;// 旋转角度

	private Bitmap saveBitmap;

	private int sizeid;
	/**
	 * Pixel budget per 8 MB of large memory class, used in getCropImage to cap the decoded
	 * picture's area.
	 */
	private static int maxperm = 130000;
	/**
	 * Document folder the final pages go to and that a confirmed back press deletes; makefolder
	 * replaces this default.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/SimpleScanner/Documents";

	private Context context;
	private Activity_MoreProcess activity_MoreProcess;

	/**
	 * Set by the load thread while a page is being decoded; while true, getCropImage starts
	 * nothing and full/save clicks are refused.
	 */
	private boolean isRunning = false;
	/**
	 * Set once a page has loaded and its corners have been detected, and cleared by message 2; the
	 * full and save buttons work only while this is true.
	 */
	private boolean isSuccess = false;
	
	private Bitmap smallBitmap;
	private Bitmap closedBitmap;
	private Bitmap sharpBitmap;
	private Bitmap edgeBitmap;
	/**
	 * Factor from nowBitmap to the displayed bitmap; the save click divides the crop points by it
	 * to get back to nowBitmap pixels.
	 */
	private float scale1 = 1.0f;
	private Thread mThread;
	private Thread pictureThread;

	/**
	 * Corners from LibImgFun.ImgFunInt, measured on a frame 250 pixels wide; null or all zeros
	 * means the whole picture is used.
	 */
	private int[] srcData;

	/**
	 * True while the save worker runs; read and written under the idlist lock so that only one
	 * worker thread is started.
	 */
	boolean isbigRunning = false;
	/**
	 * When true, the worker reports completion after any page, not only after the last one.
	 */
	boolean canfinish=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		activity_MoreProcess = this;
		mapp = MyApplication.getApplication(context);
		// Registered in the application's activity list; this screen also answers the "ExitApp"
		// broadcast through broadcastReceiver.
		MyApplication.activityList.add(this);
		mDbHelper = MyDbHelper.getHelper(context);
		db = mDbHelper.getWritableDatabase();

		if (!mapp.isPad()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_morecrop);

		idlist = new ArrayList<Integer>();
		degreelist = new ArrayList<Integer>();
		pathlist = new ArrayList<String>();
		datalist = new ArrayList<int[]>();

		mlist = new ArrayList<HashMap<String, Object>>();

		preferences = getSharedPreferences("SimpleScannerPro",
				MODE_PRIVATE);
		RelativeLayout morecrop_relativelayout_ads = (RelativeLayout) findViewById(R.id.morecrop_relativelayout_ads);
		// Ads appear only in mode 1 and once the "times" preference has reached 2.
		if (mapp.getAdvOrChargeOrNormal() == 1) {
			if (preferences.getInt("times", 0) >= 2) {

				AdsUtils.showAds(context, morecrop_relativelayout_ads, mapp, 5);

			}
		}

		makefolder();

		// The page-size id becomes the digit between the timestamp and the page number in file
		// names built by save.
		sizeid = preferences.getInt("pagesize", 1);
		mapp.setSizeid(sizeid);

		//如果use后处理点击的next之后处理的type。
		if (preferences.getInt("processid", 2)!=4) {
			mapp.setProcessstype(preferences.getInt("processid", 2));
		}else {
			// Maps "process" to a filter type: 0 gives 1, 6 gives 3, values below 6 give 2, 7 to
			// 11 give 0, 13 to 17 give 6, and 12 or 18 and above give 5; for example process 9
			// gives type 0, so the worker uses processFastDocument with the base blur.
			int process =preferences.getInt("process", 3);
			int type=0;
			if(process==0){
				type=1;
			}else if (process==6) {
				type=3;
			}else if (process<6) {
				type=2;
			}else if (process>6&&process<12) {
				type=0;
			}else if (process>12&&process<18) {
				type=6;
			}else {
				type=5;
			}
			mapp.setProcessstype(type);
		}
		
		// Working corners for the displayed page: x,y pairs for top-left, top-right, bottom-right
		// and bottom-left.
		data = new int[8];
		detect_image_layout = (LinearLayout) this
				.findViewById(R.id.detect_image_layout);

		pagenum = (TextView) this.findViewById(R.id.detect_pages);
		// Without a picture list there is nothing to crop, so the screen closes at once and
		// onResume's receiver registration is skipped.
		if (mapp.getPicturepath() == null) {
			this.finish();
			return;
		}
		pagenum.setText((index + 1) + "/" + mapp.getPicturepath().size());// 显示页数

		full = (ImageView) this.findViewById(R.id.detect_full);
		full.setOnClickListener(mListener);

		save_youjiantou = (ImageView) this.findViewById(R.id.detect_save);
		save_youjiantou.setOnClickListener(mListener);
		save_youjiantou.setTag(getString(R.string.next));
		
		// The first page is loaded through message 7, 200 ms later, so getCropImage runs from the
		// handler once onCreate has returned.
		Message m=new Message();
		m.what=7;
		handler.sendMessageDelayed(m, 200);
	}

	/**
	 * Chooses the output folder: the shared save path when "where" is true, otherwise a new
	 * subfolder under it, which is also stored in folder_path and folder_name.
	 */
	public void makefolder() {

		cacheLocation = Utils.makefolder(preferences, mapp, this);
		path = mapp.getSavePath();

		if (preferences.getBoolean("where", false)) {
			path = mapp.getSavePath();
		} else {
			Editor editor = preferences.edit();

			// If the base name is taken, i counts up from 1 until no entry named name(i) exists,
			// so with name and name(1) present the folder becomes name(2).
			int i = 1;
			File mfile = new File(path + "/" + getString(R.string.newdocument));
			if (mfile.exists()) {
				while (findFile(getString(R.string.newdocument) + "(" + i + ")") != -1) {
					i++;
				}
				path = path + "/" + getString(R.string.newdocument) + "(" + i
						+ ")";
				editor.putString("folder_path", path);
				editor.putString("folder_name", getString(R.string.newdocument)
						+ "(" + i + ")");
			} else {
				path = path + "/" + getString(R.string.newdocument);
				editor.putString("folder_path", path);
				editor.putString("folder_name", getString(R.string.newdocument));
			}
			editor.commit();

			File mfile1 = new File(path);
			mfile1.mkdirs();
		}

	}

	/**
	 * Returns the angle in degrees at p2 between the vectors to p1 and p3; for p1=(0,1), p2=(0,0),
	 * p3=(1,0) the dot product is 0, giving 90. If either vector has zero length, the division
	 * gives NaN.
	 */
	public double isRect(Point p1, Point p2, Point p3) {
		int x1 = p1.x, y1 = p1.y, x2 = p2.x, y2 = p2.y, x4 = p3.x, y4 = p3.y;
		// 计算两个向量的点乘
		int ma_x = x1 - x2;
		int ma_y = y1 - y2;
		int mb_x = x4 - x2;
		int mb_y = y4 - y2;
		int v1 = ma_x * mb_x + ma_y * mb_y;
		double ma_val = Math.sqrt(ma_x * ma_x + ma_y * ma_y);
		double mb_val = Math.sqrt(mb_x * mb_x + mb_y * mb_y);
		double cosM = v1 / (ma_val * mb_val);
		double angleAMB = Math.acos(cosM) * 180 / Math.PI;

		return angleAMB;
	}

	OnClickListener mListener = new OnClickListener() {

		@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detect_full:// 全屏
				// Ignored while a page is loading or after a failed load, because mCropImage would
				// not belong to the current page.
				if (isRunning || !isSuccess) {
					break;
				}
				
				if (isfull) {
					if(mapp.isPad()){
						full.setImageResource(R.drawable.full3_t);
					}else{
						full.setImageResource(R.drawable.full);
					}
					mCropImage.initPoint2();
					isfull = false;
				} else {
					if(mapp.isPad()){
						full.setImageResource(R.drawable.fit3_t);
					}else{
						full.setImageResource(R.drawable.fit);
					}
					mCropImage.initPoint();
					isfull = true;
				}
				break;
			//点击保存
			case R.id.detect_save:// 保存
				// Saving needs a loaded page whose corners were detected; otherwise only a toast
				// is shown and nothing is queued.
				if (isRunning || !isSuccess) {
					Toast toast = Toast.makeText(activity_MoreProcess,
							"Data error.", Toast.LENGTH_SHORT);
					toast.show();
					break;
				}
				
				// Maps display coordinates back to nowBitmap pixels; with scale1 0.5, a corner at
				// x 300 on screen becomes 600.
				int[] newData = mCropImage.getPoint();
				for (int i = 0; i < newData.length; i++) {
					newData[i] = (int) (newData[i] / scale1);
				}
				// The crop view's maximum width and height, the angle and the points go into the
				// application object for code outside this screen.
				ArrayList<Integer> maxSize = mCropImage.getMax();
				mapp.setMaxWidth(maxSize.get(0));
				mapp.setMaxHeight(maxSize.get(1));
				mapp.setDegree(degree % 360);
				mapp.setNewData(newData);
				
				boolean startWorker;
				synchronized (idlist) {
					idlist.add(index);
					degreelist.add(degree%360);
					pathlist.add(mapp.getNowpath());
					datalist.add(newData);
					// Captured under the lock together with the enqueue, so a worker that has just
					// found the queue empty cannot be missed and no second worker starts.
					startWorker = !isbigRunning;
					isbigRunning = true;
				}
				
				if (startWorker) {
					
					pictureThread = new Thread(new Runnable() {
						//在线程之中检测图片，截取图片
						@SuppressLint("SimpleDateFormat")
						@Override
						public void run() {
							// idlist, degreelist, pathlist and datalist are parallel queues. The
							// click handler appends to them and this worker takes entry 0 from all
							// four together, both under the idlist lock, so they are always added
							// to and removed from as a set. Only one worker runs while isbigRunning
							// is true, and later clicks just enqueue.
							while (hasQueuedPage()) {
								// Dequeues all four lists at position 0 under one lock, so each
								// page's index, angle, source path and points stay together.
								if (pictureThread != null
										&& !pictureThread.isInterrupted()) {
									isbigRunning=true;
									int pageIndex, pageDegree;
									String nowpath;
									int[] points;
									synchronized (idlist) {
										pageIndex = idlist.get(0);
										pageDegree = degreelist.get(0);
										nowpath=pathlist.get(0);
										points = datalist.get(0);
										idlist.remove(0);
										degreelist.remove(0);
										pathlist.remove(0);
										datalist.remove(0);
									}
									java.sql.Timestamp time = new java.sql.Timestamp(
											System.currentTimeMillis());
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyyMMddHHmmss");

									String time2 = sdf.format(time);
									// The timestamp plus the page index keeps the names of
									// different pages apart in the cache folder.
									String newpath = cacheLocation.getPath() + "/" + time2
											+ "_" + pageIndex + ".jpg";
									// Transfer reads the stored picture, applies the corner points
									// and the angle, and writes the straightened page to newpath.
									LibImgFun.Transfer(nowpath, points,
											newpath, pageDegree);
									// Local variable that hides the saveBitmap field, so
									// onDestroy's recycling of the field does not reach it.
									Bitmap saveBitmap = null;
									try {
										FileInputStream in = new FileInputStream(
												new File(newpath));
										saveBitmap = BitmapFactory.decodeStream(in);
										in.close();
										// Pages larger than twice photoswidth wide and twice its
										// 4:3 height on both sides are resized to that box; with
										// photoswidth 720 the box is 1440 by 1920. Other pages
										// pass through resizeImage2 at their own size.
										if ((int)(preferences.getFloat("photoswidth", 0)*2)< saveBitmap
												.getWidth()
												&& 
												(int) (preferences.getFloat("photoswidth", 0)/3.0f*4.0f*2)
												< saveBitmap.getHeight()) {
											saveBitmap = BitmapTools
													.resizeImage2(
															saveBitmap,
															(int)(preferences.getFloat("photoswidth", 0)*2),
															(int) (preferences.getFloat("photoswidth", 0)/3.0f*4.0f*2));
										}else{
											saveBitmap = BitmapTools
													.resizeImage2(
															saveBitmap,
															saveBitmap.getWidth(),
															saveBitmap.getHeight());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if (saveBitmap != null) {
										try {
											// Types 0 and 5 use processFastDocument and types 2
											// and 6 use adaptive threshold, each with base or
											// BASEY blur; type 3 turns the page gray, and any
											// other type such as 1 is saved without a filter.
											if (mapp.getProcessstype() == 0) {
												saveBitmap = GPUImageWrapper
														.processFastDocument(
																context,
																eBlurSize.BLURSIZE_BASE,
																saveBitmap);
											} else if (mapp.getProcessstype() == 2) {
												saveBitmap = GPUImageWrapper
														.processFastAdaptiveThreshold(
																context,
																eBlurSize.BLURSIZE_BASE,
																saveBitmap);
											} else if (mapp.getProcessstype() == 3) {
												saveBitmap = GPUImageWrapper
														.processGrayscale(
																context,
																saveBitmap);
											}else if (mapp.getProcessstype() == 5) {
												saveBitmap = GPUImageWrapper
														.processFastDocument(
																context,
																eBlurSize.BLURSIZE_BASEY,
																saveBitmap);
											} else if (mapp.getProcessstype() == 6) {
												saveBitmap = GPUImageWrapper
														.processFastAdaptiveThreshold(
																context,
																eBlurSize.BLURSIZE_BASEY,
																saveBitmap);
											}
											
											// save writes the filtered page into the document
											// folder and records newpath as its source in the
											// database.
											save(saveBitmap, newpath);
										} catch (OutOfMemoryError e) {
											e.printStackTrace();
											saveBitmap.recycle();
										}
										saveBitmap.recycle();
										saveBitmap = null;
									}
									
									

									// The queue is first in, first out and the last page is queued
									// last, so when that page is done every earlier page has been
									// saved too.
									if (pageIndex != mapp.getPicturepath().size() - 1&&!canfinish) {
										continue;
									}else {
										Message m = new Message();
										m.what = 12;
										handler.sendMessage(m);
									}
								}
							}
						}

					});
					pictureThread.start();
				}

				// On the last page a progress dialog waits for message 12 from the worker;
				// otherwise message 11 moves straight to the next page while the worker keeps
				// running.
				if (index == mapp.getPicturepath().size() - 1) {
					progressDialog = ProgressDialog
							.show(context, null,
									getResources()
											.getString(R.string.processing));
				} else {
					Message m = new Message();
					m.what = 11;
					handler.sendMessage(m);// 发消息重新排版
				}
				break;

			default:
				break;
			}
		}
	};
	
	//处理图片用的handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//在线程中处理图片用的
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;
				if (nowBitmap != null) {
					// srcData is in a 250-pixel-wide frame, so a 1000-pixel-wide picture gives
					// scale 4, and a detected x of 50 becomes 200.
					float scale = nowBitmap.getWidth() / 250f;
					int width = nowBitmap.getWidth();
					int height = nowBitmap.getHeight();
					// With no detected corners, the corners fall back to the full picture: (0,0),
					// (w,0), (w,h), (0,h).
					if (srcData == null) {
						data[0] = 0;
						data[1] = 0;
						data[2] = width;
						data[3] = 0;
						data[4] = width;
						data[5] = height;
						data[6] = 0;
						data[7] = height;
					} else if(srcData[0] == 0 && srcData[1] == 0 && srcData[2] == 0
							&& srcData[3] == 0 && srcData[4] == 0
							&& srcData[5] == 0 && srcData[6] == 0
							&& srcData[7] == 0){
						data[0] = 0;
						data[1] = 0;
						data[2] = width;
						data[3] = 0;
						data[4] = width;
						data[5] = height;
						data[6] = 0;
						data[7] = height;
					}else {
						for (int i = 0; i < 8; i++) {
							data[i] = (int) (srcData[i] * scale);
						}
					}
					left = new Point(data[0], data[1]);
					top = new Point(data[2], data[3]);
					right = new Point(data[4], data[5]);
					bottom = new Point(data[6], data[7]);
					float photoWidth=preferences.getFloat("photoswidth", 0);
					float photoHeight=preferences.getFloat("photosheight", 0);
					// photoswidth and photosheight are read from preferences. When the stored
					// width is the larger one, they are swapped for portrait and adjusted by the
					// arrow button's height and the status bar height.
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						float swidth = photoWidth;
						float sheight = photoHeight;
						if (photoWidth > photoHeight) {
							swidth = photoHeight+save_youjiantou.getMeasuredHeight()+getStatusBarHeight();
							sheight = photoWidth-save_youjiantou.getMeasuredHeight()-getStatusBarHeight();
						}
						// Only a picture larger than the space is scaled. The height ratio is
						// tried first and the width ratio replaces it if the width would still
						// overflow: for a 1500x2000 picture in a 1000x1600 space, 0.8 gives 1200
						// wide, so scale1 becomes 1000/1500, about 0.667.
						if (nowBitmap.getHeight() > sheight
								|| nowBitmap.getWidth() > swidth) {
							scale1 = sheight / nowBitmap.getHeight();
							if (nowBitmap.getWidth() * scale1 > swidth) {
								scale1 = swidth / nowBitmap.getWidth();
							}
							Matrix mmatrix = new Matrix();
							mmatrix.postScale(scale1, scale1);
							try {
							bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, Math.max(1, width),Math.max(1, height), mmatrix, true);
							} catch (Exception e) {
							}
							// The corners are scaled by the same factor as the bitmap so that they
							// stay on the same picture features in the crop view.
							for (int i = 0; i < 8; i++) {
								data[i] = (int) (data[i] * scale1);
							}
							left = new Point(data[0], data[1]);
							top = new Point(data[2], data[3]);
							right = new Point(data[4], data[5]);
							bottom = new Point(data[6], data[7]);
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								detect_image_layout.removeAllViewsInLayout();
								detect_image_layout.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A picture that fits is shown at full size, so the save click divides
							// the points by 1.
							scale1 = 1.0f;
							bitmap = nowBitmap;
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								detect_image_layout.removeAllViewsInLayout();
								detect_image_layout.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						float swidth = photoWidth;
						float sheight = photoHeight;
						// In landscape the stored values are used as they are when width is the
						// larger; otherwise they are swapped and adjusted by the button and status
						// bar heights.
						if (photoHeight < photoWidth) {
							swidth = photoWidth;
							sheight = photoHeight;
						} else {
							swidth = photoHeight+save_youjiantou.getMeasuredHeight()-getStatusBarHeight();
							sheight = photoWidth-save_youjiantou.getMeasuredHeight()-getStatusBarHeight();
						}
						if (nowBitmap.getHeight() > sheight
								|| nowBitmap.getWidth() > swidth) {
							scale1 = sheight / nowBitmap.getHeight();
							if (nowBitmap.getWidth() * scale1 > swidth) {
								scale1 = swidth / nowBitmap.getWidth();
							}
							Matrix mmatrix = new Matrix();
							mmatrix.postScale(scale1, scale1);
							bitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
									width, height, mmatrix, true);
							for (int i = 0; i < 8; i++) {
								data[i] = (int) (data[i] * scale1);
							}
							left = new Point(data[0], data[1]);
							top = new Point(data[2], data[3]);
							right = new Point(data[4], data[5]);
							bottom = new Point(data[6], data[7]);
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								detect_image_layout.removeAllViewsInLayout();
								detect_image_layout.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							scale1 = 1.0f;
							bitmap = nowBitmap;
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								detect_image_layout.removeAllViewsInLayout();
								detect_image_layout.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

				// On the last page the arrow icon changes to show that the next click finishes the
				// batch.
				pagenum.setText((index + 1) + "/" + mapp.getPicturepath().size());
				if (index == mapp.getPicturepath().size() - 1) {
					if(mapp.isPad()){
						save_youjiantou.setImageResource(R.drawable.moreimage_right_jiaotou_pad);
					} else{
						save_youjiantou
							.setImageResource(R.drawable.moreimage_right_jiaotou);
					}

				}
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;
				// Clearing isSuccess makes the full and save buttons refuse clicks until a page
				// loads successfully.
				isSuccess=false;
				Toast toast = Toast.makeText(context,
						getResources().getString(R.string.imageisincorrext),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 7:
				// First page load, posted from onCreate.
				getCropImage();
				break;
			case 11:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;
				mThread = null;
				// Advances to the next page; the page just queued keeps its own copy of its path,
				// points and angle, so the worker is unaffected.
				index++;
				getCropImage();
				break;
			case 12:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;
				mThread = null;
				// The application flags are set before Activity_EditPhoto starts; CLEAR_TOP and
				// the "ExitApp" broadcast then close this screen, whose receiver calls finish.
				mapp.setUpdate(true);
				mapp.setAdd(true);
				Intent intent = new Intent(context,
						Activity_EditPhoto.class);
				intent.putExtra("edit", true);
				mapp.setIsShowAds_chayeads(true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Intent intent2=new Intent();
				intent2.setAction("ExitApp");
				sendBroadcast(intent2);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 接受退出app的广播
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onResume for the "ExitApp" action; any such broadcast closes this
			// screen.
			finish();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation. OK deletes the files directly inside path and then the
			// folder itself, which succeeds only if nothing is left in it. Cancel keeps the
			// screen.
			AlertDialog mDialog = new AlertDialog.Builder(context)
					.setTitle(getResources().getString(R.string.discard))
					.setMessage(getResources().getString(R.string.discardall))
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.setNeutralButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									File mfile = new File(path);
									if (mfile.exists() && mfile.isDirectory()) {
										File[] files = mfile.listFiles();
										for (int i = 0; i < files.length; i++) {
											files[i].delete();
										}
									}
									mfile.delete();
									finish();
								}
							}).create();
			mDialog.show();

			// Returning true consumes the back key, so the screen stays open until the dialog's OK
			// calls finish.
			return flag;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Unregistering throws IllegalArgumentException when the receiver was never
			// registered; that case is caught.
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			// Never registered: onCreate finished the screen before onResume ran.
		}
		// Interrupting the load thread makes its final check skip message 0, so the handler does
		// not build a view for a destroyed screen.
		if (mThread != null && mThread.isAlive()) {
			mThread.interrupt();
		}
		mThread = null;

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		// Each bitmap is recycled only if it is still live, then its reference is cleared.
		if (nowBitmap != null && !nowBitmap.isRecycled()) {
			nowBitmap.recycle();
		}
		nowBitmap = null;
		
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		
		if (saveBitmap != null && !saveBitmap.isRecycled()) {
			saveBitmap.recycle();
		}
		saveBitmap = null;
		
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}
		smallBitmap = null;
		
		if (closedBitmap != null && !closedBitmap.isRecycled()) {
			closedBitmap.recycle();
		}
		closedBitmap = null;
		
		if (sharpBitmap != null && !sharpBitmap.isRecycled()) {
			sharpBitmap.recycle();
		}
		sharpBitmap = null;
		
		if (edgeBitmap != null && !edgeBitmap.isRecycled()) {
			edgeBitmap.recycle();
		}
		edgeBitmap = null;
		
		if (mCropImage != null) {
			mCropImage.clear();
		}
		mCropImage = null;
		
		srcData = null;

		if (mlist != null) {
			mlist.clear();
		}
		mlist = null;

		left = null;
		right = null;
		bottom = null;
		top = null;

		data = null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		{
			IntentFilter filter = new IntentFilter(); // 创建IntentFilter对象
			filter.addAction("ExitApp"); // 注册一个广播，用于在该Activity中结束自己
			// Registered again on every resume; onPause does not unregister it.
			registerReceiver(broadcastReceiver, filter);

		}
	}

	/**
	 * Gets the hidden status_bar_height dimension id through reflection on the platform's internal
	 * R$dimen class and converts it to pixels; any failure leaves 0.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the crop view for the new orientation through message 0, which recomputes the
		// corners from srcData, so corners the user dragged are replaced by the detected ones.
		if (isSuccess) {
			detect_image_layout.removeAllViewsInLayout();
			Message m = new Message();
			m.what = 0;
			handler.sendMessage(m);
		}
		// The angle and the full toggle are reset for the rebuilt view.
		degree = 0;
		if (mapp.isPad()) {
			full.setImageResource(R.drawable.fit3_t);
		} else {
			full.setImageResource(R.drawable.fit);
		}
		isfull = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("SimpleDateFormat")
	public void save(Bitmap saveBitmap, String newpath) {

		if (Utils.isExistSDCard()) {
			String photo_path = path;
			File mfile = new File(photo_path);
			String[] names = mfile.list();

			// Page files are named with an 18-digit stem: a 14-digit timestamp, one size-id digit
			// and a 3-digit page number, followed by .jpg.
			String pattern = "[0-9]{18}.jpg";
			List<String> namelist = new ArrayList<String>();
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					if (names[i].matches(pattern)) {
						namelist.add(names[i]);
					}
				}
			}
			String filename = null;
			// The next page number is one above the highest existing suffix, zero-padded to three
			// digits; with 007 as the highest, the new file ends in 008. The timestamp part is
			// taken from the file with the lowest page number, so every page shares one prefix.
			if (namelist.size() > 0) {
				Collections.sort(namelist, comparator3);
				int pagenum = Integer.parseInt(namelist.get(namelist.size() - 1)
						.substring(15, 18)) + 1;
				String time = namelist.get(0).substring(0, 14);
				if (pagenum < 10) {
					filename = time + mapp.getSizeid() + "00"
							+ pagenum + ".jpg";
				} else if (pagenum < 100) {
					filename = time + mapp.getSizeid() + "0"
							+ pagenum + ".jpg";
				} else {
					filename = time + mapp.getSizeid() + pagenum
							+ ".jpg";
				}
			} else {
				// In an empty folder the first page gets the current timestamp, the size id and
				// 000.
				java.sql.Timestamp time = new java.sql.Timestamp(
						System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

				String time2 = sdf.format(time);
				filename = time2 + mapp.getSizeid() + "000"
						+ ".jpg";
			}
			String newFile_path = photo_path + "/" + filename;
			File newfile = new File(newFile_path);
			// The database row is written before the JPEG, so it exists even if writing the file
			// fails.
			saveNameToDb(newpath, newFile_path, mapp.getProcessstype(), true);
			try {
				OutputStream out = new BufferedOutputStream(
						new FileOutputStream(newfile));
				saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} else {
			// save runs on the worker thread
			showToast(getResources().getString(R.string.sdcardnotready));

		}
	}

	/**
	 * True while a page is queued. Otherwise the worker ends and clears isbigRunning, under the same
	 * lock as the click's enqueue, so the next click starts a new worker.
	 */
	private boolean hasQueuedPage() {
		synchronized (idlist) {
			isbigRunning = !idlist.isEmpty();
			return isbigRunning;
		}
	}

	/**
	 * Adds one row to the PicturePath table linking the Transfer output (start) to the saved page
	 * (end), with the filter type and the flag.
	 */
	public void saveNameToDb(String start, String end, int type, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("startpath", start);
		values.put("endpath", end);
		values.put("processtype", type);
		values.put("flag", flag);
		db.insert("PicturePath", null, values);
	}
	
	/**
	 * Orders names by the three characters just before ".jpg"; these are zero-padded, so text
	 * order matches numeric order, for example 009 before 010.
	 */
	Comparator<String> comparator3 = new Comparator<String>() {

		@Override
		public int compare(String s1, String s2) {
			return s1.substring(s1.length() - 7, s1.length() - 4).compareTo(
					s2.substring(s2.length() - 7, s2.length() - 4));
		}
	};
	
	/**
	 * Returns 1 if an entry with exactly this name is directly inside path, otherwise -1.
	 */
	private int findFile(String name) {
		File file = new File(path);
		String[] names = file.list();
		for (int j = 0; j < names.length; j++) {
			if (names[j].equals(name)) {
				return 1;
			}
		}
		return -1;
	}
	
	public void getCropImage() {
		// Does nothing while a load is running. Otherwise it resets the full toggle and the angle,
		// then loads page index on mThread.
		if (!isRunning) {
			if (!activity_MoreProcess.isFinishing()) {

				progressDialog = ProgressDialog
						.show(context,
								null,
								getResources().getString(R.string.processing));
			}
			if(mapp.isPad()){ 	 
				full.setImageResource(R.drawable.full3_t);
			}else{
				full.setImageResource(R.drawable.full);
			}

			isfull = false;
			degree = 0;

			mThread = new Thread(new Runnable() {

				@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
				public void run() {
					// Marks the load as running from inside the thread; message 0, 11 or 2 clears
					// the flag on the UI thread.
					isRunning = true;
					if (mThread == null || mThread.isInterrupted()) {
						return;
					}
					try {
						FileInputStream in = new FileInputStream(new File(
								mapp.getPicturepath().get(index)));
						nowBitmap = BitmapFactory.decodeStream(in);
						in.close();
						ActivityManager activityManager=(ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						// The budget is maxperm times the large memory class divided by 8, capped
						// by the application's maximum; a class of 256 gives 4,160,000 pixels.
						int memorysize=activityManager.getLargeMemoryClass();
						int photosize=maxperm*memorysize/8;
						if (photosize>mapp.getPictures_max()) {
							photosize=mapp.getPictures_max();
						}
						
						float area=nowBitmap.getWidth()*nowBitmap.getHeight();
						// Scales both sides by the square root of budget/area so that the area
						// lands near the budget: 4000x3000 (12,000,000) with 4,160,000 scales by
						// about 0.589, to about 2354x1766.
						if (!(area < photosize)) {
							float scaleFactor=(float)Math.sqrt(photosize/area);
							Matrix matrix2 = new Matrix();
							matrix2.postScale(scaleFactor, scaleFactor); // 长和宽放大缩小的比例
							nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
									nowBitmap.getWidth(), nowBitmap.getHeight(), matrix2,
									true);
						}
						
						// Tablets rotate by the stored orientation times 90 degrees, with an extra
						// 180 for the front camera at orientations 1 and 3; phones turn landscape
						// pictures upright by 90 degrees.
						if (mapp.isPad()) {
							if (mapp.isFront()) {
								Matrix matrix = new Matrix();
								if (mapp.getOritation() == 1
										|| mapp.getOritation() == 3) {
									matrix.postRotate(-mapp.getOritation() * 90 - 180);
								} else {
									matrix.postRotate(-mapp.getOritation() * 90);
								}
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
										nowBitmap.getWidth(), nowBitmap.getHeight(),
										matrix, true);
							} else {
								Matrix matrix = new Matrix();
								matrix.postRotate(-mapp.getOritation() * 90);
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
										nowBitmap.getWidth(), nowBitmap.getHeight(),
										matrix, true);
							}

						} else {
							if (nowBitmap != null
									&& nowBitmap.getWidth() > nowBitmap.getHeight()) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
										nowBitmap.getWidth(), nowBitmap.getHeight(),
										matrix, true);
							}
						}
						// On the isAmazon build, phone pictures from the back camera are also
						// turned 180 degrees.
						if (mapp.isAmazon()) {
							if(!mapp.isPad() && !mapp.isFront()){
								Matrix matrix2 = new Matrix();
								matrix2.postRotate(180);
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
										nowBitmap.getWidth(), nowBitmap.getHeight(),
										matrix2, true);
							}	
						}
						

						mapp.clearphotodata();
						java.sql.Timestamp time = new java.sql.Timestamp(
								System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");

						String time2 = sdf.format(time);
						File file = new File(cacheLocation.getPath() + "/"
								+ time2 + ".temp");
						OutputStream out = new BufferedOutputStream(
								new FileOutputStream(file));
						// Corner detection runs on a downsized copy: closing, then sharpening,
						// then Canny edges, saved as a temp JPEG for ImgFunInt.
						smallBitmap=BitmapTools.resizeImage(nowBitmap);
						closedBitmap = GPUImageWrapper.processRGBClosing(context, 4, smallBitmap);// 闭运算
						sharpBitmap = GPUImageWrapper.processSharpen(context, 4.f, closedBitmap);
						edgeBitmap = GPUImageWrapper.processCannyEdgeDetection(context,
								sharpBitmap);
						edgeBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
						out.flush();
						out.close();
						
						// The downsized, rotated picture overwrites the original file, which
						// Transfer later reads through the path saved by setNowpath.
						File nowFile = new File(mapp.getPicturepath().get(index));
						OutputStream out1 = new BufferedOutputStream(
								new FileOutputStream(nowFile));
						nowBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out1);
						out1.flush();
						out1.close();
						
						smallBitmap.recycle();
						smallBitmap = null;
						
						closedBitmap.recycle();
						closedBitmap = null;
						
						sharpBitmap.recycle();
						sharpBitmap = null;
						
						edgeBitmap.recycle();
						edgeBitmap = null;

						// The detected corners are in the downsized copy's frame; message 0 scales
						// them up by width/250.
						srcData = LibImgFun.ImgFunInt(file.getPath());

						if (file.exists()) {
							file.delete();
						}
						
						mapp.setNowpath(nowFile.getPath());
						
						isSuccess=true;

					} catch (Error e) {
						// Any error or exception closes the screen instead of showing a
						// half-loaded page.
						e.printStackTrace();
						activity_MoreProcess.finish();
					} catch (IOException e2) {
						e2.printStackTrace();
						activity_MoreProcess.finish();
					} catch (Exception e3) {
						e3.printStackTrace();
						activity_MoreProcess.finish();
					}

					// An interrupt from onDestroy, or a cleared mThread, stops the thread before
					// it posts message 0.
					if (mThread == null || mThread.isInterrupted()) {
						return;
					} else {
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}
			});
			mThread.start();
		}
	}
	
	
	
	
}
