/*
 * Tests the web-page form of the alerts list, the fourth tab of the screen opened by the "12345在线"
 * module. Setup adds 15 alerts, waits for the main screen's badge to reach 17, and taps that
 * module in the grid to launch its screen. The fragment renders HTML through loadDataWithBaseURL,
 * and the tests read the last loaded HTML from the WebView's shadow. They call the page's paging,
 * dismiss and open methods directly, as the page's links would.
 */
package com.quaralia.mobileoa.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.jss12345.actys.JSSMainActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web page of alerts, the 消息 tab of the citizen main screen opened from the module grid. */
@RunWith(RobolectricTestRunner.class)
public class FrmMessageAlertsFragmentTest {
	private LocalServer server;
	private MOAMainActivity main;
	private JSSMainActivity jss;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
		// 15 older alerts besides the seed's two: 17 in all, two pages of 15
		for (int i = 10; i < 25; i++) {
			server.data().add("alerts", Data.obj("InfoGuid", "al-x" + i, "UserGuid", "u-zhangwei", "MailGuid", "m-4", "Subject", "反馈" + i,
					"Content", "内容" + i, "DisplayName", "李娜", "FeedBackTime", "2020-01-" + i + " 09:00:00", "Remind", "1"));
		}
		main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		// The third main tab holds the module grid.
		mainTab(2).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.gv);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0 && TestSupport.visibleTexts(mainTab(0)).contains("17"));
		MOAIconAdapter adapter = (MOAIconAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("12345在线".equals(adapter.list.get(i).moduleName)) {
				grid.performItemClick(null, i, 0);
			}
		}
		// Launches whatever the module's tap started.
		jss = TestSupport.launch(TestSupport.nextStarted());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View mainTab(int i) {
		return ((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(i);
	}

	private void jssTab(int i) {
		((ViewGroup) jss.findViewById(R.id.jss_main_tabbar)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FrmMessageAlertsFragment openAlerts() {
		jssTab(3);
		// The tab's fragment lives inside the tab-bar fragment's child manager, tagged
		// "JSSMainTab" plus its index.
		return (FrmMessageAlertsFragment) jss.getFragmentManager().findFragmentById(R.id.msb_frgTabbar).getChildFragmentManager()
				.findFragmentByTag("JSSMainTab3");
	}

	private static String html(FrmMessageAlertsFragment page) {
		// Returns "" until any HTML has been loaded, so the waits can call contains without a null
		// check.
		return shadowOf(page.webView).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
	}

	/** Waits for the page to load HTML showing the given pager text and returns it. */
	private static String waitForPage(final FrmMessageAlertsFragment page, final String pager) {
		// For pager "1</span>/2" this matches "<span class='mui-active'>1</span>/2</li>", i.e.
		// page 1 of 2.
		TestSupport.waitFor(() -> html(page).contains("<span class='mui-active'>" + pager + "</li>"));
		return html(page);
	}

	@Test
	public void alertsPageDismissAndOpen() throws Exception {
		FrmMessageAlertsFragment page = openAlerts();
		String first = waitForPage(page, "1</span>/2");
		// Page one runs from al-2 down to al-x12; al-x11 starts page two.
		assertTrue(first.contains("data-id='al-2'") && first.contains("data-id='al-x12'") && !first.contains("data-id='al-x11'"));
		// every file the page names is in the app's assets
		Matcher asset = Pattern.compile("file:///android_asset/([^']+)").matcher(first);
		while (asset.find()) {
			// Opening each referenced asset throws if it is missing, which fails the test.
			RuntimeEnvironment.getApplication().getAssets().open(asset.group(1)).close();
		}

		// the pager's links, as the page calls them
		page.nextPage();
		String second = waitForPage(page, "2</span>/2");
		assertTrue(second.contains("data-id='al-x10'") && !second.contains("data-id='al-2'"));
		ShadowToast.reset();
		page.nextPage();
		// Asking past the last page shows a toast instead of reloading.
		assertEquals("已经是最后一页", TestSupport.waitForToast());
		// lastPage() moves back to page one.
		page.lastPage();
		waitForPage(page, "1</span>/2");

		// the right button turns the page's selection on; the chosen alerts are no longer reminded
		page.getNbBar().nbRight.performClick();
		assertEquals("javascript:showWarn(true)", shadowOf(page.webView).getLastLoadedUrl());
		// The guids of the chosen alerts are joined with ';'.
		page.noReMind("al-2;al-1");
		// Dismissing two alerts leaves 15, which fit on one page, so the pager reads 1/1 and the
		// badge reads 15.
		waitForPage(page, "1</span>/1");
		assertEquals("0", server.data().find("alerts", "InfoGuid", "al-2").get("Remind").getAsString());
		assertEquals("0", server.data().find("alerts", "InfoGuid", "al-1").get("Remind").getAsString());
		assertFalse(html(page).contains("data-id='al-1'"));
		assertEquals(Arrays.asList("消息", "15"), TestSupport.visibleTexts(mainTab(0)));
		// the reloaded page is out of selection: the right button turns it on again
		page.getNbBar().nbRight.performClick();
		// The reload resets selection mode, so the button turns it on again rather than off.
		assertEquals("javascript:showWarn(true)", shadowOf(page.webView).getLastLoadedUrl());

		// shown again, the tab finds a newer alert on the server and the badge follows
		server.data().add("alerts", Data.obj("InfoGuid", "al-new", "UserGuid", "u-zhangwei", "MailGuid", "m-5", "Subject", "新反馈",
				"Content", "收到", "DisplayName", "王强", "FeedBackTime", "2099-01-01 09:00:00", "Remind", "1"));
		jssTab(0);
		jssTab(3);
		// Showing the tab again reloads it; the 2099 alert appears and the badge rises to 16.
		TestSupport.waitFor(() -> html(page).contains("data-id='al-new'") && TestSupport.visibleTexts(mainTab(0)).contains("16"));

		// a tap on an alert's title opens its mail
		Matcher mail = Pattern.compile("data-mailid='([^']+)'").matcher(html(page));
		assertTrue(mail.find());
		page.itemClick(mail.group(1));
		Intent detail = TestSupport.nextStarted();
		assertEquals(MOAMailDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m-5", detail.getStringExtra("MAILGUID"));
	}

	@Test
	public void noAlertsThenNoNetworkShowTheirStatus() {
		for (JsonObject a : server.data().all("alerts")) {
			a.addProperty("Remind", "0");
		}
		final FrmMessageAlertsFragment page = openAlerts();
		TestSupport.waitFor(() -> TestSupport.visibleTexts(page.getView()).contains("暂无消息提醒"));
		// The loading dialog has been dismissed, and no HTML was loaded for an empty list.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", html(page));

		// With the server down, showing the tab again replaces the content with the theme's
		// network status text.
		server.stop();
		jssTab(0);
		jssTab(3);
		TestSupport.waitFor(() -> TestSupport.visibleTexts(page.getView()).contains(com.quaralia.frame.action.theme.ThemeConfig.getNetStatusInfo()));
	}
}
