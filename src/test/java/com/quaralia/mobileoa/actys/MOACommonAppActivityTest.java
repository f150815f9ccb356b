/*
 * Tests the common apps screen reached from the main screen's module grid. The list loads app
 * names and icons from the stub server. Tapping an app downloads its apk into the storage path's
 * apps folder and then starts an install intent for that file. The check compares the file with
 * the server's apk by length and by the manifest entries.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.stubs.Blobs;
import com.quaralia.stubs.LocalServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MOACommonAppActivityTest {
	private LocalServer server;

	@Before
	public void setUp() {
		// This test starts the stub server without its broker.
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void commonAppsListWithIconsAndATapDownloadsTheApp() throws Exception {
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(2).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.gv);
		// Polls until more than ten modules are loaded, then finds 常用应用 by its module name.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 10);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("常用应用".equals(((MOAIconAdapter) grid.getAdapter()).list.get(i).moduleName)) {
				grid.performItemClick(null, i, 0);
			}
		}
		MOACommonAppActivity screen = TestSupport.launch(TestSupport.nextStarted());
		final ListView list = (ListView) screen.findViewById(R.id.appList);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("政务通讯录", "移动审批助手"), TestSupport.visibleTexts(list));
		final String icon = server.url() + "/platform/mobileconfig/commonapp/icons/zwtxl.png";
		// The icon counts as loaded once the image loader's disk cache holds an existing file for
		// its URL.
		TestSupport.waitFor(() -> ImageLoader.getInstance().getDiskCache().get(icon) != null
				&& ImageLoader.getInstance().getDiskCache().get(icon).exists());

		list.performItemClick(null, 0, 0);
		Intent install = null;
		// For up to 15 seconds, lets the main looper run 50 ms at a time until an activity is
		// started. That activity is the install.
		for (long end = System.currentTimeMillis() + 15000; install == null && System.currentTimeMillis() < end; install = TestSupport.nextStarted()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		File apk = new File(AppUtil.getStoragePath() + "/apps/政务通讯录.apk");
		// The install intent points at the apk saved under the app's name.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// the apk the server built (a zip whose time stamps differ from one built now)
		assertEquals(Blobs.apk("zwtxl.apk", "1.0").length, apk.length());
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
		// The manifest names the app and its version, which ties the file to the apk served for
		// 政务通讯录.
		assertTrue(new String(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8").contains("App-Name: zwtxl.apk\nApp-Version: 1.0\n"));
	}
}
