/*
 * Calls EJSobj, the object the fragment registers on its WebView under the name android, directly
 * from Java as page script would. open sets the platform address, launches a BaseWebLoader on the
 * given URL and fetches the object from the shadow WebView. A page on another site gets empty
 * strings for the token and config values and cannot start local screens; a page on the platform
 * address's host gets real values and can set the title, toast, open pages and close with a
 * result.
 */
package com.quaralia.webloader.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.jss12345.actys.SettingActivity;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.view.EJSFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The legacy window.android object a page calls directly. */
@RunWith(RobolectricTestRunner.class)
public class EJSobjTest {
	private Activity activity;
	private EJSFragment f;

	private EJSobj open(String url) {
		// Set before launch so the page's URL is judged against it.
		FrmDBService.setConfigValue("MOA_PLATFORM_ADDRESS", "http://127.0.0.1:1/platform");
		activity = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class).putExtra("PAGE_URL", url));
		f = (EJSFragment) activity.getFragmentManager().findFragmentById(R.id.frgContent);
		// Drops the intent started during launch so later nextStarted calls see only what the test
		// triggers.
		TestSupport.nextStarted();
		return (EJSobj) shadowOf(f.wv).getJavascriptInterface("android");
	}

	@Test
	public void otherSitesPageGetsNoTokenNorLocalPage() {
		EJSobj android = open("https://other.example/scan.html");
		// Another site's page gets an empty token.
		assertEquals("", android.getToken());
		FrmDBService.setConfigValue("MOA_KEY_LoginId", "citizen");
		// Config values are hidden from it too, even after being set.
		assertEquals("", android.getConfigValue("MOA_KEY_LoginId"));
		android.intentLocal(SettingActivity.class.getName(), "{}");
		shadowOf(Looper.getMainLooper()).idle();
		// The looper ran every posted task, so null here means no screen was started.
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void legacyAndroidObject() {
		EJSobj android = open("http://127.0.0.1:1/old.html");
		FrmDBService.setConfigValue("MOA_KEY_LoginId", "citizen");
		assertEquals("citizen", android.getConfigValue("MOA_KEY_LoginId"));
		// the token holds the second it was made: the page's is made between these two
		String before = MOACommonAction.getMobileOARequestToken();
		String token = android.getToken();
		assertTrue(token, token.equals(before) || token.equals(MOACommonAction.getMobileOARequestToken()));

		android.setNaigationTitle("旧页面");
		android.toast("已保存");
		android.intent("http://127.0.0.1:1/next.html", "下一页", "{\"showBackButton\":false}");
		android.intentLocal(SettingActivity.class.getName(), "{\"k\":\"v\"}");
		// The calls above post their work to the main looper; idling runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("旧页面", f.getNbBar().nbTitle.getText().toString());
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// Each field of the JSON string becomes an extra on the local screen's intent.
		assertEquals("v", TestSupport.nextStarted().getStringExtra("k"));
		Intent next = TestSupport.nextStarted();
		assertEquals(BaseWebLoader.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/next.html", next.getStringExtra("PAGE_URL"));
		assertEquals("下一页", next.getStringExtra("PAGE_TITLE"));
		// JSON false arrives as a boolean extra, not a string.
		assertFalse(next.getBooleanExtra("showBackButton", true));

		// close finishes the page and returns the raw JSON string as resultData.
		android.close("{\"id\":1}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals("{\"id\":1}", shadowOf(activity).getResultIntent().getStringExtra("resultData"));
	}
}
