/*
 * Drives the to-do list screen under Robolectric against a local stub server. Each test starts a
 * fresh server, logs in as a fixed test user and launches the list with a view title extra, and
 * tearDown stops that server, so each test sees the stub's starting data plus whatever it adds.
 * The titles helper waits until the adapter holds an expected number of rows before reading the
 * item guids, so every check on order or content is gated on a count first. clickText presses the
 * navigation bar's tabs by their label.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOATodoListActivityTest {
	LocalServer server;
	MOATodoListActivity list;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		// the module grid's intent for the to-do module (params "" in the module list)
		list = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOATodoListActivity.class)
				.putExtra("viewtitle", "待办事宜"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls through TestSupport.waitFor until the adapter reports exactly count rows, then returns
	 * the guids in the order of the action's handle list; a count the screen never reaches keeps
	 * the wait from ending in a match.
	 */
	private List<String> titles(final int count) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.handleAdapter.getCount() == count;
			}
		});
		List<String> l = new ArrayList<String>();
		for (MOATodoHandleModel m : list.moaTodoAction.handleList) l.add(m.MessageItemGuid);
		return l;
	}

	@Test
	public void tabsSearchAndOpen() {
		// The four seeded items arrive in this order, not sorted by guid, which is why later steps
		// find mi-4 at index 3.
		assertEquals("[mi-3, mi-2, mi-1, mi-4]", titles(4).toString());
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// Builds row 0's view straight from the adapter, so its texts can be read without a layout
		// pass: index 0 is the title, 1 the sender and 2 the time.
		List<String> row = TestSupport.visibleTexts(lv.getAdapter().getView(0, null, lv));
		assertEquals("刘洋请假申请（年假3天）", row.get(0));
		assertEquals("刘洋", row.get(1));
		assertTrue(row.get(2).endsWith(" 08:10:00"));
		((EditText) list.findViewById(R.id.frm_search_et)).setText("请假");
		// The search keeps only the one item whose title contains the term, so the tap at position
		// 0 opens mi-3.
		list.findViewById(R.id.frm_search_btn).performClick();
		assertEquals("[mi-3]", titles(1).toString());
		lv.performItemClick(null, 0, 0);
		Intent detail = TestSupport.nextStarted();
		assertEquals(MOATodoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("mi-3", detail.getStringExtra("messageitemguid"));
		// istodo is "1" for an item opened from the to-do tab and "0" from the done tab, as the
		// end of this test shows.
		assertEquals("1", detail.getStringExtra("istodo"));

		// mi-4 may be handled on the PC only: a toast and nothing opens
		((EditText) list.findViewById(R.id.frm_search_et)).setText("");
		// An empty search brings back all four rows.
		list.findViewById(R.id.frm_search_btn).performClick();
		assertEquals("mi-4", titles(4).get(3));
		lv.performItemClick(null, 3, 3);
		assertEquals("该待办请在PC端处理!", ShadowToast.getTextOfLatestToast());
		// nextStarted gives null here because the tap started no activity.
		assertNull(TestSupport.nextStarted());

		// the done tab: zhangwei's handled items, newest first, open as done items
		clickText(list.getNbBar().getNBCustomView(), "已办");
		assertEquals("[mi-5, mi-8]", titles(2).toString());
		lv.performItemClick(null, 1, 1);
		detail = TestSupport.nextStarted();
		assertEquals("mi-8", detail.getStringExtra("messageitemguid"));
		assertEquals("0", detail.getStringExtra("istodo"));
	}

	@Test
	public void pullToRefreshThenNextPage() throws Exception {
		// Waits for the first load before adding items, so that only the refresh can pick them up.
		titles(4);
		// The 21 new items plus the 4 seeded ones make 25, more than the 20 rows the refreshed
		// first page shows.
		for (int i = 0; i < 21; i++) server.data().addTodo("proc-sp", "请假申请" + i, "u-zhangwei", "u-liuyang");
		// Reads the refresh listener from SwipeRefreshLayout's private field mListener and calls
		// it, which avoids simulating a pull gesture; this relies on that field name in the
		// support library.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(list.mSwipeLayout)).onRefresh();
		titles(20);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// One footer remains while further pages are left to load.
		assertEquals(1, lv.getFooterViewsCount());
		// Selecting the last row and idling the main looper puts the list at its end before the
		// idle scroll state is reported, and that report loads the next page.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the last 5, so mi-4 lands at index 24 and the footer is removed
		// because nothing more is left.
		List<String> all = titles(25);
		assertEquals("mi-4", all.get(24));
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void tabAndTypeFilterKeepTheSearch() {
		titles(4);
		server.data().addTodo("proc-sp", "陈静请假申请（病假2天）", "u-zhangwei", "u-chenjing");
		((EditText) list.findViewById(R.id.frm_search_et)).setText("请假");
		list.findViewById(R.id.frm_search_btn).performClick();
		// The newly added leave request and the seeded one both match the term.
		titles(2);
		clickText(list.getNbBar().getNBCustomView(), "已办");
		// Switching to the done tab keeps the search term, so only one done item matches.
		assertEquals("[mi-8]", titles(1).toString());
		// the type filter (its button is hidden in this build): 发文, of which none asks for leave
		list.onNBRight();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResManager.getIdInt("gvIcon"));
		grid.performItemClick(null, 0, 0);
		// Choosing the first type leaves no rows, since that type's items do not match the kept
		// search term.
		titles(0);
	}

	/**
	 * Depth-first walk that clicks every TextView whose text equals the label, so more than one
	 * view is clicked if several match; other leaf views are skipped.
	 */
	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
		}
	}
}
