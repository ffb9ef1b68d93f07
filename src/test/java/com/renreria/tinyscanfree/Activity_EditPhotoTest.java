/*
 * Robolectric tests for the page editing screen. setUp writes three JPEG pages into a document
 * folder on mounted external storage, keeps their bytes, and stores the folder path and name in
 * the "SimpleScannerPro" preferences, where the screen reads them. Each test opens the screen
 * through start(), then drives the page list, pager, buttons or confirm dialog. It checks the
 * files on disk, the pager and the application's current path. A test that deletes or drags pages
 * must idle the main looper afterwards, because the screen's updates arrive as posted work.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easyinc.scanner.R;
import com.renreria.adpter.MyViewPager;
import com.renreria.adsUtils.AdsUtils;
import com.simpelapp.entity.Photo_item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Activity_EditPhotoTest {
	private File doc;
	/**
	 * Full page paths share one prefix and differ only in their last digit, so sorted name order
	 * matches indexes 0, 1, 2.
	 */
	private String[] pages = new String[3];
	private byte[][] bytes = new byte[3][];
	private MyApplication mapp;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		doc = new File(Environment.getExternalStorageDirectory(), "SimpleScanner/Documents/Doc");
		doc.mkdirs();
		for (int i = 0; i < 3; i++) {
			pages[i] = doc + "/202401011200001" + "00" + i + ".jpg";
			// Widths of 40, 50 and 60 give each page different JPEG bytes, so the drag test can
			// tell from the bytes which picture ended up under which name.
			Bitmap b = Bitmap.createBitmap(40 + 10 * i, 30, Bitmap.Config.ARGB_8888);
			FileOutputStream out = new FileOutputStream(pages[i]);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Bytes are read back from disk after compression, so the drag test compares against
			// exactly what the screen will find.
			bytes[i] = Files.readAllBytes(new File(pages[i]).toPath());
		}
		mapp = (MyApplication) RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the folder path and name are stored before any test
		// builds the activity.
		mapp.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE).edit()
				.putString("folder_path", doc.getPath()).putString("folder_name", "Doc").commit();
	}

	private Activity_EditPhoto start() {
		// setup() runs the activity through create, start and resume; the idle that follows runs
		// work the screen posted to the main looper, so the views hold all three pages before a
		// test looks at them.
		Activity_EditPhoto a = Robolectric.buildActivity(Activity_EditPhoto.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private MyViewPager pager(Activity_EditPhoto a) {
		return (MyViewPager) a.findViewById(R.id.editphoto_viewpager);
	}

	private ListView list(Activity_EditPhoto a) {
		return (ListView) a.findViewById(R.id.editphoto_list);
	}

	@Test
	public void showsPagesAndTheTappedPage() {
		Activity_EditPhoto a = start();
		assertEquals(3, pager(a).getAdapter().getCount());
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals(pages[0], mapp.getCurrentPath());
		// All three rows fit on screen, so child index 2 is list position 2.
		list(a).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager(a).getCurrentItem());
		assertEquals(pages[2], mapp.getCurrentPath());
		// the pager's zoom view is the shown page's
		View image = ReflectionHelpers.getField(pager(a), "image");
		assertEquals(pages[2], ((Photo_item) ((View) image.getParent()).getTag()).getPath());
	}

	@Test
	public void cropAddsPagesToThisDocument() {
		Activity_EditPhoto a = start();
		View crop = a.findViewById(R.id.editphoto_crop);
		// The crop button must be laid out with a positive width and its right edge inside its
		// parent, so it is not pushed off screen.
		assertTrue(crop.getWidth() > 0 && crop.getRight() <= ((View) crop.getParent()).getWidth());
		crop.performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		// Tapping crop is expected to set the "where" flag and point the save path at this
		// document's folder before the picker opens.
		assertTrue(mapp.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE).getBoolean("where", false));
		assertEquals(doc.getPath(), mapp.getSavePath());
	}

	@Test
	public void deletesAPageAfterTheConfirm() {
		Activity_EditPhoto a = start();
		// Page 1 is made current first, so the test deletes the page being shown.
		list(a).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list(a).getChildAt(1).findViewById(R.id.photo_item_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(pages[0]).exists());
		assertFalse(new File(pages[1]).exists());
		assertTrue(new File(pages[2]).exists());
		assertEquals(2, pager(a).getAdapter().getCount());
		// With page 1 of three deleted, the pager stays at index 1, which now holds the former
		// page 2, as getReshowPath(1) gives.
		assertEquals(1, pager(a).getCurrentItem());
		assertEquals(pages[2], mapp.getCurrentPath());
	}

	@Test
	public void deletingTheOnlyPageRemovesTheDocument() {
		// Only page 0 remains, so deleting it leaves the document empty.
		new File(pages[1]).delete();
		new File(pages[2]).delete();
		Activity_EditPhoto a = start();
		list(a).getChildAt(0).findViewById(R.id.photo_item_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(doc.exists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void reshowsTheNextPageOrThePreviousForTheLast() {
		Activity_EditPhoto a = start();
		// getReshowPath returns the next page, or the previous one for the last page: index 2 of
		// three gives pages[1].
		assertEquals(pages[1], a.getReshowPath(0));
		assertEquals(pages[2], a.getReshowPath(1));
		assertEquals(pages[1], a.getReshowPath(2));
	}

	@Test
	public void draggingTheFirstPageBelowTheSecondRenamesTheFiles() throws Exception {
		Activity_EditPhoto a = start();
		ListView l = list(a);
		View row = l.getChildAt(0);
		View move = row.findViewById(R.id.photo_item_move);
		// The touch point is the centre of row 0's move handle, in list coordinates: the row's
		// offset plus the handle's offset plus half its size.
		float x = row.getLeft() + move.getLeft() + move.getWidth() / 2f;
		float y = row.getTop() + move.getTop() + move.getHeight() / 2f;
		// y2 is the middle of row 1, so the drag drops the first row onto the second.
		float y2 = l.getChildAt(1).getTop() + l.getChildAt(1).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y2, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// File names stay the same and contents follow the new order: the first name now holds the
		// second picture's bytes, and the reverse.
		assertArrayEquals(bytes[1], Files.readAllBytes(new File(pages[0]).toPath()));
		assertArrayEquals(bytes[0], Files.readAllBytes(new File(pages[1]).toPath()));
		assertArrayEquals(bytes[2], Files.readAllBytes(new File(pages[2]).toPath()));
		// The dragged page, now at index 1, stays the current page.
		assertEquals(1, pager(a).getCurrentItem());
		assertEquals(pages[1], mapp.getCurrentPath());
	}

	@Test
	public void opensThePageGridAndShowsTheRenamedDocument() {
		Activity_EditPhoto a = start();
		a.findViewById(R.id.editphoto_pages).performClick();
		Intent grid = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Activity_ListPhotos.class.getName(), grid.getComponent().getClassName());
		// The root path is the document's parent folder with a trailing separator.
		assertEquals(doc.getParent() + File.separator, grid.getStringExtra("folder_root_path"));
		assertEquals(doc.getPath(), grid.getStringExtra("photo_path"));
		// the grid renames the document and stores it
		File renamed = new File(doc.getParent(), "Renamed");
		// The test stands in for the grid: it renames the folder and stores the new path and name,
		// as the grid would before returning.
		assertTrue(doc.renameTo(renamed));
		mapp.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE).edit()
				.putString("folder_path", renamed.getPath()).putString("folder_name", "Renamed").commit();
		// Result code 1 is the one the grid's save returns when the document is kept, as
		// Activity_ListPhotosTest's save checks show.
		shadowOf(a).receiveResult(grid, 1, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Renamed", ((TextView) a.findViewById(R.id.editphoto_name)).getText().toString());
		assertEquals(3, pager(a).getAdapter().getCount());
		// The current path is rebuilt inside the renamed folder, starting from the first page.
		assertEquals(renamed + "/202401011200001000.jpg", mapp.getCurrentPath());
	}

	@Test
	public void asksForTheInterstitialOnceAfterProcessing() {
		// A "times" count of 2 and the ads flag both set are the conditions under which the screen
		// is expected to request an interstitial.
		mapp.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE).edit().putInt("times", 2).commit();
		mapp.setIsShowAds_chayeads(true);
		// The static interstitial is cleared so the test sees whether this start() created one.
		ReflectionHelpers.setStaticField(AdsUtils.class, "interstitial", null);
		start();
		assertNotNull(ReflectionHelpers.getStaticField(AdsUtils.class, "interstitial"));
		// The flag is cleared by the first start, so the second start must leave the interstitial
		// null.
		assertFalse(mapp.isShowAds_chayeads());
		ReflectionHelpers.setStaticField(AdsUtils.class, "interstitial", null);
		start();
		assertNull(ReflectionHelpers.getStaticField(AdsUtils.class, "interstitial"));
	}
}
