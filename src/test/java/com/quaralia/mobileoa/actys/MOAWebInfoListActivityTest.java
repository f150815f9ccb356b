/*
 * Drives the web-info list screen under Robolectric against a local stub server, after logging in
 * as a test user. Extra old items are added to the server's "webInfos" data, one item is opened
 * through the server beforehand, and the screen is then started the way the module grid starts it.
 * The single test then walks one screen through several steps: the first page, the load-more
 * footer, the read and unread title colours, opening a detail, loading the next page, a keyword
 * search and a pull to refresh that keeps the keyword. Each step waits on the list's adapter
 * because loads finish asynchronously.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MOAWebInfoListActivityTest {
	LocalServer server;
	MOAWebInfoListActivity list;
	ListView lv;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Counts data rows only: the load-more row is a footer, so footers are taken off the adapter's
	 * count.
	 */
	private int items() {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** The title color of the row showing this title. */
	private int color(String title) {
		// Scans only the children the list has laid out, so the row must be on screen; an unknown
		// title fails with an AssertionError.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.webinfo_title);
			if (tv != null && title.equals(tv.getText().toString())) return tv.getCurrentTextColor();
		}
		throw new AssertionError("no row " + title);
	}

	private void addInfo(String guid, String title, String date) {
		// Holds the data store's lock while adding, so the insert does not interleave with other
		// code that synchronizes on the same object.
		synchronized (server.data()) {
			server.data().add("webInfos", Data.obj("InfoGuid", guid, "CategoryGuid", "wc-1", "Title", title,
					"PostUserName", "综合办公室", "InfoDate", date, "InfoProperty", "text", "Content", ""));
		}
	}

	@Test
	public void listSearchesRefreshesPagesAndShowsReadItems() throws Exception {
		// Starting n at 10 keeps the minutes two digits wide, e.g. n = 10 gives "2000-01-01
		// 00:10:00". These 20 items are dated far in the past.
		for (int n = 10; n < 30; n++) addInfo("old-" + n, "旧通知" + n, "2000-01-01 00:" + n + ":00");
		// Opening wi-2 through the server before launch is what lets a row start in the read
		// colour.
		server.call("WebInfo_GetDetail_V6", Data.obj("UserGuid", "u-zhangwei", "InfoGuid", "wi-2"));
		// the module grid's entry, with the module's params
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAWebInfoListActivity.class);
		i.putExtra("CategoryGuid", "wc-1");
		i.putExtra("viewtitle", "通知公告");
		list = TestSupport.launch(i);
		lv = (ListView) list.findViewById(R.id.lv);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
		// A first page of 20 rows, while the category holds more, as the later load to 22 shows.
		assertEquals(20, items());
		// the load-more row under a full page opens nothing
		lv.performItemClick(null, 20, 20);
		assertNull(TestSupport.nextStarted());
		int unread = list.getResources().getColor(R.color.moa_row_title), read = list.getResources().getColor(R.color.moa_row_title_read);
		assertEquals(unread, color("关于开展消防安全演练的通知"));
		assertEquals(read, color("关于国庆节放假安排的通知"));
		lv.performItemClick(null, 0, 0);
		Intent detail = TestSupport.nextStarted();
		assertEquals(MOAWebInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("wi-5", detail.getStringExtra("InfoGuid"));
		// After the tap, the opened row turns to the read colour without a reload.
		TestSupport.waitFor(() -> color("关于开展消防安全演练的通知") == read);

		// The list must actually be laid out at its last row before the idle scroll state is
		// reported, or the screen would not see the end and would load nothing.
		lv.setSelection(lv.getCount() - 1);
		TestSupport.waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the total from 20 to 22.
		TestSupport.waitFor(() -> items() == 22);

		((EditText) list.findViewById(R.id.frm_search_et)).setText("消防");
		list.findViewById(R.id.frm_search_btn).performClick();
		TestSupport.waitFor(() -> items() == 1);
		// a pull reloads with the keyword
		addInfo("wi-new", "消防通道检查", "2999-01-01 00:00:00");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout);
		// SwipeRefreshLayout keeps its listener in the private field mListener, which has no
		// getter. The test reads it by reflection and fires onRefresh as a pull would.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		// The new item matches "消防" and is dated 2999, so the keyword reload returns it alongside
		// the earlier match.
		TestSupport.waitFor(() -> items() == 2);
		assertEquals(unread, color("消防通道检查"));
	}
}
