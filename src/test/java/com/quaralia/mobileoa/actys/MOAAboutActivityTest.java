/*
 * Launches the about screen, checks its name line is the app name followed by " V1.0", and that
 * tapping the intro entry shows a dialog containing the expected intro text.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MOAAboutActivityTest {

	@Test
	public void showsNameAndVersionAndOpensTheIntro() {
		MOAAboutActivity about = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAAboutActivity.class));
		assertEquals(about.getString(R.string.app_name) + " V1.0", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
		about.findViewById(R.id.tv_initpage).performClick();
		// Idling lets the click's posted work show the dialog before the latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
		assertTrue(TestSupport.visibleTexts(intro.getWindow().getDecorView()).contains("随时随地处理待办、收发邮件，办公不受时间地点限制"));
	}
}
