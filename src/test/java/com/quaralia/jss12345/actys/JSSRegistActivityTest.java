/*
 * Checks that tapping the register link on the citizen login screen starts a screen holding
 * exactly one web page fragment, loaded from the registration URL. The test resets ButterKnife's
 * static click flag, taps the link, idles the main looper, launches the started intent and counts
 * the web fragments in that screen's fragment manager.
 */
package com.quaralia.jss12345.actys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.webloader.view.EJSFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JSSRegistActivityTest {

	@Test
	public void registerPageLoadsOnce() throws Exception {
		// a ButterKnife tap another test ended on leaves taps blocked (the looper is cleared between tests)
		Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
		enabled.setAccessible(true);
		enabled.set(null, true);
		JSSLoginActivity login = Robolectric.buildActivity(JSSLoginActivity.class).setup().get();
		login.findViewById(R.id.jss_login_regist).performClick();
		// Idling runs the work the click posted, so the start is recorded before nextStarted is
		// asked for it.
		shadowOf(Looper.getMainLooper()).idle();
		Activity regist = TestSupport.launch(TestSupport.nextStarted());
		int pages = 0;
		for (Fragment f : regist.getFragmentManager().getFragments()) {
			if (f instanceof EJSFragment) {
				pages++;
				assertEquals("https://203.0.113.10:8083/app/html/settings/reg_one.html", shadowOf(((EJSFragment) f).wv).getLastLoadedUrl());
			}
		}
		// Counting every fragment, rather than checking the first one, catches a second web
		// fragment that would load the page twice.
		assertEquals(1, pages);
	}
}
