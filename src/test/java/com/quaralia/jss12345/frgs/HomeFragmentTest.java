/*
 * Tests the home tab of the main screen against a local stub server: its web page and title, the
 * avatar that opens the side drawer, and the QR icon. openMain builds the main activity, takes the
 * home fragment from the tab bar's static instance and drops the first started intent. The QR icon
 * depends on the login flag in the config store: logged in it starts the scanner, as a guest it
 * starts nothing and shows a dialog whose positive button starts the login screen.
 */
package com.quaralia.jss12345.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.jss12345.qr.CaptureActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.stubs.LocalServer;
import com.quaralia.webloader.view.EJSFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	private LocalServer server;
	private ActivityController<MOAMainActivity> main;
	private HomeFragment home;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void openMain() {
		main = Robolectric.buildActivity(MOAMainActivity.class).setup();
		// the page the tab bar shows first
		home = (HomeFragment) FrmMainTabbarFragment.mainTabbarFragment.getChildFragmentManager()
				.findFragmentById(R.id.frm_main_tab_content);
		// Dropping the intent started while building the main screen leaves later nextStarted
		// calls with only what the test's own taps start.
		TestSupport.nextStarted();
	}

	@Test
	public void homePageAvatarOpensSideMenu() {
		openMain();
		EJSFragment page = (EJSFragment) home.getFragmentManager().findFragmentById(R.id.homeContent);
		assertEquals(JSSDefaultConfig.crossPlatformAddress + "homePage/JS_homepage.html", shadowOf(page.wv).getLastLoadedUrl());
		assertEquals("连云港12345在线", home.getNbBar().nbTitle.getText().toString());

		// The avatar is expected in navLeftCustom only after a pause and resume, so the child
		// count is checked after that cycle.
		main.pause().resume();
		assertEquals(1, home.getNbBar().navLeftCustom.getChildCount());
		home.getNbBar().navLeftCustom.getChildAt(0).performClick();
		DrawerLayout drawer = (DrawerLayout) main.get().findViewById(R.id.drawerLayout);
		// The drawer opens by animation; each pass advances the looper 20 ms and calls
		// computeScroll to step it, up to 100 passes, which is 2 s of simulated time.
		for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(Gravity.LEFT); frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void qrIconScansWhenLoggedIn() {
		FrmDBService.setConfigValue("MOA_KEY_ISLogin", "1");
		openMain();
		home.getNbBar().nbRight.performClick();
		assertEquals(CaptureActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void guestQrTapLeadsToLogin() {
		openMain();
		home.getNbBar().nbRight.performClick();
		// A guest tap must start nothing directly; the login screen is reached only through the
		// dialog's positive button.
		assertEquals(null, TestSupport.nextStarted());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JSSLoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		// Going to login from here must leave the main screen open underneath.
		assertFalse(main.get().isFinishing());
	}
}
