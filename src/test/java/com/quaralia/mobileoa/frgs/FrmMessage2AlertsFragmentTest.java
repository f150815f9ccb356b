/*
 * Tests the list form of the alerts page on the main screen's first tab, using a server started
 * without the broker. The tests add alerts to the server data, then open the tab and reach the
 * fragment through the tab bar's child fragment manager. From there they check paging by scroll,
 * swipe to dismiss, a reload when the tab is shown again, opening the alert's mail, and the empty
 * state. The tab's badge text is checked alongside the list, since a dismissed or new alert
 * changes both.
 */
package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.utils.MessageAlertListView;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrmMessage2AlertsFragmentTest {
	private LocalServer server;
	private MOAMainActivity main;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
		main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View tab(int i) {
		return ((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(i);
	}

	/** A finger drawn across a row, as the list's swipe to dismiss takes it. */
	private static void swipe(MessageAlertListView list, int row) {
		View v = list.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f, x = 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void alertsListPageAndDismiss() {
		// Dated 2020-01-11 to 2020-01-21. Together with the two alerts the server already holds,
		// the badge reads 13.
		for (int i = 1; i <= 11; i++) {
			server.data().add("alerts", Data.obj("InfoGuid", "al-x" + i, "UserGuid", "u-zhangwei", "MailGuid", "m-4", "Subject", "反馈" + i,
					"Content", "内容" + i, "DisplayName", "李娜", "FeedBackTime", "2020-01-" + (10 + i) + " 09:00:00", "Remind", "1"));
		}
		tab(0).performClick();
		final FrmMessage2AlertsFragment page = (FrmMessage2AlertsFragment) FrmMainTabbarFragment.mainTabbarFragment.getChildFragmentManager().findFragmentByTag("FrmMainTab0");
		final MessageAlertListView list = page.listView;
		// The first page holds 10 of the 13 alerts.
		TestSupport.waitFor(() -> page.data.size() == 10 && TestSupport.visibleTexts(tab(0)).equals(Arrays.asList("消息", "13")));
		assertEquals(1, list.getFooterViewsCount());
		// al-2 sorts first on the page.
		assertEquals("al-2", page.data.get(0).InfoGuid);
		// scrolled to its end, the list loads the next page
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The scroll listener is called directly with the idle state, as a real fling would end.
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> page.data.size() == 13);
		// Once all 13 are loaded, the load-more footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		// a row swiped away is no longer reminded, and the tab's count follows
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		swipe(list, 0);
		// Dismissing sets the alert's Remind to "0" on the server; the badge drops to 12 and al-1
		// moves to the top.
		TestSupport.waitFor(() -> "0".equals(server.data().find("alerts", "InfoGuid", "al-2").get("Remind").getAsString()));
		TestSupport.waitFor(() -> TestSupport.visibleTexts(tab(0)).equals(Arrays.asList("消息", "12")));
		assertEquals(12, page.data.size());
		assertEquals("al-1", page.data.get(0).InfoGuid);

		// shown again, the page finds a newer alert on the server and reloads
		server.data().add("alerts", Data.obj("InfoGuid", "al-new", "UserGuid", "u-zhangwei", "MailGuid", "m-5", "Subject", "新反馈",
				"Content", "收到", "DisplayName", "王强", "FeedBackTime", "2099-01-01 09:00:00", "Remind", "1"));
		// Leaving the tab and returning makes the page check the server again; the 2099 alert then
		// heads the list and the badge is back at 13.
		tab(1).performClick();
		tab(0).performClick();
		TestSupport.waitFor(() -> "al-new".equals(page.data.get(0).InfoGuid) && TestSupport.visibleTexts(tab(0)).contains("13"));

		// a tap opens the mail the alert is about
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent mail = TestSupport.nextStarted();
		assertEquals(MOAMailDetailActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("m-5", mail.getStringExtra("MAILGUID"));
	}

	@Test
	public void noAlertsShowsItsStatus() {
		// With every alert's Remind at "0" there is nothing to list, and the badge shows no count.
		for (JsonObject a : server.data().all("alerts")) {
			a.addProperty("Remind", "0");
		}
		tab(0).performClick();
		final View page = main.findViewById(R.id.frm_main_tab_content);
		TestSupport.waitFor(() -> TestSupport.visibleTexts(page).contains("暂无消息提醒"));
		assertEquals(Arrays.asList("消息"), TestSupport.visibleTexts(tab(0)));
	}
}
