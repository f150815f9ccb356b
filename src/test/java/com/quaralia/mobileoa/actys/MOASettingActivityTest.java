/*
 * Tests the system settings list against the stub server. Rows open their screens, the cache row
 * empties the image loader's disk cache and updates its size tip, and the update row shows a
 * dialog with the new version. Feedback is sent through the input screen and stored on the server
 * under the user's guid, and quitting leads to the login screen. A second test checks that
 * destroying the screen during a data sync removes the pending handler message. Finding and
 * tapping rows by title reuses helpers imported from the netdisk test.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetdiskActivityTest.rows;
import static com.quaralia.mobileoa.actys.MOANetdiskActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOASettingActivityTest {
	LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The tips text of the row titled title. */
	static String tips(ListView lv, String title) {
		int i = rows(lv).indexOf(title);
		return TestSupport.visibleTexts(lv.getAdapter().getView(i, null, lv)).get(1);
	}

	/**
	 * nextStarted gives null when nothing was started, and calling getComponent on that null
	 * throws a NullPointerException.
	 */
	static String started() {
		return TestSupport.nextStarted().getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensCleanTheCacheSendFeedbackAndLogOut() throws Exception {
		// 2048 zero bytes are written before the screen opens, so the cache tip reads "2.00KB"
		// (2048 / 1024) before clearing and "0B" after it.
		File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "photo");
		Files.write(cached.toPath(), new byte[2048]);
		MOASettingActivity set = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOASettingActivity.class)
				.putExtra("viewtitle", "系统设置"));
		ListView lv = (ListView) set.findViewById(R.id.setListView);
		List<String> titles = rows(lv);
		// List.remove drops the first match and does nothing when there is none, so this
		// comparison ignores the sync row either way.
		titles.remove("数据同步");
		assertEquals(Arrays.asList("主题设置", "缓存清理", "意见反馈", "软件更新", "关于"), titles);

		tap(lv, "主题设置");
		assertEquals(MOAThemeSetActivity.class.getName(), started());
		tap(lv, "关于");
		assertEquals(MOAAboutActivity.class.getName(), started());

		assertEquals("2.00KB", tips(lv, "缓存清理"));
		tap(lv, "缓存清理");
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertEquals("0B", tips(lv, "缓存清理"));

		assertEquals("当前版本V1.0", tips(lv, "软件更新"));
		tap(lv, "软件更新");
		// The version check answers asynchronously, so the dialog is polled for before it is read.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals("新版本V1.1", TestSupport.visibleTexts(update.getWindow().getDecorView()).get(0));

		tap(lv, "意见反馈");
		// Feedback goes through the shared input screen, which finishes once its save tap has been
		// handled. The server record is then looked up by the feedback text.
		final FrmInputActivity input = TestSupport.launch(TestSupport.nextStarted());
		((EditText) input.findViewById(R.id.frm_input_et)).setText("希望增加夜间模式");
		input.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return input.isFinishing();
			}
		});
		JsonObject feedback = server.data().find("appFeedbacks", "FeedBackContent", "希望增加夜间模式");
		assertEquals("u-zhangwei", Data.s(feedback, "UserGuid"));

		// The quit button shows the logged-in account's name.
		assertEquals("退出当前账号(zhangwei)", ((android.widget.TextView) set.findViewById(R.id.quitButton)).getText().toString());
		set.findViewById(R.id.rl_quitButton).performClick();
		// lets ButterKnife's click debouncing (one flag for all screens) re-enable clicks
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JSSLoginActivity.class.getName(), started());
		assertTrue(set.isFinishing());
	}

	@Test
	public void closingDuringSyncStopsTheRing() {
		// setup() runs the screen through create, start and resume. Tapping the sync row posts
		// message 0 to the screen's handler, and pause, stop and destroy must take it away.
		ActivityController<MOASettingActivity> c = Robolectric.buildActivity(MOASettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MOASettingActivity.class).putExtra("viewtitle", "系统设置")).setup();
		tap((ListView) c.get().findViewById(R.id.setListView), "数据同步");
		assertTrue(c.get().handler.hasMessages(0));
		c.pause().stop().destroy();
		assertFalse(c.get().handler.hasMessages(0));
	}
}
