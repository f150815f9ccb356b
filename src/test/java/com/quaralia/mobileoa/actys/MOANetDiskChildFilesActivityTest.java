/*
 * Tests the net-disk folder screen against the stub server. setUp logs in, opens the user's root
 * folder and waits for a known file row, and each test then drives the screen through its
 * navigation-bar popup, action sheets and swipe menus, checking both the list and the server's
 * data. MediaProvider answers every gallery query with one row holding a file path, so an album
 * pick resolves to a file the test wrote. Uploads read files written under the storage path's pick
 * folder, and child screens' results are delivered by hand with receiveResult.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetdiskActivityTest.rows;
import static com.quaralia.mobileoa.actys.MOANetdiskActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.filechoose.FileChooseActivity;
import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOANetDiskChildFilesActivityTest {
	LocalServer server;
	MOANetDiskChildFilesActivity disk;
	SwipeMenuListView lv;

	/** The gallery's media store: any image address resolves to the file in path. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates reads the value the test set before
		 * registering it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		disk = open("user");
		lv = (SwipeMenuListView) disk.findViewById(R.id.lvNetDisk);
		// Waiting for a known root file ensures the first listing has loaded before any test uses
		// lv.
		waitForRow("会议纪要.txt", true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A root as MOANetdiskActivity opens it. */
	MOANetDiskChildFilesActivity open(String folderId) {
		return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOANetDiskChildFilesActivity.class)
				.putExtra("folderid", folderId));
	}

	/**
	 * Waits until the rows contain name when shown is true, or lack it when shown is false.
	 */
	void waitForRow(final String name, final boolean shown) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(lv).contains(name) == shown;
			}
		});
	}

	String nextToast() {
		// Resetting first keeps a toast left from an earlier step from being returned as this
		// step's toast.
		ShadowToast.reset();
		return TestSupport.waitForToast();
	}

	/** Taps the right button and then the pop-up's icon. */
	void popupIcon(int index) {
		disk.getNbBar().nbRight.performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResManager.getIdInt("gvIcon"));
		grid.performItemClick(null, index, index);
	}

	/** Taps the index-th entry of the action sheet on screen, as it shows them. */
	static void sheetItem(int index) {
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String text = TestSupport.visibleTexts(sheet).get(index);
		ArrayList<View> views = new ArrayList<View>();
		sheet.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : views) if (text.equals(((TextView) v).getText().toString())) { v.performClick(); return; }
	}

	/** The index-th button of the swipe menu behind the list's on-screen row at position (the row's second child). */
	static View menuButton(ListView lv, int position, int index) {
		// Turns an adapter position into a child index by adding headers and subtracting the first
		// visible position; one header, position 3 and first visible 2 give child 2.
		ViewGroup row = (ViewGroup) lv.getChildAt(lv.getHeaderViewsCount() + position - lv.getFirstVisiblePosition());
		return ((ViewGroup) row.getChildAt(1)).getChildAt(index);
	}

	/** Opens the row's swipe menu and taps a button (0 share, 1 delete). */
	static void swipeMenu(SwipeMenuListView list, String name, int button) {
		// Without a layout pass the list may have no children, and then neither openMenu nor
		// getChildAt can reach the row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		int i = rows(list).indexOf(name);
		// A name missing from the list gives index -1, and the assert fails if openMenu cannot
		// open that row.
		assertTrue(list.openMenu(i));
		menuButton(list, i, button).performClick();
	}

	JsonObject item(String name) {
		return server.data().find("disk", "Name", name);
	}

	File write(String name, String text) throws Exception {
		File f = new File(AppUtil.getStoragePath() + "/pick/" + name);
		// Parent folders are created so the first write into the pick folder succeeds.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Checks the new row, the success toast, that the server item sits under the "user" root, and
	 * that the stored attachment bytes equal the UTF-8 text.
	 */
	void assertUploaded(String name, String text) {
		waitForRow(name, true);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("user", Data.s(item(name), "ParentFolderGuid"));
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), server.data().file(Data.s(item(name), "AttachGuid")).bytes);
	}

	@Test
	public void createsAFolderAndRefusesEmptyOrOverlongNames() {
		popupIcon(0);
		Intent create = TestSupport.nextStarted();
		assertEquals("user", create.getStringExtra("parentguid"));
		final MOANetDiskCreateFolderActivity form = Robolectric.buildActivity(MOANetDiskCreateFolderActivity.class, create).setup().get();
		EditText name = (EditText) form.findViewById(R.id.etFolderName);
		int before = server.data().all("disk").size();

		// A name made only of spaces and a newline counts as empty.
		name.setText("  \n ");
		form.getNbBar().nbRightText.performClick();
		assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
		// new char[51] is all '\0' and replace turns each one into the same character, giving a
		// 51-character name that the form rejects as too long.
		name.setText(new String(new char[51]).replace('\0', '档'));
		form.getNbBar().nbRightText.performClick();
		assertEquals("文件夹名称过长", ShadowToast.getTextOfLatestToast());
		// Neither refused name reached the server, and the form is still open.
		assertEquals(before, server.data().all("disk").size());
		assertFalse(form.isFinishing());

		name.setText("项目资料");
		form.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("1", Data.s(item("项目资料"), "IsFolder"));
		// The form was built as a separate activity, so its result is passed to the disk screen by
		// hand; the list then reloads and shows the new folder.
		shadowOf(disk).receiveResult(create, Activity.RESULT_OK, null);
		waitForRow("项目资料", true);
	}

	@Test
	public void uploadsFromCameraAlbumAttachLibraryAndLocalFile() throws Exception {
		popupIcon(1);
		sheetItem(0);
		Intent camera = TestSupport.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's output extra holds the file path the screen will upload, so writing
		// bytes there gives the upload a file to read.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), "camera".getBytes(StandardCharsets.UTF_8));
		shadowOf(disk).receiveResult(camera, Activity.RESULT_OK, null);
		// A camera upload is stored under the name temp.png.
		assertUploaded("temp.png", "camera");

		MediaProvider.path = write("album.jpg", "album").getAbsolutePath();
		// Registering under the media store authority makes the content uri below resolve through
		// this provider.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		popupIcon(1);
		sheetItem(1);
		Intent pick = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The uri's id does not matter, since the provider answers every query with the same path.
		shadowOf(disk).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertUploaded("album.jpg", "album");

		popupIcon(1);
		sheetItem(2);
		assertEquals(MOAChooseAttachManagerActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		FrmDownLoadModel attach = new FrmDownLoadModel();
		attach.LocalPath = write("library.doc", "library").getAbsolutePath();
		ArrayList<FrmDownLoadModel> chosen = new ArrayList<FrmDownLoadModel>();
		chosen.add(attach);
		// Calls the attachment chooser's static callback directly with one chosen file, in place
		// of picking it on the list screen.
		MOAChooseAttachListActivity.checkFileCallBack.checkedCallBack(MOAChooseAttachListActivity.tag, chosen, null);
		assertUploaded("library.doc", "library");

		File local = write("local.txt", "local file");
		popupIcon(1);
		sheetItem(3);
		Intent choose = TestSupport.nextStarted();
		FileChooseActivity chooser = TestSupport.launch(choose);
		ListView files = (ListView) chooser.findViewById(R.id.filechoose_list);
		// from the storage list (a row's second line is its path) down to the file's folder
		String root = null;
		// Scans the chooser's storage rows until one's path plus a slash prefixes the local file's
		// path, then opens that root; the loop has no other stop, so a matching row must exist.
		for (int i = 0; root == null; i++) {
			String path = TestSupport.visibleTexts(files.getAdapter().getView(i, null, files)).get(1);
			if (local.getPath().startsWith(path + "/")) {
				root = path;
				files.performItemClick(null, i, i);
			}
		}
		// Strips the root and its slash from the parent path and taps each folder row, shown with
		// a trailing slash; root /a and parent /a/x/pick give taps on x/ and pick/.
		for (String folder : local.getParent().substring(root.length() + 1).split("/")) tap(files, folder + "/");
		tap(files, "local.txt");
		// Hands the chooser's result code and data to the disk screen as its activity result.
		shadowOf(disk).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertUploaded("local.txt", "local file");
	}

	@Test
	public void aRefusedUploadSaysSo() throws Exception {
		tap(lv, "工作文档");
		waitForRow("工作计划.docx", true);
		// the folder is deleted elsewhere while it is open here
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", "u-zhangwei");
		paras.addProperty("FileGuid", "nd-f1");
		// Deleting the open folder on the server leaves the next upload aimed at a parent that no
		// longer exists.
		server.call("NetHardDisk_Delete_V6", paras);
		popupIcon(1);
		sheetItem(2);
		FrmDownLoadModel attach = new FrmDownLoadModel();
		attach.LocalPath = write("late.doc", "late").getAbsolutePath();
		ArrayList<FrmDownLoadModel> chosen = new ArrayList<FrmDownLoadModel>();
		chosen.add(attach);
		MOAChooseAttachListActivity.checkFileCallBack.checkedCallBack(MOAChooseAttachListActivity.tag, chosen, null);
		// Waits for either toast, so the asserts below see whichever outcome happened.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("上传成功!") || ShadowToast.showedToast("上传失败!");
			}
		});
		assertFalse(ShadowToast.showedToast("上传成功!"));
		assertTrue(ShadowToast.showedToast("上传失败!"));
		assertNull(item("late.doc"));
	}

	@Test
	public void sharesStopsSharingWithoutDeletingAndDeletes() {
		// Swipe button 0 shares; sheet entry 0 shares with the department and sets ShareOu, entry
		// 1 shares with everyone and sets ShareAll to "1".
		swipeMenu(lv, "会议纪要.txt", 0);
		sheetItem(0);
		assertEquals("共享成功!", nextToast());
		assertEquals("ou-office", Data.s(item("会议纪要.txt"), "ShareOu"));
		swipeMenu(lv, "工作文档", 0);
		sheetItem(1);
		assertEquals("共享成功!", nextToast());
		assertEquals("1", Data.s(item("工作文档"), "ShareAll"));

		final MOANetDiskChildFilesActivity shares = open("myshare");
		final SwipeMenuListView shared = (SwipeMenuListView) shares.findViewById(R.id.lvNetDisk);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(shared).contains("会议纪要.txt");
			}
		});
		swipeMenu(shared, "会议纪要.txt", 0);
		sheetItem(0);
		assertEquals("取消共享成功!", nextToast());
		// Stopping a share closes the share screen but keeps the item and its attachment on the
		// server, with ShareOu now empty.
		assertTrue(shares.isFinishing());
		assertNotNull(item("会议纪要.txt"));
		assertEquals("", Data.s(item("会议纪要.txt"), "ShareOu"));
		assertNotNull(server.data().file("att-nd2"));

		swipeMenu(lv, "会议纪要.txt", 1);
		// The row is gone before the toast arrives, and the server item is removed after it.
		assertFalse(rows(lv).contains("会议纪要.txt"));
		assertEquals("删除成功!", nextToast());
		assertNull(item("会议纪要.txt"));
	}
}
