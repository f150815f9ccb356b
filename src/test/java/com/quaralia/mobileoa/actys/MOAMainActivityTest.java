/*
 * Exercises the main OA screen the way the app's start reaches it. setUp starts a server without
 * its broker, logs in, runs the splash and advances the main looper two seconds, then builds the
 * main activity from the intent the splash started. Helpers tap views and then idle the looper,
 * look up tabbar children and their pages by the "FrmMainTab" plus index tag, and open the apps
 * grid. Tests cover the tabs, drawer and left menu, back-key exit, module launches with their
 * extras, badges computed from the server's data, and the right-button popup.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.jss12345.actys.JSSInitActivity;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.jss12345.actys.JSSMainActivity;
import com.quaralia.jss12345.frgs.HomeFragment;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.frgs.FrmContactsFragment;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.stubs.Blobs;
import com.quaralia.stubs.LocalServer;
import com.quaralia.webloader.BaseWebLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MOAMainActivityTest {
	private LocalServer server;
	private ActivityController<MOAMainActivity> controller;
	private MOAMainActivity main;
	private GridView grid;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
		// from the app's start: the splash opens the main screen for a logged-in user
		Robolectric.buildActivity(JSSInitActivity.class).setup();
		// Advancing the looper lets the splash's posted work run and start the main screen;
		// nextStarted on the next line then yields that intent for the controller.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.nextStarted()).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs everything queued on the main looper after the click, so fragment switches, dialogs and
	 * started intents have happened before the caller checks.
	 */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tab children as the tests use them: 0 messages, 1 home, 2 apps grid, 3 contacts.
	 */
	private View tab(int i) {
		return ((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(i);
	}

	private Fragment tabPage(int i) {
		// Goes through the static mainTabbarFragment field, so it only works once the main
		// activity has created the tabbar fragment.
		return FrmMainTabbarFragment.mainTabbarFragment.getChildFragmentManager().findFragmentByTag("FrmMainTab" + i);
	}

	/**
	 * Switches to the apps tab and waits until the grid holds one item per module in the server's
	 * data, so positions looked up later match the full list.
	 */
	private void openGrid() {
		tap(tab(2));
		grid = (GridView) main.findViewById(R.id.gv);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == server.data().all("modules").size());
	}

	/**
	 * Clicks every position whose module name equals name, with no early exit, so a duplicated
	 * name is clicked more than once; it then idles the looper and returns whatever nextStarted
	 * gives.
	 */
	private Intent tapModule(String name) {
		MOAIconAdapter adapter = (MOAIconAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.list.get(i).moduleName)) {
				grid.performItemClick(null, i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return TestSupport.nextStarted();
	}

	@Test
	public void mainScreenOpensWithTabsDrawerAndLeftMenu() {
		assertTrue(TestSupport.visibleTexts(main.findViewById(R.id.frm_main_tabbar)).containsAll(java.util.Arrays.asList("消息", "首页", "应用", "通讯录")));
		assertTrue(tabPage(1) instanceof HomeFragment);
		// the home page's avatar opens the drawer
		HomeFragment home = (HomeFragment) tabPage(1);
		// The avatar is the last child of the home page's custom left navigation area.
		tap(home.getNbBar().navLeftCustom.getChildAt(home.getNbBar().navLeftCustom.getChildCount() - 1));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll(); // the slide's step that a drawing pass takes
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals("连云港12345在线V1.0", ((android.widget.TextView) main.findViewById(R.id.tvInfo)).getText().toString());
		tap(tab(3));
		assertTrue(tabPage(3) instanceof FrmContactsFragment);
		assertTrue(tabPage(3).isVisible() && !tabPage(1).isVisible());

		// the left menu: an info row opens its page; settings lead a guest to the login
		tap(main.findViewById(R.id.jianjieItem));
		Intent page = TestSupport.nextStarted();
		assertEquals(BaseWebLoader.class.getName(), page.getComponent().getClassName());
		assertEquals("平台简介", page.getStringExtra("PAGE_TITLE"));
		// Marking the user as not logged in makes the settings row raise a dialog whose positive
		// button leads to the login screen.
		FrmDBService.setConfigValue("MOA_KEY_ISLogin", "0");
		tap(main.findViewById(R.id.setItem));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(JSSLoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		// the back key twice leaves
		ShadowToast.reset();
		// The first back press only warns and keeps the screen; the second one finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void moduleTapOpensItsScreenWithItsParams() throws Exception {
		openGrid();
		Intent info = tapModule("通知公告");
		assertEquals(MOAWebInfoListActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("wc-1", info.getStringExtra("CategoryGuid"));
		assertEquals("通知公告", info.getStringExtra("viewtitle"));
		Intent web = tapModule("办事指南");
		assertEquals(BaseWebLoader.class.getName(), web.getComponent().getClassName());
		// The guide URL is the server base plus the user's guid, the URI-encoded display name and
		// the login id as query parameters, so any change in encoding or order fails this
		// equality.
		assertEquals(server.url() + "/jss/guide.html?UserGuid=u-zhangwei&UserName=" + android.net.Uri.encode("张伟") + "&LoginID=zhangwei", web.getStringExtra("PAGE_URL"));

		// the citizen tab screen, opened from the module list
		Intent jss = tapModule("12345在线");
		assertEquals(JSSMainActivity.class.getName(), jss.getComponent().getClassName());
		JSSMainActivity jssMain = TestSupport.launch(jss);
		ViewGroup bar = (ViewGroup) jssMain.findViewById(R.id.jss_main_tabbar);
		assertEquals(java.util.Arrays.asList("首页", "平台简介", "受理方式", "消息"), TestSupport.visibleTexts(bar));
		tap(bar.getChildAt(1));
		// The citizen screen's tab pages are child fragments of the fragment in msb_frgTabbar,
		// tagged "JSSMainTab" plus the index.
		Fragment info1 = jssMain.getFragmentManager().findFragmentById(R.id.msb_frgTabbar).getChildFragmentManager().findFragmentByTag("JSSMainTab1");
		assertTrue(info1.isVisible());

		// an outside app that is not installed is offered for download
		tapModule("扫码助手");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载scanhelper.apk?", shadowOf(offer).getMessage().toString());
		tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent install = TestSupport.nextStarted();
		// The install intent may come only after the download finishes, so this loop idles the
		// looper in 50 ms steps for at most 15 seconds, reading nextStarted again each round.
		for (long end = System.currentTimeMillis() + 15000; install == null && System.currentTimeMillis() < end; install = TestSupport.nextStarted()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(AppUtil.getStoragePath() + "/apps/scanhelper.apk");
		// the apk the server built (a zip whose time stamps differ from one built now)
		assertEquals(Blobs.apk("scanhelper.apk", "1.0").length, apk.length());
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
		// The manifest must carry the app name and version lines exactly as written by the server,
		// newlines included.
		assertTrue(new String(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8").contains("App-Name: scanhelper.apk\nApp-Version: 1.0\n"));
	}

	@Test
	public void badgesShowTheCountsTheServerHolds() {
		openGrid();
		// Kept as a string so it can be matched against the first grid cell's visible texts.
		final String todos = String.valueOf(server.data().todos("u-zhangwei", "wait").size());
		TestSupport.waitFor(() -> TestSupport.visibleTexts(grid.getChildAt(0)).contains(todos));
		int unread = 0;
		// Each box entry in folder 100000 counts as unread unless haveread is exactly "1", and a
		// missing field counts as unread; entries with "1", "0" and no field give 2.
		for (com.google.gson.JsonObject b : server.data().boxes("u-zhangwei", "100000")) {
			unread += "1".equals(b.has("haveread") ? b.get("haveread").getAsString() : "") ? 0 : 1;
		}
		assertEquals(java.util.Arrays.asList("电子邮件", String.valueOf(unread)), TestSupport.visibleTexts(grid.getChildAt(1)));
		assertEquals(java.util.Arrays.asList("消息", "2"), TestSupport.visibleTexts(tab(0)));
	}

	@Test
	public void rightButtonPopupCreatesMailOrSchedule() {
		openGrid();
		// the user's photo stays one after the screen comes back
		controller.pause().resume();
		// Exactly one child shows that resuming does not add a second photo view to the left
		// navigation area.
		assertEquals(1, ((FrmMainAppFragment) tabPage(2)).getNbBar().navLeftCustom.getChildCount());
		tap(((FrmMainAppFragment) tabPage(2)).getNbBar().nbRight);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView icons = (GridView) popup.getContentView().findViewById(R.id.gvIcon);
		// In the popup grid, icon 1 starts schedule editing with its title extra and icon 0 starts
		// mail editing.
		icons.performItemClick(null, 1, 0);
		Intent schedule = TestSupport.nextStarted();
		assertEquals(MOAScheduleEditActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("添加日程", schedule.getStringExtra("viewtitle"));
		icons.performItemClick(null, 0, 0);
		assertEquals(MOAMailEditActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}
}
