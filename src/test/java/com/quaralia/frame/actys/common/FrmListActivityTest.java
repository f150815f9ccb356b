/*
 * Tests the showcase's common list, which shows the server's common apps in pages of 20. Setup
 * adds 23 apps to the two already on the server, giving 25, and waits for the first page. One test
 * scrolls to the end so the second page of 5 loads and the footer disappears, then opens the swipe
 * menu on the last row. The other searches for a match, for nothing, and then with the server
 * stopped, checking the empty-list text each time.
 */
package com.quaralia.frame.actys.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.smp.SMPCommonListViewActivity;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.quaralia.stubs.LocalServer;
import com.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The showcase's common list (SMPCommonListViewActivity): the platform's common apps, 20 a page. */
@RunWith(RobolectricTestRunner.class)
public class FrmListActivityTest {

	private LocalServer server;
	private SMPCommonListViewActivity page;
	private SwipeMenuListView list;

	@Before
	public void openList() {
		server = TestSupport.startServer();
		// 23 apps plus the server's 2 existing ones make 25 rows: a full first page of 20 and a
		// second page of 5.
		for (int i = 1; i <= 23; i++) {
			JsonObject app = new JsonObject();
			app.addProperty("name", "业务应用" + i);
			app.addProperty("file", "app" + i + ".apk");
			app.addProperty("icon", "app" + i + ".png");
			server.data().add("commonApps", app);
		}
		page = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SMPCommonListViewActivity.class)
				.putExtra("viewtitle", "通用列表Activity"));
		list = (SwipeMenuListView) page.findViewById(R.id.frm_list_lv);
		waitForRows(20);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void waitForRows(final int rows) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting on the loading view as well ensures the page has finished loading and is
				// not just part-way through filling the list.
				return page.dataList.size() == rows && page.findViewById(R.id.frm_loading).getVisibility() != View.VISIBLE;
			}
		});
	}

	/** The list lays out its rows on screen. */
	private void layoutList() {
		// Robolectric does not lay out on its own. Without this, no rows exist as children, and
		// the list cannot reach its end or open a menu.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void search(String keyWord) {
		((EditText) page.findViewById(R.id.frm_search_et)).setText(keyWord);
		page.findViewById(R.id.frm_search_btn).performClick();
	}

	/** The index-th button of the swipe menu behind the list's on-screen row at position (the row's second child). */
	private static View menuButton(SwipeMenuListView lv, int position, int index) {
		// Child views cover only the rows on screen, so the row's position is shifted by the
		// headers and the first visible position. For example, with one header and first visible
		// position 20, position 24 is child 5.
		ViewGroup row = (ViewGroup) lv.getChildAt(lv.getHeaderViewsCount() + position - lv.getFirstVisiblePosition());
		return ((ViewGroup) row.getChildAt(1)).getChildAt(index);
	}

	private String row(int position) {
		return ((MOACommonAppModel) page.dataList.get(position)).name;
	}

	@Test
	public void pagesToTheEndAndOffersTheSwipeMenu() {
		assertEquals(1, list.getFooterViewsCount());
		// Scrolling to row 19, the last of page one, lets the layout reach the footer, which loads
		// page two.
		list.setSelection(19);
		layoutList();
		waitForRows(25);
		assertEquals(2, page.currentPageIndex);
		assertEquals("业务应用23", row(24));
		// Page two held only 5 rows, fewer than 20, so the list treats it as the end and removes
		// the footer.
		assertEquals("last page: no more to load", 0, list.getFooterViewsCount());

		layoutList();
		assertTrue(list.openMenu(24));
		View button = menuButton(list, 24, 1);
		button.performClick();
		// The toast pairs the button index with the row's name: index 1 on row 24 gives
		// "点击1业务应用23".
		assertEquals("点击1业务应用23", ShadowToast.getTextOfLatestToast());
		// The button's grandparent is the swipe row, whose scroll goes back to 0 once a menu
		// button is clicked.
		assertEquals("the row slides back over its menu", 0, ((View) button.getParent().getParent()).getScrollX());
	}

	@Test
	public void searchesByKeyword() {
		search("审批");
		waitForRows(1);
		assertEquals("移动审批助手", row(0));
		assertEquals(1, page.currentPageIndex);

		search("不存在的应用");
		waitForRows(0);
		TextView empty = (TextView) page.findViewById(R.id.frm_list_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("搜索为空", empty.getText().toString());

		// With the server down, an empty search fails, and the list shows the network message in
		// its empty view.
		server.stop();
		search("");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "网络异常".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("网络异常，下拉刷新重试", empty.getText().toString());
	}
}
