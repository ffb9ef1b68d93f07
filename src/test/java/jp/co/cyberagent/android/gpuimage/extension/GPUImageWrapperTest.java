/*
 * Robolectric tests of GPUImageWrapper's static helpers: one filters a blank JPEG saved to
 * shadowed external storage and checks the size returned, and expects null for a file that doesn't
 * exist; the other checks the loading dialog's rotation.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.R;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPUImageWrapperTest {

	@Test
	public void filtersThePictureAtAFileUri() throws Exception {
		// Storage is reported as mounted before anything is written under
		// getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File file = new File(Environment.getExternalStorageDirectory(), "page.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(2100, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// decoded at half size: half the width is still 1024 or more
		Bitmap page = GPUImageWrapper.processFastDocument(activity, eBlurSize.BLURSIZE_BASE, Uri.fromFile(file));
		// 2100 / 2 = 1050 and 90 / 2 = 45, so both sides are expected halved.
		assertEquals(1050, page.getWidth());
		assertEquals(45, page.getHeight());
		// none.jpg is never written, so this Uri names no file and null is expected.
		assertNull(GPUImageWrapper.processFastAdaptiveThreshold(activity, eBlurSize.BLURSIZE_BASE,
				Uri.fromFile(new File(file.getParent(), "none.jpg"))));
	}

	@Test
	public void loadingDialogShowsItsTurnedView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = GPUImageWrapper.createLoadingDialog(activity, 90);
		dialog.show();
		assertTrue(dialog.isShowing());
		// The 90 passed to createLoadingDialog must come back unchanged as dialog_view's rotation
		// once shown.
		assertEquals(90f, dialog.findViewById(R.id.dialog_view).getRotation(), 0f);
	}
}
