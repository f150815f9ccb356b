/*
 * Tests the mailbox list. The mailbox is opened as the module grid opens it, and the tests wait
 * for the inbox rows. The first test covers paging on scroll and the reload after a sent mail. It
 * also covers the outbox segment, the popup-menu filters, search, opening a mail and the
 * collection entry. The second test uses the swipe menus to sign and delete inbox mail and to open
 * an outbox mail's sign list.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.menuButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOAMailListActivityTest {
	LocalServer server;
	MOAMailListActivity list;
	SwipeMenuListView lv;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the mailboxes as the module grid does and waits for the inbox. */
	private void open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAMailListActivity.class);
		i.putExtra("viewtitle", "电子邮件");
		list = TestSupport.launch(i);
		lv = (SwipeMenuListView) list.findViewById(R.id.lv);
		// The first page arrives asynchronously, so the test waits for any row.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
	}

	private List<String> rows() {
		return TestSupport.visibleTexts(lv);
	}

	private void reloadsTo(final String first, final int count) {
		// Footer views are subtracted because the adapter count includes the list footer; a null
		// first skips the first-row check.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == count
				&& (first == null || rows().get(0).equals(first)));
	}

	private void seg(int index) {
		((android.view.ViewGroup) ((android.view.ViewGroup) list.getNbBar().getNBCustomView()).getChildAt(0)).getChildAt(index).performClick();
	}

	private void search(String keyWord) {
		((EditText) list.findViewById(R.id.frm_search_et)).setText(keyWord);
		list.findViewById(R.id.frm_search_btn).performClick();
	}

	/** Taps the item with this title in the navigation bar's popup grid. */
	private void menu(String title) {
		list.getNbBar().nbRight.performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResManager.getIdInt("gvIcon"));
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (TestSupport.visibleTexts(grid.getAdapter().getView(i, null, grid)).contains(title)) grid.performItemClick(null, i, i);
	}

	@Test
	public void mailboxesGridSearchPagingAndOpen() {
		synchronized (server.data()) {
			// Marking m-2 as a task mail makes it the only row under the task filter below.
			server.data().box("m-2", "u-zhangwei", "100000").addProperty("NeedTaskMonitor", "1");
			for (int n = 0; n < 25; n++) {
				JsonObject p = Data.obj("UserGuid", "u-liuyang", "Subject", "通知" + (100 + n), "ToUserGuidList", "u-zhangwei;", "MailContent", "");
				// 25 extra mails to zhangwei bring the inbox to 28, as the paging check expects,
				// and they sort first by date.
				server.call("Mail_Send_V6", p);
			}
		}
		open();
		// inbox: 28 mails, newest first, 20 a page
		reloadsTo(null, 20);
		assertTrue(rows().get(0).startsWith("通知"));
		lv.setSelection(19);
		TestSupport.waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		// The scroll state is reported by hand once the last row is visible; this triggers the
		// next page, bringing the count to 28 = 20 + 8.
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 28);
		// after a sent mail the list starts again from the first page
		menu("写邮件");
		Intent write = TestSupport.nextStarted();
		assertEquals("写邮件", write.getStringExtra("viewtitle"));
		// A RESULT_OK from the write screen makes the list reload from the first page, back to 20
		// rows.
		shadowOf(list).receiveResult(write, Activity.RESULT_OK, null);
		reloadsTo(null, 20);

		seg(1);
		reloadsTo("请协助整理会议材料", 2);
		assertTrue(rows().contains("本周工作周报"));
		// unread mails hold no read one: searching them for the read m-2 finds nothing
		menu("未读邮件");
		reloadsTo(null, 20);
		search("预算");
		// An empty search shows a toast and empties the list.
		assertEquals("搜索为空", TestSupport.waitForToast());
		reloadsTo(null, 0);
		menu("任务邮件");
		reloadsTo("2024年度预算编制说明", 1);
		menu("收件箱");
		search("会议");
		reloadsTo("关于第三季度工作会议的安排", 1);
		lv.performItemClick(null, 0, 0);
		Intent detail = TestSupport.nextStarted();
		assertEquals(MOAMailDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m-1", detail.getStringExtra("MAILGUID"));
		assertEquals("100000", detail.getStringExtra("boxType"));
		menu("收藏夹");
		assertEquals(MOACollectionActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void swipeSignsAndDeletesOrOpensTheSignList() {
		open();
		assertEquals("办公系统升级通知", rows().get(0));
		// the unread m-3 is signed
		lv.openMenu(0);
		menuButton(lv, 0, 0).performClick();
		assertEquals("签收成功", TestSupport.waitForToast());
		synchronized (server.data()) {
			assertFalse(Data.s(server.data().box("m-3", "u-zhangwei", "100000"), "SignDate").isEmpty());
		}
		// m-1 is deleted from the inbox
		lv.openMenu(1);
		menuButton(lv, 1, 1).performClick();
		TestSupport.waitFor(() -> !rows().contains("关于第三季度工作会议的安排"));
		assertEquals("删除成功", TestSupport.waitForToast());
		synchronized (server.data()) {
			// After the delete, the server has no inbox box row left for m-1.
			assertNull(server.data().box("m-1", "u-zhangwei", "100000"));
		}
		// in the outbox "签收" opens the mail's sign list
		seg(1);
		reloadsTo("请协助整理会议材料", 2);
		lv.openMenu(0);
		menuButton(lv, 0, 0).performClick();
		Intent sign = TestSupport.nextStarted();
		assertEquals(MOAMailSignActivity.class.getName(), sign.getComponent().getClassName());
		// In the outbox, button 0 opens the sign list with the mail's guid under the MailGuid
		// extra.
		assertEquals("m-5", sign.getStringExtra("MailGuid"));
	}
}
