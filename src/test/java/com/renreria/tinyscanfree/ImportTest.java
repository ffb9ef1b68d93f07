/*
 * Robolectric tests for pictures picked from the launcher. pick() launches Activity_Main, taps
 * Import or Crop, hands back the picked URIs as ClipData, and builds whichever screen the launcher
 * then starts. Import processes every picture into a new document on its own; the crop screen
 * shows one picture at a time for its corners to be saved. Both screens work off the main thread,
 * so waitFor alternates sleeping and idling the looper until a condition holds. Each test then
 * checks the document folder, its page names and the next started screen.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.easyinc.scanner.R;
import com.google.android.gms.ads.AdView;
import com.renreria.db.MyDbHelper;
import com.renreria.views.CropImageView3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** Pictures imported from the launcher: processed all at once (Import) or cropped one by one (Crop). */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	private File root;

	@Before
	public void setUp() {
		// Clearing the static helper keeps a helper from an earlier test from being reused against
		// this test's storage.
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "SimpleScanner/Documents");
	}

	private Uri picture(String name) throws Exception {
		return picture(name, 400, 600);
	}

	/** A light page with its corners at 15%/85% of a dark picture. */
	private Uri picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.DKGRAY);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// For 400x600 the white page spans (60, 90) to (340, 510), leaving a dark margin for
		// corner detection to find.
		canvas.drawRect(width * 0.15f, height * 0.15f, width * 0.85f, height * 0.85f, paint);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Starts the launcher `times` times, picks the pictures through the button and starts the next screen. */
	private <T extends Activity> T pick(int times, int button, Class<T> screen, Uri... uris) {
		Activity_Main main = null;
		// Each launch raises the "times" count, so times controls which ad branch the later
		// screens take; only the last launcher is used.
		for (int i = 0; i < times; i++) {
			main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		}
		main.findViewById(button).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		Intent data = new Intent();
		// The first URI creates the ClipData and the rest are added as items, so any number of
		// pictures are handed back in order.
		ClipData clip = ClipData.newRawUri(null, uris[0]);
		for (int i = 1; i < uris.length; i++) {
			clip.addItem(new ClipData.Item(uris[i]));
		}
		data.setClipData(clip);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms sleep and 250 ms of looper time, after which the condition
		// must hold.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertTrue(done.getAsBoolean());
	}

	private String[] pages(File document) {
		String[] names = document.list();
		Arrays.sort(names);
		for (String name : names) {
			// Every page name must be fourteen digits, then "100", then 0 to 2.
			assertTrue(name, name.matches("[0-9]{14}100[0-2]\\.jpg"));
		}
		return names;
	}

	@Test
	public void importProcessesEveryPictureIntoANewDocument() throws Exception {
		// An empty text file among the pictures is expected to be skipped, so two pictures give
		// two pages.
		File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		new FileOutputStream(text).close();
		ExcessiveActivity activity = pick(1, R.id.main_import, ExcessiveActivity.class,
				picture("a.jpg"), Uri.fromFile(text), picture("b.jpg"));
		waitFor(activity::isFinishing);

		assertEquals(2, pages(new File(root, "New document")).length);
		// One PicturePath row is expected per saved page.
		assertEquals(2, android.database.DatabaseUtils.queryNumEntries(
				MyDbHelper.getHelper(activity).getReadableDatabase(), "PicturePath"));
		assertEquals(Activity_EditPhoto.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cropFindsCornersAndSavesEachPage() throws Exception {
		// "New document" already exists, so the new document is expected as "New document(1)".
		new File(root, "New document").mkdirs();
		final Activity_MoreProcess activity = pick(2, R.id.main_crop, Activity_MoreProcess.class,
				picture("a.jpg"), picture("b.jpg"));
		ViewGroup ads = activity.findViewById(R.id.morecrop_relativelayout_ads);
		// With "times" at 2 an AdView is placed in the ad layout; no ad fills under the test, so
		// the layout ends up gone.
		assertTrue(ads.getChildAt(0) instanceof AdView);
		final ViewGroup layout = activity.findViewById(R.id.detect_image_layout);
		waitFor(() -> layout.getChildCount() > 0);
		assertEquals(View.GONE, ads.getVisibility());

		CropImageView3 crop = (CropImageView3) layout.getChildAt(0);
		int[] found = crop.getPoint();
		// Corner points come as x, y pairs for top-left, top-right, bottom-right and bottom-left,
		// and detection must find a top-left inside the picture.
		assertTrue(Arrays.toString(found), found[0] > 0 && found[1] > 0);
		activity.findViewById(R.id.detect_full).performClick();
		int[] full = crop.getPoint();
		// Full puts the corners at the picture's edges, so top-left x and y, top-right y and
		// bottom-left x are all 0.
		assertEquals(0, full[0] + full[1] + full[3] + full[6]);
		activity.findViewById(R.id.detect_full).performClick();
		// A second tap on Full restores the detected corners.
		assertArrayEquals(found, crop.getPoint());

		activity.findViewById(R.id.detect_save).performClick();
		// The first save is done once a new crop view replaces the old one.
		waitFor(() -> layout.getChildCount() > 0 && layout.getChildAt(0) != crop);
		activity.findViewById(R.id.detect_save).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(Activity_EditPhoto.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, pages(new File(root, "New document(1)")).length);
	}

	@Test
	public void eachQueuedPageIsCutWithItsOwnCorners() throws Exception {
		// the second picture fits the screen unscaled, the others do not
		final Activity_MoreProcess activity = pick(1, R.id.main_crop, Activity_MoreProcess.class,
				picture("a.jpg"), picture("b.jpg", 200, 300), picture("c.jpg"));
		final ViewGroup layout = activity.findViewById(R.id.detect_image_layout);
		SQLiteDatabase db = MyDbHelper.getHelper(activity).getWritableDatabase();
		// The open transaction blocks the worker's write, so all three saves queue up before any
		// page is cut.
		db.beginTransaction(); // holds the worker at the first page's row until all three are queued
		View shown = null;
		for (int page = 0; page < 3; page++) {
			final View previous = shown;
			waitFor(() -> layout.getChildCount() > 0 && layout.getChildAt(0) != previous);
			shown = layout.getChildAt(0);
			if (page == 1) {
				// Only the second picture is saved with Full corners.
				activity.findViewById(R.id.detect_full).performClick();
			}
			activity.findViewById(R.id.detect_save).performClick();
		}
		db.endTransaction();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		// the second page is its whole picture: the dark margin reaches the far corner
		File document = new File(root, "New document");
		Bitmap second = BitmapFactory.decodeFile(new File(document, pages(document)[1]).getPath());
		assertEquals(200, second.getWidth());
		// The 200x300 second page keeps its full size, and its bottom-right pixel must pass this
		// brightness check, which shows it was cut with its own full corners and not another
		// page's.
		assertTrue(Color.red(second.getPixel(199, 299)) > 34);
	}

	@Test
	public void withoutStorageBothScreensSaySoAndSaveNoPage() throws Exception {
		// Unmounted storage must make both screens show the not-ready toast and save no page.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ExcessiveActivity imported = pick(1, R.id.main_import, ExcessiveActivity.class, picture("a.jpg"));
		waitFor(imported::isFinishing);
		assertEquals(imported.getString(R.string.sdcardnotready), ShadowToast.getTextOfLatestToast());
		// The folder is still created, but it stays empty.
		assertEquals(0, new File(root, "New document").list().length);
		shadowOf(imported).clearNextStartedActivities();

		// Toasts are reset so the next assertion reads the crop screen's toast and not the import
		// screen's.
		ShadowToast.reset();
		final Activity_MoreProcess cropped = pick(1, R.id.main_crop, Activity_MoreProcess.class, picture("a.jpg"));
		final ViewGroup layout = cropped.findViewById(R.id.detect_image_layout);
		waitFor(() -> layout.getChildCount() > 0);
		cropped.findViewById(R.id.detect_save).performClick();
		waitFor(() -> shadowOf(cropped).peekNextStartedActivity() != null);
		assertEquals(cropped.getString(R.string.sdcardnotready), ShadowToast.getTextOfLatestToast());
		// The import run left "New document", so the crop run uses "New document(1)", which must
		// also stay empty.
		assertEquals(0, new File(root, "New document(1)").list().length);
	}

	@Test
	public void cropScreenWithNoPicturesCloses() {
		// Built with no intent, the crop screen has no pictures and finishes during create.
		ActivityController<Activity_MoreProcess> screen = Robolectric.buildActivity(Activity_MoreProcess.class).create();
		assertTrue(screen.get().isFinishing());
		screen.destroy();
	}

	@Test
	public void backOnTheCropScreenDiscardsTheNewDocument() throws Exception {
		Activity_MoreProcess activity = pick(1, R.id.main_crop, Activity_MoreProcess.class, picture("a.jpg"));
		// With "times" at 1 no ad view is added.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.morecrop_relativelayout_ads)).getChildCount());
		assertTrue(new File(root, "New document").exists());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button of the back dialog deletes the new document and closes the screen.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(root, "New document").exists());
		assertTrue(activity.isFinishing());
	}
}
