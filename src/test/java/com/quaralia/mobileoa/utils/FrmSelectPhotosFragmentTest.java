/*
 * Drives the photo picker fragment inside the case-content activity through Robolectric, from taps
 * on grid cells and action-sheet entries to the camera, album and preview screens those taps open.
 * The static list SelectPhotosAction.tempSelectBitmap is the state these screens share: openPicker
 * empties it before each test, and tests fill it through the UI or add to it directly. The grid's
 * adapter count is read after backToPicker, since the picker is asserted to reflect the shared
 * list once it resumes. After each test the image loader is stopped and its pool threads are
 * waited on, so late callbacks cannot reach the next test.
 */
package com.quaralia.mobileoa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.frame.core.app.AppUtil;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.component.PhotoView;
import com.selectphotos.model.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Photo selection as the showcase's photo row hosts it (limit 4): camera, album, preview. */
@RunWith(RobolectricTestRunner.class)
public class FrmSelectPhotosFragmentTest {

	/**
	 * Kept so backToPicker can pause and resume this same activity instance.
	 */
	private ActivityController<FrmCaseContentActivity> host;
	/**
	 * Its adapter count is the selected photos plus one add cell while below the limit: 1 when
	 * empty, 2 with one photo, 4 at the limit of 4.
	 */
	private GridView grid;

	@Before
	public void openPicker() {
		// The selection is static and outlives activities, so without this photos from an earlier
		// test would appear and the first count of 1 would fail.
		SelectPhotosAction.clearCach();
		// setup runs create, start and resume; the fragment extra names the class the host shows
		// in frm_case_content_frg.
		host = Robolectric.buildActivity(FrmCaseContentActivity.class, new Intent()
				.putExtra("viewtitle", "多图片选择以及预览")
				.putExtra("fragment", "com.quaralia.frame.smp.SMPSelectPhotosFragment")).setup();
		grid = ((FrmSelectPhotosFragment) host.get().getFragmentManager()
				.findFragmentById(R.id.frm_case_content_frg)).noScrollgridview;
	}

	/**
	 * Image loads still running would report into the next test, after this test's files are gone:
	 * the loader stops, and what its threads post before they end is dropped with this test's looper.
	 */
	@After
	public void finishImageLoads() throws InterruptedException {
		ImageLoader.getInstance().stop();
		// Polls every 20 ms, with the sleep in the update clause, for at most 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			boolean loading = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Threads named with the uil-pool- prefix count as busy; those with the
				// uil-pool-d- prefix are left out of the check.
				loading |= t.getName().startsWith("uil-pool-") && !t.getName().startsWith("uil-pool-d-");
			}
			if (!loading) return;
		}
		// Reached only when busy pool threads outlast the 15 seconds.
		throw new AssertionError("image loads still running");
	}

	private void tapCell(int position) {
		// No child view is passed; the position doubles as the item id.
		grid.performItemClick(null, position, position);
	}

	/** Taps the index-th entry of the action sheet on screen, as it shows them. */
	private void chooseInSheet(int index) {
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Index is counted over the texts the sheet shows, so index 0 is its first visible entry.
		String text = TestSupport.visibleTexts(sheet).get(index);
		ArrayList<View> views = new ArrayList<View>();
		// findViewsWithText matches case-insensitive substrings, so the loop below clicks only a
		// view whose text is exactly equal.
		sheet.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : views) if (text.equals(((TextView) v).getText().toString())) { v.performClick(); break; }
	}

	/** The picker comes back to the front. */
	private void backToPicker() {
		host.pause().resume();
	}

	private static File photo(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// Copies a bundled JPEG so the image loader has a real image to decode; mkdirs above makes
		// sure the parent folder exists first.
		Files.write(f.toPath(), Files.readAllBytes(Paths.get("src/main/assets/reply-heads.jpg")));
		return f;
	}

	@Test
	public void cameraPhotoJoinsTheGridAndShowsInPreview() throws Exception {
		assertEquals("only the add cell", 1, grid.getAdapter().getCount());
		tapCell(0);
		// Entry 0 is the one that starts an image-capture activity, as the next assertion checks.
		chooseInSheet(0);
		ShadowActivity.IntentForResult camera = shadowOf(host.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a photo at the output path the capture intent asked for, as a camera would,
		// before the result arrives.
		photo(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The result carries no data intent, so the picker has to find the photo by the output
		// path alone.
		shadowOf(host.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		backToPicker();
		// One photo plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		tapCell(0);
		Intent preview = TestSupport.nextStarted();
		// Tapping cell 0 opens the preview at index 0.
		assertEquals(0, preview.getIntExtra("ID", -1));
		Activity gallery = TestSupport.launch(preview);
		final PhotoView page = (PhotoView) ((ViewGroup) gallery.findViewById(R.id.gallery01)).getChildAt(0);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Stops waiting when the page is tagged 1 or any toast shows, so a load error ends
				// the wait early and the next assertion tells the two cases apart.
				return Integer.valueOf(1).equals(page.getTag()) || ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("the photo file loaded, no error", 1, page.getTag());
	}

	@Test
	public void albumChecksPhotosUpToTheMaximumAndDone() throws Exception {
		// A fake images table with just the columns the album is given.
		MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
		String dir = AppUtil.getStoragePath() + "/DCIM/Camera/";
		// Five real files in bucket b1 and one in bucket b2.
		for (int i = 1; i <= 5; i++) {
			rows.addRow(new Object[] { i, photo(dir + i + ".jpg").getPath(), "b1", "Camera" });
		}
		rows.addRow(new Object[] { 6, photo(AppUtil.getStoragePath() + "/Download/d.jpg").getPath(), "b2", "Download" });
		// Row 7 names a file that is never written; the Camera folder's count text below still
		// carries 5, so this row is not counted.
		rows.addRow(new Object[] { 7, dir + "deleted.jpg", "b1", "Camera" });
		// Queries to the media authority now reach MediaImages instead of a real store.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaImages(rows));
		// Granted so the album reads the fake store.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");

		tapCell(0);
		chooseInSheet(1);
		Activity album = TestSupport.launch(TestSupport.nextStarted());
		final ListView folders = (ListView) album.findViewById(R.id.frm_photo_album_list);
		// The folder list fills asynchronously; wait until both buckets are listed.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return folders.getAdapter().getCount() == 2;
			}
		});
		assertTrue(TestSupport.visibleTexts(folders).containsAll(Arrays.asList("Camera", "5张", "Download", "1张")));
		folders.performItemClick(null, 0, 0);
		Intent open = TestSupport.nextStarted();
		assertEquals("Camera", open.getStringExtra("folderName"));
		Activity all = TestSupport.launch(open);
		GridView photos = (GridView) all.findViewById(R.id.showallphoto_myGrid);
		Button ok = (Button) all.findViewById(R.id.showallphoto_ok_button);
		assertEquals(5, photos.getAdapter().getCount());
		// Checks four photos, the limit this picker was opened with.
		for (int i = 0; i < 4; i++) {
			photos.getChildAt(i).findViewById(R.id.toggle_button).performClick();
		}
		assertEquals("完成(4/4)", ok.getText().toString());
		ToggleButton fifth = (ToggleButton) photos.getChildAt(4)
				.findViewById(R.id.toggle_button);
		// A fifth check is refused: a toast, the toggle stays unchecked and the selection stays at
		// 4.
		fifth.performClick();
		assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
		assertFalse(fifth.isChecked());
		assertEquals(4, SelectPhotosAction.tempSelectBitmap.size());

		all.findViewById(R.id.showallphoto_preview).performClick();
		assertEquals(FrmGalleryPreviewActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		// Runs work the preview click posted before pressing the done button.
		shadowOf(Looper.getMainLooper()).idle();
		// Done finishes the photo grid and the folder list alike.
		ok.performClick();
		assertTrue(all.isFinishing() && album.isFinishing());
		backToPicker();
		// At the limit the add cell is dropped, so the count is 4, not 5.
		assertEquals("at the maximum the add cell is gone", 4, grid.getAdapter().getCount());
	}

	@Test
	public void deletingInPreviewUpdatesTheGrid() throws Exception {
		// Seeds the shared selection directly with three real files, bypassing the camera and
		// album.
		for (int i = 0; i < 3; i++) {
			ImageItem item = new ImageItem();
			item.imagePath = photo(AppUtil.getStoragePath() + "/cache/p" + i + ".jpg").getPath();
			item.type = 1;
			SelectPhotosAction.tempSelectBitmap.add(item);
		}
		backToPicker();
		// Three photos plus the add cell.
		assertEquals(4, grid.getAdapter().getCount());
		tapCell(1);
		Activity gallery = TestSupport.launch(TestSupport.nextStarted());
		TextView count = (TextView) gallery.findViewById(R.id.tv_count);
		// The counter reads position plus one over the total: cell 1 of 3 shows 2/3.
		assertEquals("2/3", count.getText().toString());
		View operation = gallery.findViewById(R.id.ib_operation);
		operation.performClick();
		// Entry 0 deletes the photo on screen: p1 goes, the list becomes p0, p2, index 1 now shows
		// p2 and the counter reads 2/2.
		chooseInSheet(0);
		assertEquals(2, SelectPhotosAction.tempSelectBitmap.size());
		assertTrue(SelectPhotosAction.tempSelectBitmap.get(1).imagePath.endsWith("p2.jpg"));
		assertEquals("2/2", count.getText().toString());
		operation.performClick();
		// Entry 1 closes the gallery.
		chooseInSheet(1);
		assertTrue(gallery.isFinishing());
		backToPicker();
		// Two photos plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** The device's media store: its image rows (the thumbnail table is empty). */
	private static class MediaImages extends ContentProvider {
		private final MatrixCursor images;

		MediaImages(MatrixCursor images) {
			this.images = images;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The same cursor is returned for the external images URI; any other URI, thumbnails
			// included, gets null.
			return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : null;
		}

		@Override
		public String getType(Uri uri) {
			// The album only reads, so type lookups and writes do nothing here.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
