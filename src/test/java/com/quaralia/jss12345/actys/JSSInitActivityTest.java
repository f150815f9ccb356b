/*
 * Checks that the splash screen waits about two seconds and then routes by the stored login flag:
 * to the citizen login when the flag is unset, and to the main screen when it is "1".
 */
package com.quaralia.jss12345.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaralia.TestSupport;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JSSInitActivityTest {

	private Intent routeAfterSplash() {
		Robolectric.buildActivity(JSSInitActivity.class).setup();
		// Nothing has started after 1900 ms, but by 2100 ms the next activity has, so the delay
		// lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("the splash waits before routing", TestSupport.nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return TestSupport.nextStarted();
	}

	@Test
	public void notLoggedInOpensCitizenLogin() {
		assertEquals(JSSLoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
	}

	@Test
	public void loggedInOpensMainScreen() {
		// Only the stored flag changes the route, so this test needs no server.
		FrmDBService.setConfigValue("MOA_KEY_ISLogin", "1");
		assertEquals(MOAMainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
	}
}
