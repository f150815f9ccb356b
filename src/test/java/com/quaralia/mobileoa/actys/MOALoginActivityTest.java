/*
 * Tests the OA login flow against a local server started by startServerWithoutBroker. The first
 * test opens login from the module grid and signs in. It checks the values stored through
 * FrmDBService and the platform answers saved after login. It then reopens the screen to check the
 * cached photo and the copied device id. Other tests cover the refusal toasts and the platform
 * settings screen, which stores and tests the address. The last test checks that the about screen
 * shows the intro again. Config values and the image disk cache carry state from one screen to the
 * next.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.stubs.LocalServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MOALoginActivityTest {
	/**
	 * A fresh server is created in setUp and stopped in tearDown, one per test.
	 */
	private LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServerWithoutBroker();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void tap(View v) {
		v.performClick();
		// Draining the main looper makes any work posted by the click run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen as the splash opens it, its module grid, and a tap on the named module. */
	private static Intent openModule(String name) {
		MOAMainActivity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
		// The third child of the tab bar leads to the module grid; the grid fills in later, so the
		// test waits until it holds more than ten modules.
		tap(((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(2));
		final GridView grid = (GridView) main.findViewById(R.id.gv);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 10);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((com.quaralia.mobileoa.adapter.MOAIconAdapter) grid.getAdapter()).list.get(i).moduleName)) {
				// The loop has no break, so every module with that name is clicked; the caller
				// gets the first started intent.
				grid.performItemClick(null, i, 0);
			}
		}
		return TestSupport.nextStarted();
	}

	private static String login(Activity screen, String name, String password) {
		// Clearing old toasts makes waitForToast report this attempt's toast, not one from an
		// earlier attempt in the same test.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.etLoginId)).setText(name);
		((EditText) screen.findViewById(R.id.etPsw)).setText(password);
		tap(screen.findViewById(R.id.btLogin));
		return TestSupport.waitForToast();
	}

	@Test
	public void loginFromModuleListStoresUserAndOpensMainScreen() throws Exception {
		Intent intent = openModule("OA登录");
		assertEquals(MOALoginActivity.class.getName(), intent.getComponent().getClassName());
		final MOALoginActivity screen = TestSupport.launch(intent);
		// the intro shows on the first open only
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// "1" is recorded after the intro is shown, and the second open below checks that it is
		// not shown again.
		assertEquals("1", FrmDBService.getConfigValue("MOAConfigKeys_IntroOpened"));

		// A lock pattern is stored before login so the test can check that login clears it to "".
		FrmDBService.setConfigValue("FrmConfigKeys_LockPattern:u-zhangwei", "0124");
		((EditText) screen.findViewById(R.id.etLoginId)).setText(" ZhangWei ");
		((EditText) screen.findViewById(R.id.etPsw)).setText("111111");
		tap(screen.findViewById(R.id.btLogin));
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals(MOAMainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertEquals("u-zhangwei", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		assertEquals("张伟", FrmDBService.getConfigValue("MOA_KEY_DisplayName"));
		assertEquals("zhangwei", FrmDBService.getConfigValue("MOA_KEY_LoginId"));
		// The stored password is MDUtil.authPassword of the typed text, not the text itself.
		assertEquals(MDUtil.authPassword("111111"), FrmDBService.getConfigValue("MOA_KEY_PSW"));
		assertEquals("u-zhangwei", FrmDBService.getConfigValue("MOAConfigKeys_LoginPageUserGuid"));
		assertEquals("1", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
		assertEquals("", FrmDBService.getConfigValue("FrmConfigKeys_LockPattern:u-zhangwei"));
		// the platform check: its answers are stored, and it saw this device
		assertEquals("tcp://127.0.0.1:1", FrmDBService.getConfigValue("MOA_MQTT_URI"));
		assertEquals("1", FrmDBService.getConfigValue("MOA_Key_WriteSign"));
		String deviceId = PhoneUtil.getDeviceId(RuntimeEnvironment.getApplication());
		// The server's user record must hold this device's id under IMEI.
		assertEquals(deviceId, server.data().user("u-zhangwei").get("IMEI").getAsString());

		// the next open shows the last user's photo and no intro; a tap on it shows and copies the device id
		ShadowDialog.reset();
		MOALoginActivity again = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		final String photoUrl = server.url() + "/oa/OAWebService/ReadPhoto_V6?UserGuid=u-zhangwei";
		// The image loader fetches in the background, so the test waits until the disk cache has a
		// file for the photo URL. It then compares that file with the server's photo bytes.
		TestSupport.waitFor(() -> ImageLoader.getInstance().getDiskCache().get(photoUrl) != null
				&& ImageLoader.getInstance().getDiskCache().get(photoUrl).exists());
		assertArrayEquals(server.data().photo("u-zhangwei"), Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(photoUrl).toPath()));
		tap(again.findViewById(R.id.headImageView));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(deviceId, shadowOf(dialog).getMessage().toString());
		// Confirming the dialog is what copies the device id to the clipboard.
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		ClipboardManager clip = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(deviceId, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void refusalsShowTheirMessage() {
		MOALoginActivity screen = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		// The three refusals run in order on one screen; toasts are cleared before each one in
		// login().
		assertEquals("请输入用户名和密码", login(screen, "zhangwei", ""));
		assertEquals("用户名或密码错误", login(screen, "zhangwei", "123"));
		assertEquals("该用户未开通移动办公", login(screen, "zhaolei", "111111"));
		assertEquals(View.GONE, screen.findViewById(R.id.frm_loading).getVisibility());
		assertNull(TestSupport.nextStarted());
		// After the refusals the loading view is hidden, no screen has been started, and the login
		// flag is still empty.
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
	}

	@Test
	public void gearOpensPlatformSettingsThatStoreAndTestTheAddress() {
		MOALoginActivity login = Robolectric.buildActivity(MOALoginActivity.class).setup().get();
		tap(login.findViewById(R.id.ivSetPlatform));
		MOASetPlatform screen = TestSupport.launch(TestSupport.nextStarted());
		EditText url = (EditText) screen.findViewById(R.id.etPlatformUrl);
		// The settings screen opens prefilled with the stored platform address.
		assertEquals(server.url() + "/platform", url.getText().toString());
		ShadowToast.reset();
		tap(screen.findViewById(R.id.btTestConnect));
		assertEquals("连接成功", TestSupport.waitForToast());
		// An address that the server does not answer as a platform makes the connection test fail.
		url.setText(server.url() + "/elsewhere");
		ShadowToast.reset();
		tap(screen.findViewById(R.id.btTestConnect));
		assertEquals("连接失败", TestSupport.waitForToast());

		// The spaces around the address are trimmed, as the stored value shows.
		url.setText(" " + server.url() + "/platform2 ");
		((RadioButton) screen.findViewById(R.id.rb_java)).setChecked(true);
		// Choosing the Java radio button shows the Java service field. Saving then stores type "1"
		// together with that address and closes the screen.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.etJavaWS).getVisibility());
		((EditText) screen.findViewById(R.id.etJavaWS)).setText(server.url() + "/java2");
		tap(screen.findViewById(R.id.btSave));
		assertEquals(server.url() + "/platform2", FrmDBService.getConfigValue("MOA_PLATFORM_ADDRESS"));
		assertEquals("1", FrmDBService.getConfigValue("MOAConfigKeys_WebService_TYPE"));
		assertEquals(server.url() + "/java2", FrmDBService.getConfigValue("MOAConfigKeys_JAVA_Interface_Address"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutOpensTheIntroAgain() {
		MOASettingActivity settings = TestSupport.launch(openModule("系统设置"));
		for (int i = 0; i < settings.itemList.size(); i++) {
			if ("关于".equals(settings.itemList.get(i).title)) {
				// Every row titled "关于" is clicked; only the started intent is used next.
				settings.setListView.performItemClick(null, i, 0);
			}
		}
		MOAAboutActivity about = TestSupport.launch(TestSupport.nextStarted());
		// After the reset, the latest dialog can only be the one opened by the tap below.
		ShadowDialog.reset();
		tap(about.findViewById(R.id.tv_initpage));
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
	}
}
