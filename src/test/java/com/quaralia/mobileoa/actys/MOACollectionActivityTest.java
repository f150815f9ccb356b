/*
 * Tests the favourite folders and collecting from a detail screen. The folder list loads from the
 * stub server. Its bar button opens the create screen, and its swipe menus edit or delete a
 * folder. A finished create or edit screen's result is fed back by hand so the list reloads.
 * collectInto and uncollect drive the collect button of a mail or info detail screen through the
 * folder picker, and tag reads the button's current icon.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.menuButton;
import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.launchStarted;
import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOACollectionActivityTest {
	LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The folder rows' texts (without the swipe menus' "修改"). */
	private static List<String> rows(ListView lv) {
		// The swipe menus' texts are visible too, so each 修改 is removed to leave only folder
		// names.
		List<String> texts = TestSupport.visibleTexts(lv);
		texts.removeAll(java.util.Collections.singleton("修改"));
		return texts;
	}

	/**
	 * Looks up a row by its folder's CateGoryName and gives -1 when there is none. Every item must
	 * be a MOACollectCategoryInfoModel.
	 */
	private static int position(ListView lv, String name) {
		for (int p = 0; p < lv.getCount(); p++)
			if (name.equals(((MOACollectCategoryInfoModel) lv.getItemAtPosition(p)).CateGoryName)) return p;
		return -1;
	}

	/** Fills the folder screen the app started and saves it; returns it. */
	private static MOACollectCreateCategoryActivity save(String name) {
		MOACollectCreateCategoryActivity create = launchStarted();
		((EditText) create.findViewById(R.id.et_folder_name)).setText(name);
		// Tapping confirm sends the save. The test then waits for the screen to finish or for its
		// toast.
		create.getNbBar().nbRightText.performClick();
		return create;
	}

	@Test
	public void foldersAreListedAddedEditedAndDeleted() {
		// the module grid's entry
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOACollectionActivity.class);
		i.putExtra("viewtitle", "我的收藏");
		MOACollectionActivity folders = TestSupport.launch(i);
		final SwipeMenuListView lv = (SwipeMenuListView) folders.findViewById(R.id.lvCollection);
		// The logged-in user starts with three seeded folders.
		TestSupport.waitFor(() -> rows(lv).size() == 3);
		assertEquals("[重要邮件, 需要跟进的邮件, 政策文件]", rows(lv).toString());

		folders.getNbBar().nbRight.performClick();
		// peek leaves the started intent queued, so the helper can still launch it.
		Intent add = shadowOf(folders).peekNextStartedActivityForResult().intent;
		MOACollectCreateCategoryActivity create = save("会议纪要");
		TestSupport.waitFor(() -> create.isFinishing());
		// Passing the create screen's result back to the list makes the list reload and show the
		// new folder.
		shadowOf(folders).receiveResult(add, shadowOf(create).getResultCode(), null);
		TestSupport.waitFor(() -> rows(lv).contains("会议纪要"));

		lv.openMenu(0);
		// Swipe button 0 is edit. It passes the folder's guid as categoryguid.
		menuButton(lv, 0, 0).performClick();
		Intent edit = shadowOf(folders).peekNextStartedActivityForResult().intent;
		assertEquals("fc-1", edit.getStringExtra("categoryguid"));
		MOACollectCreateCategoryActivity editScreen = save("重要邮件2024");
		assertEquals("修改完成", TestSupport.waitForToast());
		shadowOf(folders).receiveResult(edit, shadowOf(editScreen).getResultCode(), null);
		TestSupport.waitFor(() -> rows(lv).contains("重要邮件2024"));

		// deleting 政策文件 takes its favourite along
		ShadowToast.reset();
		int row = position(lv, "政策文件");
		lv.openMenu(row);
		// Swipe button 1 deletes the folder. The server drops fc-2 and also the favourite wi-1
		// inside it.
		menuButton(lv, row, 1).performClick();
		assertEquals("删除成功", TestSupport.waitForToast());
		TestSupport.waitFor(() -> !rows(lv).contains("政策文件"));
		synchronized (server.data()) {
			assertNull(server.data().find("favCategories", "CateGoryGuid", "fc-2"));
			assertNull(server.data().find("favorites", "RelationGuid", "wi-1"));
		}
		// Row 0 opens fc-1 with its edited name as the title.
		lv.performItemClick(null, 0, 0);
		Intent open = TestSupport.nextStarted();
		assertEquals(MOACollectFavActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("fc-1", open.getStringExtra("guid"));
		assertEquals("重要邮件2024", open.getStringExtra("viewtitle"));
	}

	@Test
	public void anEmptyOrTakenFolderNameIsRefused() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOACollectCreateCategoryActivity.class);
		i.putExtra("guid", "");
		MOACollectCreateCategoryActivity create = TestSupport.launch(i);
		// With no name, saving is refused with a toast.
		create.getNbBar().nbRightText.performClick();
		assertEquals("文件夹名称不能为空", TestSupport.waitForToast());
		ShadowToast.reset();
		((EditText) create.findViewById(R.id.et_folder_name)).setText("政策文件");
		create.getNbBar().nbRightText.performClick();
		// A name already taken is refused. The screen stays open and the server still holds 2
		// folders.
		assertEquals("文件夹添加失败，请联系管理员", TestSupport.waitForToast());
		assertTrue(!create.isFinishing());
		synchronized (server.data()) {
			assertEquals(2, server.data().all("favCategories").size());
		}
	}

	/** Taps the detail screen's collect button, picks the folder at position and returns to it. */
	static void collectInto(MOABaseActivity detail, int position) {
		// Tapping the collect button opens the folder list for a result with flag 2.
		tap(detail.findViewById(R.id.ivMiddle));
		Intent pick = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals("2", pick.getStringExtra("flag"));
		MOACollectionActivity folders = launchStarted();
		ListView lv = (ListView) folders.findViewById(R.id.lvCollection);
		// In this mode the list shows two folders, and tapping one finishes it with a result.
		TestSupport.waitFor(() -> lv.getCount() == 2);
		lv.performItemClick(null, position, position);
		TestSupport.waitFor(() -> folders.isFinishing());
		// Feeding that result back to the detail screen makes it save the favourite and show its
		// toast.
		shadowOf(detail).receiveResult(pick, shadowOf(folders).getResultCode(), null);
		assertEquals("收藏成功！", TestSupport.waitForToast());
		ShadowToast.reset();
	}

	/** Taps the collect button again and confirms. */
	static void uncollect(MOABaseActivity detail) {
		// On a collected item the same button asks for confirmation, and the positive button
		// removes the favourite.
		tap(detail.findViewById(R.id.ivMiddle));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("已取消收藏！", TestSupport.waitForToast());
	}

	static String tag(MOABaseActivity detail) {
		// The button's tag holds the drawable id of its current icon, so the collected state is
		// read from the tag.
		return String.valueOf(detail.findViewById(R.id.ivMiddle).getTag());
	}

	@Test
	public void aMailIsCollectedIntoAFolderAndRemoved() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAMailDetailActivity.class);
		i.putExtra("MAILGUID", "m-1");
		i.putExtra("boxType", "100000");
		MOAMailDetailActivity detail = TestSupport.launch(i);
		// Waits for the mail title to load before reading the button state.
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.mail_detail_MailTitle)).length() > 0);
		assertEquals(String.valueOf(R.drawable.moa_email_collect_btn), tag(detail));
		collectInto(detail, 0);
		assertEquals(String.valueOf(R.drawable.moa_email_collected_btn), tag(detail));
		synchronized (server.data()) {
			JsonObject fav = server.data().find("favorites", "RelationGuid", "m-1");
			// The favourite lands in folder fc-1 with FavType 1, the type used for mail.
			assertEquals("fc-1/1", Data.s(fav, "CategoryGuid") + "/" + Data.s(fav, "FavType"));
		}
		uncollect(detail);
		assertEquals(String.valueOf(R.drawable.moa_email_collect_btn), tag(detail));
		synchronized (server.data()) {
			assertNull(server.data().find("favorites", "RelationGuid", "m-1"));
		}
	}
}
