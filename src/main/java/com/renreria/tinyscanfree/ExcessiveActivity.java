/*
 * Runs a batch of picture files through a background worker thread. It picks a processing type
 * from preferences and, unless "where" is set, creates a new numbered document folder. Each
 * picture is decoded, rotated and downscaled, filtered with GPUImageWrapper and written as a
 * sequentially named JPEG, and its source and result paths are recorded in the PicturePath table.
 * The worker thread sets the shared path field before findFile and save read it. When the batch is
 * done the activity opens Activity_EditPhoto, broadcasts "ExitApp" and finishes.
 */
package com.renreria.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appxy.tools.Utils;
import com.easyinc.scanner.R;
import com.renreria.db.MyDbHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

public class ExcessiveActivity extends BaseActivity {

    private Context context;
    private SharedPreferences preferences;
    private ProgressBar excessive_progressbar;
    private MyApplication mapp;
    private Thread mThread;
    /**
     * Pixel budget per unit of large memory class. getRightSize multiplies it by the class and
     * divides by 8: a class of 256 gives 130000*256/8 = 4,160,000 pixels, before the cap from
     * getPictures_max.
     */
    private static int maxperm = 130000;
    private TextView excessive_textview;
    private MyDbHelper mDbHelper;
    private SQLiteDatabase db;
    /**
     * Starts as the documents root, but the worker thread replaces it with the save path or a new
     * subfolder before any picture is saved.
     */
    private String path = Environment.getExternalStorageDirectory() + "/SimpleScanner/Documents";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_excessive);
        // Registers this activity in the application's shared activity list.
        MyApplication.activityList.add(this);
        context = this;
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);

        mapp = MyApplication.getApplication(context);
        excessive_progressbar = (ProgressBar) findViewById(R.id.excessive_progressbar);
        excessive_textview = (TextView) findViewById(R.id.excessive_textview);
        mDbHelper = MyDbHelper.getHelper(context);
        // One writable database is opened here and used later from the worker thread by
        // saveNameToDb.
        db = mDbHelper.getWritableDatabase();

        // Any stored processid other than 4 is used directly as the type, with 2 as the default.
        // For 4, the "process" value is mapped: 0→1, 6→3, below 6→2, 7–11→0, 13–17→6, and anything
        // else (12, 18 and up)→5. For example, process 9 gives type 0.
        if (preferences.getInt("processid", 2) != 4) {
            mapp.setProcessstype(preferences.getInt("processid", 2));
        } else {
            // map the stored "process" value to a process type
            int type = 0;
            int process = preferences.getInt("process", 3);
            if (process == 0) {
                type = 1;
            } else if (process == 6) {
                type = 3;
            } else if (process < 6) {
                type = 2;
            } else if (process > 6 && process < 12) {
                type = 0;
            } else if (process > 12 && process < 18) {
                type = 6;
            } else {
                type = 5;
            }
            mapp.setProcessstype(type);
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // When "where" is true the pictures go straight into the save path. Otherwise this
                // branch runs while path is still the save path root, so findFile searches that
                // root for free folder names.
                path = mapp.getSavePath();

                if (preferences.getBoolean("where", false)) {
                    path = mapp.getSavePath();
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    int i = 1;
                    File mfile = new File(path + "/" + getString(R.string.newdocument));
                    if (mfile.exists()) {
                        // Finds the smallest i ≥ 1 for which "name(i)" is not yet an entry. If the
                        // base name and "name(1)" both exist, i ends at 2.
                        while (true) {
                            if (findFile(getString(R.string.newdocument) + "(" + i + ")") == -1) {
                                break;
                            }
                            ++i;

                        }
                        path = path + "/" + getString(R.string.newdocument) + "(" + i + ")";
                        editor.putString("folder_path", path);
                        editor.putString("folder_name", getString(R.string.newdocument) + "(" + i +
                                ")");
                    } else {
                        path = path + "/" + getString(R.string.newdocument);
                        editor.putString("folder_path", path);
                        editor.putString("folder_name", getString(R.string.newdocument));
                    }
                    // commit writes the folder path and name synchronously before the folder
                    // itself is created.
                    editor.commit();
                    File folder = new File(path);
                    folder.mkdirs();
                }

                // The progress text shows the zero-based index j, so the first picture reads "0 of
                // n". Views are only updated through runOnUiThread because this loop runs off the
                // UI thread.
                for (int i = 0; i < mapp.getPicturepath().size(); i++) {
                    final int j = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            excessive_textview
                                    .setText(getString(R.string.processin) + " " + j + " " +
                                                    getString(R.string.of) + " " +
                                                    mapp.getPicturepath().size());
                        }
                    });
                    Bitmap source = null;
                    // If decodeStream returns null, getRightSize throws on it, the exception is
                    // caught and source stays null, so that picture is skipped with no file and no
                    // database row.
                    try {
                        FileInputStream in = new FileInputStream(new File(mapp
                                .getPicturepath().get(i)));
                        source = BitmapFactory.decodeStream(in);
                        in.close();
                        source = getRightSize(source,
                                getImageOrientation(mapp.getPicturepath().get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (source != null) {
                        // Types 0 and 5 differ only in blur size, and so do types 2 and 6. Type 1
                        // or any other value gets no filter, so the resized bitmap is saved
                        // unchanged.
                        if (mapp.getProcessstype() == 0) {
                            source = GPUImageWrapper.processFastDocument(context,
                                    GPUImageWrapper.eBlurSize.BLURSIZE_BASE, source);
                        } else if (mapp.getProcessstype() == 2) {
                            source = GPUImageWrapper.processFastAdaptiveThreshold(context,
                                    GPUImageWrapper.eBlurSize.BLURSIZE_BASE, source);
                        } else if (mapp.getProcessstype() == 3) {
                            source = GPUImageWrapper.processGrayscale(context, source);
                        } else if (mapp.getProcessstype() == 5) {
                            source = GPUImageWrapper.processFastDocument(context,
                                    GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, source);
                        } else if (mapp.getProcessstype() == 6) {
                            source = GPUImageWrapper.processFastAdaptiveThreshold(context,
                                    GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, source);
                        }
                        // The loop index is passed so save can look up the original path for the
                        // database row. The bitmap is recycled only after it has been written.
                        save(source, i);
                        source.recycle();
                    }
                }
                mapp.setUpdate(true);
                mapp.setAdd(true);

                final Intent intent = new Intent(context, Activity_EditPhoto.class);
                // The "edit" extra is set only when this run created a new document folder.
                if(!preferences.getBoolean("where", false)){
                    intent.putExtra("edit", true);
                }
                mapp.setIsShowAds_chayeads(true);
                // FLAG_ACTIVITY_CLEAR_TOP is set, then the "ExitApp" broadcast is sent and this
                // activity finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Intent intent2 = new Intent();
                intent2.setAction("ExitApp");
                sendBroadcast(intent2);
                ExcessiveActivity.this.finish();
            }
        });
        mThread.start();
    }

    /**
     * Returns 1 if any direct entry of path, file or directory, has exactly this name, and -1
     * otherwise.
     */
    private int findFile(String filename) {
        File file = new File(path);
        String[] fileNames = file.list();
        int flag = -1;
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i].equals(filename)) {
                flag = 1;
                break;
            }
        }
        return flag;
    }

    /**
     * If the image has fewer pixels than the budget, it is only rotated. Otherwise both axes are
     * scaled by sqrt(budget/pixels) so the area lands near the budget. For example, 4000x3000 =
     * 12,000,000 pixels with a budget of 4,000,000 gives a scale of about 0.577, or roughly
     * 2309x1732. Rotation is skipped when mapp.isPad() is true.
     */
    public Bitmap getRightSize(Bitmap nowBitmap, int degree) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memorysize = activityManager.getLargeMemoryClass();
        int photosize = maxperm * memorysize / 8;
        if (photosize > mapp.getPictures_max()) {
            photosize = mapp.getPictures_max();
        }

        float pixelCount = nowBitmap.getWidth() * nowBitmap.getHeight();
        if (pixelCount < photosize) {
            Matrix matrix = new Matrix();
            if (!mapp.isPad()) {
                matrix.postRotate(degree);
            }
            return Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(),
                    nowBitmap.getHeight(), matrix, true);
        } else {
            float scale = (float) Math.sqrt(photosize / pixelCount);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if (!mapp.isPad()) {
                matrix.postRotate(degree);
            }
            return Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(),
                    nowBitmap.getHeight(), matrix, true);
        }

    }

    /**
     * Only the three plain rotation tags map to 90, 180 or 270. Mirrored or transposed
     * orientations, a missing tag and unreadable files all give 0.
     */
    public int getImageOrientation(String filename) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(filename);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Compares the three characters just before ".jpg", which is the counter in save's file names.
     * The counters are zero-padded, so string order matches numeric order up to 999.
     */
    Comparator<String> comparator3 = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.substring(lhs.length() - 7, lhs.length() - 4).compareTo(
                    rhs.substring(rhs.length() - 7, rhs.length() - 4));
        }
    };

    @SuppressLint("SimpleDateFormat")
    public void save(Bitmap saveBitmap, int i) {
        if (Utils.isExistSDCard()) {
            String photo_path = path;
            File mfile = new File(photo_path);
            String[] fileNames = mfile.list();
            // The names are 14 timestamp digits, a one-digit size id and a 3-digit counter. The
            // dot is unescaped, so it matches any character before "jpg".
            String pattern = "[0-9]{18}.jpg";
            List<String> namelist = new ArrayList<String>();
            for (int j = 0; j < fileNames.length; j++) {
                if (fileNames[j].matches(pattern)) {
                    namelist.add(fileNames[j]);
                }
            }
            String newName = "";
            if (namelist.size() > 0) {
                Collections.sort(namelist, comparator3);
                // After sorting, the last name holds the highest counter (chars 15–17) and the
                // first name holds the lowest. If the highest counter is 004, nextIndex is 5 and
                // the new name ends in "005.jpg". The prefix taken from the first name keeps the
                // folder's original timestamp.
                int nextIndex = Integer.parseInt(namelist.get(namelist.size() - 1).substring(15, 18)) + 1;
                String prefix = namelist.get(0).substring(0, 14);
                if (nextIndex < 10) {
                    newName = prefix + mapp.getSizeid() + "00" + nextIndex + ".jpg";
                } else if (nextIndex < 100) {
                    newName = prefix + mapp.getSizeid() + "0" + nextIndex + ".jpg";
                } else {
                    newName = prefix + mapp.getSizeid() + nextIndex + ".jpg";
                }
            } else {
                // In a folder with no matching names, the current time (yyyyMMddHHmmss) plus the
                // size id and counter "000" starts the sequence.
                Timestamp time = new Timestamp(System.currentTimeMillis());
                String timeString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(time);
                newName = timeString + mapp.getSizeid() + "000" + ".jpg";
            }
            String newFile_path = photo_path + "/" + newName;
            File newfile = new File(newFile_path);
            // The database row is inserted before the JPEG is written, so it exists even if the
            // write below fails.
            saveNameToDb(mapp.getPicturepath().get(i), newFile_path, mapp.getProcessstype(), false);
            try {
                OutputStream outStream = new BufferedOutputStream(new FileOutputStream(newfile));
                // Quality 100 keeps the JPEG compression as light as possible.
                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // save runs on the worker thread
            showToast(getResources().getString(R.string.sdcardnotready));
        }
    }

    /**
     * Adds one PicturePath row per processed picture, with the original path, the saved file path,
     * the process type and the flag. The insert's return value is ignored.
     */
    public void saveNameToDb(String start, String end, int type, boolean flag) {
        ContentValues cv = new ContentValues();
        cv.put("startpath", start);
        cv.put("endpath", end);
        cv.put("processtype", type);
        cv.put("flag", flag);
        db.insert("PicturePath", null, cv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress bar and drops the reference to it once the activity is destroyed.
        excessive_progressbar.setVisibility(View.GONE);
        excessive_progressbar = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on this screen while the batch runs. Other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
