/*
 * Drives the citizen settings screen reached from the main screen's side-menu item, with a local
 * stub server running and a logged-in user seeded in the config store. Setup taps the menu entry,
 * checks that the settings activity was started and launches it; each test then taps rows and
 * reads the next started intent. Rows must open the generic web loader with a title and a URL
 * extra, and quitting must reset the login config and finish both screens.
 */
package com.quaralia.jss12345.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.stubs.LocalServer;
import com.quaralia.webloader.BaseWebLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private LocalServer server;
	private MOAMainActivity main;
	private SettingActivity settings;

	@Before
	public void openFromSideMenu() throws Exception {
		// ButterKnife's taps stay blocked until a posted runnable runs; a test that ended right after
		// such a tap leaves it blocked, because the main looper is cleared between tests.
		Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
		enabled.setAccessible(true);
		enabled.set(null, true);
		server = TestSupport.startServer();
		// Seeds the logged-in state that the logout test later expects to be reset to "0" and an
		// empty login id.
		FrmDBService.setConfigValue("MOA_KEY_ISLogin", "1");
		FrmDBService.setConfigValue("MOA_KEY_LoginId", "citizen");
		FrmDBService.setConfigValue("MOA_KEY_UserGuid", "c-001");
		main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		// The first started intent comes from building the main screen; dropping it makes the next
		// call return the intent the menu tap starts.
		TestSupport.nextStarted();
		main.findViewById(R.id.setItem).performClick();
		Intent intent = TestSupport.nextStarted();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		settings = TestSupport.launch(intent);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Taps one row, idles the looper so the click's posted work runs, then expects the web loader
	 * to be started with exactly the given title and URL extras.
	 */
	private void assertOpens(int row, String title, String url) {
		settings.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = TestSupport.nextStarted();
		assertEquals(BaseWebLoader.class.getName(), page.getComponent().getClassName());
		assertEquals(title, page.getStringExtra("PAGE_TITLE"));
		assertEquals(url, page.getStringExtra("PAGE_URL"));
	}

	@Test
	public void rowsOpenTheirPages() {
		assertOpens(R.id.person_info_layout, "修改个人资料", JSSDefaultConfig.PersonInfoUrl);
		assertOpens(R.id.pass_layout, "修改密码", JSSDefaultConfig.PassWordUrl);
		assertOpens(R.id.phone_layout, "修改手机号", JSSDefaultConfig.PhoneUrl);
	}

	@Test
	public void accountPagesGoOverHttps() {
		// Only the scheme is checked, so this keeps holding if the configured URLs change host or
		// path.
		for (int row : new int[] { R.id.person_info_layout, R.id.pass_layout, R.id.phone_layout }) {
			settings.findViewById(row).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(TestSupport.nextStarted().getStringExtra("PAGE_URL").startsWith("https://"));
		}
	}

	@Test
	public void logoutReturnsToCitizenLogin() {
		settings.findViewById(R.id.rl_quitButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JSSLoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertEquals("0", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_LoginId"));
		// Both screens are checked: logout must close the main screen as well, not only the
		// settings screen on top of it.
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
	}
}
