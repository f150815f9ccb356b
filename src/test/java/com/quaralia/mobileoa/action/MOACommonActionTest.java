/*
 * Runs the full logout from the settings screen for an OA user logged in through TestSupport,
 * against a stub server started without its message broker. The test opens settings from the main
 * screen's menu, posts a notification, taps quit, then checks that the user's config values are
 * blanked, the notification is gone, the push service is stopped, the citizen login is started and
 * both screens are finishing.
 */
package com.quaralia.mobileoa.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.jss12345.actys.SettingActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MOACommonActionTest {
	private LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Clicks and then idles the main looper, so work the click posts, such as starting activities
	 * or stopping services, has run before the caller asserts.
	 */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quitFromSettingsClearsTheUserAndReturnsToLogin() {
		TestSupport.loginOA("zhangwei", "111111");
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		tap(main.findViewById(R.id.setItem));
		Intent intent = TestSupport.nextStarted();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = TestSupport.launch(intent);
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted before quitting so that an empty list afterwards shows logout
		// removed it, rather than there having been none.
		nm.notify(10, new Notification.Builder(app, "push").setSmallIcon(R.drawable.ic_launcher).setContentTitle("邮件").build());

		tap(settings.findViewById(R.id.rl_quitButton));
		assertEquals("0", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_PSW"));
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_DisplayName"));
		assertEquals(0, shadowOf(nm).size());
		// Robolectric's shadow application records stopService calls in order, so the next stopped
		// service is the one logout stopped.
		assertEquals(FrmMqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(JSSLoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
	}
}
