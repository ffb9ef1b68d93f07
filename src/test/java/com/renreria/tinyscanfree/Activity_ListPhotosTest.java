/*
 * Robolectric tests for the page grid that reorders, deletes and renames a document's pages. setUp
 * builds a document "Doc" of three JPEG pages plus a text file beside the second page, and an
 * empty sibling "Other". start() opens the grid with the same extras the document screen sends:
 * the sorted page list, root, name and path. Tests change the grid and then call save(), which
 * waits for the screen to finish and returns its result code. Only after that do they check the
 * files, names and database.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.easyinc.scanner.R;
import com.renreria.db.MyDbHelper;
import com.renreria.drawViews.DragGridView;
import com.simpelapp.entity.Photo_item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Activity_ListPhotosTest {
	private String root;
	private File doc;
	/**
	 * Bytes of each page as written, so a reorder can be checked by content.
	 */
	private byte[][] pages = new byte[3][];

	/** A document "Doc" of three pages (the second with its text) and a document "Other". */
	@Before
	public void setUp() throws Exception {
		// Clearing the static helper keeps a helper built in an earlier test from being reused
		// against this test's storage.
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory() + "/SimpleScanner/Documents/";
		doc = new File(root + "Doc");
		doc.mkdirs();
		new File(root + "Other").mkdirs();
		for (int i = 0; i < 3; i++) {
			// Widths of 10, 20 and 30 make each page's bytes distinct.
			Bitmap b = Bitmap.createBitmap(10 + 10 * i, 20, Bitmap.Config.ARGB_8888);
			FileOutputStream out = new FileOutputStream(page(doc, i));
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			pages[i] = Files.readAllBytes(page(doc, i).toPath());
		}
		// The text file shares the second page's name stem; checkedPageIsDeletedOnSave expects it
		// to go with that page.
		new File(doc, "202612151200001001.txt").createNewFile();
		RuntimeEnvironment.getApplication().getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE)
				.edit().putString("folder_path", doc.getPath()).putString("folder_name", "Doc").commit();
	}

	private static File page(File folder, int i) {
		return new File(folder, "20261215120000100" + i + ".jpg");
	}

	/** The page grid as the document screen starts it, on the document at path. */
	private Activity_ListPhotos start(String path, String name) {
		// Sorting the listing makes list order match page index, and only .jpg names become pages.
		String[] names = new File(path).list();
		Arrays.sort(names);
		ArrayList<Photo_item> list = new ArrayList<Photo_item>();
		for (String n : names) {
			if (n.endsWith(".jpg")) {
				list.add(new Photo_item(path + "/" + n));
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ListPhotos.class)
				.putExtra("mlist", list).putExtra("folder_root_path", root)
				.putExtra("folder_name", name).putExtra("photo_path", path);
		// visible() attaches the window so the grid's cells are laid out and can receive touches.
		Activity_ListPhotos a = Robolectric.buildActivity(Activity_ListPhotos.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Types the name, taps Save and waits for the screen to close; returns its result. */
	private int save(Activity_ListPhotos a, String name) throws Exception {
		((EditText) a.findViewById(R.id.photolist_num)).setText(name);
		a.findViewById(R.id.photolist_save).performClick();
		// Save finishes off the main thread, so the loop sleeps and idles up to 500 times (about
		// ten seconds) until the screen is finishing.
		for (int i = 0; i < 500 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		// Result code 1 means the document was kept and 2 that every page was deleted, as the
		// tests below check.
		return shadowOf(a).getResultCode();
	}

	private DragGridView grid(Activity_ListPhotos a) {
		return (DragGridView) a.findViewById(R.id.drag_grid);
	}

	private void touch(DragGridView grid, int action, int cell) {
		View v = grid.getChildAt(cell);
		// The event lands at the centre of the given cell, in grid coordinates.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				(v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void checkedPageIsDeletedOnSave() throws Exception {
		Activity_ListPhotos a = start(doc.getPath(), "Doc");
		View delete = a.findViewById(R.id.photolist_delete);
		// Each click toggles the page's check, and delete is enabled only while some page is
		// checked: on, off, then on again.
		grid(a).getChildAt(1).performClick();
		assertTrue(delete.isEnabled());
		grid(a).getChildAt(1).performClick();
		assertFalse(delete.isEnabled());
		grid(a).getChildAt(1).performClick();
		delete.performClick();
		// Delete removes the page from the adapter at once, but the files go only on save.
		assertEquals(2, grid(a).getAdapter().getCount());
		assertFalse(delete.isEnabled());

		assertEquals(1, save(a, "Doc"));
		assertFalse(page(doc, 1).exists());
		assertFalse(new File(doc, "202612151200001001.txt").exists());
		assertTrue(page(doc, 0).exists() && page(doc, 2).exists());
	}

	@Test
	public void draggingThirdPageFirstRenamesFilesInNewOrder() throws Exception {
		Activity_ListPhotos a = start(doc.getPath(), "Doc");
		DragGridView grid = grid(a);
		touch(grid, MotionEvent.ACTION_DOWN, 2);
		// Idling past the long-press timeout turns the held touch into a drag before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(grid, MotionEvent.ACTION_MOVE, 0);
		touch(grid, MotionEvent.ACTION_UP, 0);

		assertEquals(1, save(a, "Doc"));
		// After dragging the third page first, the first name holds the third picture, and the
		// others shift down one.
		assertArrayEquals(pages[2], Files.readAllBytes(page(doc, 0).toPath()));
		assertArrayEquals(pages[0], Files.readAllBytes(page(doc, 1).toPath()));
		assertArrayEquals(pages[1], Files.readAllBytes(page(doc, 2).toPath()));
	}

	@Test
	public void renameRules() throws Exception {
		// characters a folder name cannot hold: the folder gets a made name, NameMaps the typed one
		save(start(doc.getPath(), "Doc"), "a:b");
		String[] mapped = new File(root).list((dir, n) -> n.startsWith("a-b-"));
		assertEquals(1, mapped.length);
		assertFalse(doc.exists());
		Cursor c = MyDbHelper.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT showname FROM NameMaps WHERE realname = ?", new String[] { mapped[0] });
		assertTrue(c.moveToFirst());
		assertEquals("a:b", c.getString(0));
		c.close();
		assertEquals("a:b", RuntimeEnvironment.getApplication().getSharedPreferences("SimpleScannerPro",
				Context.MODE_PRIVATE).getString("folder_name", null));
		// The renamed document is reopened under its real folder name and its shown name.
		Activity_ListPhotos a = start(root + mapped[0], "a:b");

		// a free name renames the folder
		save(a, "New");
		// Save with a free name moves the folder and every page into it.
		assertTrue(page(new File(root + "New"), 2).exists());

		// a taken or empty name is refused, and the screen stays open for another
		a = start(root + "New", "New");
		EditText name = (EditText) a.findViewById(R.id.photolist_num);
		name.setText("Other");
		a.findViewById(R.id.photolist_save).performClick();
		// "Other" already exists as a sibling folder, so save shows a toast instead of closing.
		assertEquals(a.getString(R.string.filealreadyexists), ShadowToast.getTextOfLatestToast());
		// A blank name counts as empty and is refused the same way.
		name.setText(" ");
		a.findViewById(R.id.photolist_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.filemamecouldbeempty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(new File(root + "New").exists());
	}

	@Test
	public void gridShowsEveryPageWhenNoAdFills() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE)
				.edit().putInt("times", 2).commit();
		Activity_ListPhotos a = start(doc.getPath(), "Doc");
		assertEquals(View.GONE, a.findViewById(R.id.photolist_relativelayout_ads).getVisibility());
		assertEquals(3, grid(a).getChildCount());
		View delete = a.findViewById(R.id.photolist_delete_layout);
		// The delete bar's bottom equals its parent's height, so it sits at the bottom edge with
		// no gap left by the ad.
		assertEquals(((View) delete.getParent()).getHeight(), delete.getBottom());
	}

	@Test
	public void deletingEveryPageRemovesDocument() throws Exception {
		Activity_ListPhotos a = start(doc.getPath(), "Doc");
		for (int i = 0; i < 3; i++) {
			grid(a).getChildAt(i).performClick();
		}
		a.findViewById(R.id.photolist_delete).performClick();
		// Deleting every page returns result 2 and removes the folder itself.
		assertEquals(2, save(a, "Doc"));
		assertFalse(doc.exists());
	}
}
