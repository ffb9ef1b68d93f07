/*
 * Robolectric tests for the launcher's grid of folders and documents under
 * SimpleScanner/Documents. writeDocument builds folders of JPEG pages on mounted storage, and
 * start() opens the launcher and keeps its grid. shown() reads each cell's name into one string,
 * so each test compares the whole grid in a single assertion. The tests open a folder and go back,
 * open a document, and move selected documents into a folder and out again through the move
 * dialog, which moveTo() drives.
 */
package com.renreria.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.easyinc.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {
	private File root;
	private Activity_Main activity;
	private GridView grid;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "SimpleScanner/Documents");
	}

	/**
	 * Page names share one prefix plus the index, so pages sort in the order written; documents of
	 * up to ten pages keep that pattern.
	 */
	static void writeDocument(File document, int pages) throws Exception {
		document.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < pages; i++) {
			FileOutputStream out = new FileOutputStream(new File(document, "20261215120000100" + i + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	private void start() {
		activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		grid = activity.findViewById(R.id.main_grid);
	}

	/** The shown names of the grid's cells. */
	private String shown() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh cell just to read its shown name.
			TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.griditem3_folder);
			names.append(name.getText()).append(';');
		}
		return names.toString();
	}

	private void back() {
		// Back is sent to onKeyDown directly, which is how the grid leaves an opened folder.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void listsOpensFolderAndDocument() throws Exception {
		writeDocument(new File(root, "Receipts/Inner"), 1);
		writeDocument(new File(root, "Alpha"), 2);
		writeDocument(new File(root, "Beta"), 1);
		start();
		// Receipts holds only the folder Inner, and it is listed before the documents Alpha and
		// Beta.
		assertEquals("Receipts;Alpha;Beta;", shown());
		// The first launch raises the "times" count in preferences from 0 to 1.
		assertEquals(1, activity.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE).getInt("times", 0));

		shadowOf(grid).performItemClick(0);
		assertEquals("Inner;", shown());
		back();
		assertEquals("Receipts;Alpha;Beta;", shown());

		// Clicking a document starts the edit screen and stores that document's folder path for
		// it.
		shadowOf(grid).performItemClick(1);
		assertEquals(Activity_EditPhoto.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(new File(root, "Alpha").getPath(), activity.getSharedPreferences("SimpleScannerPro",
				Context.MODE_PRIVATE).getString("folder_path", null));
	}

	/**
	 * moveTo opens the move dialog for the current selection, checks that its last row's text
	 * starts right of the second image, and then picks the given row.
	 */
	private void moveTo(int row) {
		activity.findViewById(R.id.main_move).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		View last = dialog.getListView().getChildAt(dialog.getListView().getChildCount() - 1);
		assertTrue(last.findViewById(R.id.group_item2_text).getLeft() >= last.findViewById(R.id.group_item2_image2).getRight());
		shadowOf(dialog.getListView()).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void movesDocumentsIntoAFolderAndOut() throws Exception {
		new File(root, "Folder").mkdirs();
		writeDocument(new File(root, "A"), 1);
		writeDocument(new File(root, "B"), 1);
		writeDocument(new File(root, "C"), 1);
		start();
		activity.findViewById(R.id.main_move).performClick();
		// With nothing selected, move shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// A long press on A starts selection and a click adds B; row 0 of the dialog is Folder
		// here, so both move into it and its count shows 2.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		shadowOf(grid).performItemClick(2);
		moveTo(0);
		assertEquals("Folder;C;", shown());
		TextView count = grid.getAdapter().getView(0, null, grid).findViewById(R.id.griditem3_folder_textcount);
		assertEquals("2", count.getText().toString());

		// Inside Folder, A is selected and moved to row 0, which sends it back to the top level:
		// Folder keeps B, and the top level lists Folder, A, C.
		shadowOf(grid).performItemClick(0);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		moveTo(0);
		assertEquals("B;", shown());
		back();
		assertEquals("Folder;A;C;", shown());
		assertTrue(new File(root, "A/202612151200001000.jpg").exists());
	}
}
