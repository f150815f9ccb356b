/*
 * Covers version checking. On opening the main screen, a newer server version brings up a dialog
 * whose confirm button downloads the apk and starts an install intent for it. When the server's
 * version equals the app's, choosing "软件更新" in settings only toasts that the app is current and
 * shows no dialog.
 */
package com.quaralia.frame.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.model.SetItem;
import com.quaralia.stubs.Blobs;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrmUpdateActionTest {
	private LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewerVersionIsOfferedAndItsApkDownloadedAndInstalled() throws Exception {
		// Opening the main screen triggers the version check. Its dialog appears once the
		// background reply is posted to the main looper.
		Robolectric.buildActivity(MOAMainActivity.class).setup();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本V1.1", shadowOf(dialog).getTitle().toString());
		assertEquals(server.data().get("update").getAsJsonObject().get("updateinfo").getAsString(), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The loop runs the looper in 50 ms steps for up to 15 s, stopping once the app has
		// started an activity, which is the install intent.
		for (long end = System.currentTimeMillis() + 15000; install == null && System.currentTimeMillis() < end; install = TestSupport.nextStarted()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file name is built from the offered version: V1.1 gives updateV1.1.apk under the
		// app's storage path.
		File apk = new File(AppUtil.getStoragePath() + "/update/updateV1.1.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// the apk the server built (a zip whose time stamps differ from one built now)
		assertEquals(Blobs.apk("android_phone.apk", "1.1").length, apk.length());
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
		// The zip's manifest names the app and version the server was asked for, which proves the
		// downloaded file is that apk.
		assertTrue(new String(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8").contains("App-Name: android_phone.apk\nApp-Version: 1.1\n"));
	}

	@Test
	public void theSameVersionIsReportedAsNewestFromSettings() {
		// With the latest version equal to the app's, the check has nothing to offer.
		server.setLatestVersion("1.0");
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(2).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.gv);
		// The grid fills from a background load, so the test waits until it holds more than 10
		// modules.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 10);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("系统设置".equals(((MOAIconAdapter) grid.getAdapter()).list.get(i).moduleName)) {
				grid.performItemClick(null, i, 0);
			}
		}
		MOASettingActivity settings = TestSupport.launch(TestSupport.nextStarted());
		ListView rows = (ListView) settings.findViewById(R.id.setListView);
		// Old toasts are cleared so that the wait below sees only the one caused by tapping
		// "软件更新".
		ShadowToast.reset();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if ("软件更新".equals(((SetItem) rows.getAdapter().getItem(i)).title)) {
				rows.performItemClick(null, i, 0);
			}
		}
		assertEquals("当前已经是最新版本", TestSupport.waitForToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
