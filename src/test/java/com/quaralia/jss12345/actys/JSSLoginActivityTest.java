/*
 * Drives the citizen login screen against the local test server, reaching it as the app does: the
 * splash activity runs, the looper idles past its delay, and the activity it starts is launched.
 * Tests fill the fields and tap buttons, then check the profile stored after a good login, the
 * module grid on the main screen, the toast for each refusal, and the screens opened by the
 * forgot, register and enter buttons.
 */
package com.quaralia.jss12345.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOAMainPageAction;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JSSLoginActivityTest {
	private LocalServer server;
	private JSSLoginActivity screen;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		Robolectric.buildActivity(JSSInitActivity.class).setup();
		// Two seconds covers the splash delay, so nextStarted returns the login intent the splash
		// routes to when nobody is logged in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen = TestSupport.launch(TestSupport.nextStarted());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A tap as the user makes it; the idle lets ButterKnife's click debounce end. */
	private void tap(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The toast record is reset first so that waitForToast sees this attempt's message, not the
	 * previous one.
	 */
	private String login(String name, String password) {
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.jss_login_name)).setText(name);
		((EditText) screen.findViewById(R.id.jss_login_pas)).setText(password);
		tap(R.id.jss_login_commit);
		return TestSupport.waitForToast();
	}

	@Test
	public void loginFromLauncherStoresProfileAndOpensModuleGrid() {
		((EditText) screen.findViewById(R.id.jss_login_name)).setText("citizen");
		((EditText) screen.findViewById(R.id.jss_login_pas)).setText("123456");
		tap(R.id.jss_login_commit);
		// The login finishes off the main thread; the screen finishing shows that the reply was
		// handled.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("c-001", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		assertEquals("王小明", FrmDBService.getConfigValue("MOA_KEY_ClientName"));
		assertEquals("320700199001011234", FrmDBService.getConfigValue("MOA_KEY_IDNumber"));
		// MOA_KEY_ISLogin set to "1" is the flag that makes the splash skip the login screen next
		// time.
		assertEquals("1", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
		Intent next = TestSupport.nextStarted();
		assertEquals(MOAMainActivity.class.getName(), next.getComponent().getClassName());

		MOAMainActivity main = TestSupport.launch(next);
		assertEquals("王小明", ((android.widget.TextView) main.findViewById(R.id.tvName)).getText().toString());
		((ViewGroup) main.findViewById(R.id.frm_main_tabbar)).getChildAt(2).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.gv);
		// The grid fills asynchronously, so the test waits until it has one item per server module
		// record.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == server.data().all("modules").size());
		assertEquals(server.data().all("modules").size(), MOAMainPageAction.getAppConfigList().size());
		// Idling lets the grid lay out its item views before their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.visibleTexts(grid).containsAll(java.util.Arrays.asList("待办事宜", "电子邮件", "OA登录")));
	}

	@Test
	public void refusalsShowTheirMessageAndKeepTheScreenUsable() {
		// Each refusal shows its own toast: empty name, empty password, wrong password and a
		// locked account.
		assertEquals("用户名不能为空", login("", "123456"));
		assertEquals("密码不能为空", login("citizen", ""));
		assertEquals("用户名或密码错误", login("citizen", "wrong"));
		// The loading view is hidden again after a refused attempt, so the user can try again.
		assertEquals(View.GONE, screen.findViewById(R.id.frm_loading).getVisibility());
		assertEquals("该账号已被锁定，请联系管理员", login("locked", "123456"));
		assertEquals(View.GONE, screen.findViewById(R.id.frm_loading).getVisibility());
		// No refusal opens another screen or stores the login flag.
		assertNull(TestSupport.nextStarted());
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
	}

	@Test
	public void enterForgotAndRegisterOpenTheirPages() {
		tap(R.id.jss_login_for);
		Intent forgot = TestSupport.nextStarted();
		assertEquals(JSSForgetPasActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals("找回密码", forgot.getStringExtra("PAGE_TITLE"));
		tap(R.id.jss_login_regist);
		Intent regist = TestSupport.nextStarted();
		assertEquals(JSSRegistActivity.class.getName(), regist.getComponent().getClassName());
		assertEquals("注册", regist.getStringExtra("PAGE_TITLE"));
		// Enter opens the main screen without logging in: the login screen finishes and the login
		// flag stays empty.
		tap(R.id.jss_login_enter);
		assertEquals(MOAMainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals("", FrmDBService.getConfigValue("MOA_KEY_ISLogin"));
	}
}
