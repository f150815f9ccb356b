/*
 * Feeds four real replies through the task flow: a good login, a wrong password, an unknown
 * method, and an unreachable server. It checks which callback each reply reaches. A second test
 * passes no callbacks and reads the toast the flow shows in their place.
 */
package com.quaralia.frame.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrmTaskDealFlowTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own server and activity.
	 */
	LocalServer server = TestSupport.startServer();
	BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

	@After
	public void tearDown() {
		server.stop();
	}

	/** The server's replies as a screen gets them: success, business refusal, server error, none. */
	private JsonObject[] replies() throws Exception {
		JsonObject good = new JsonObject(), bad = new JsonObject();
		good.addProperty("LoginID", "zhangwei");
		good.addProperty("Password", MDUtil.authPassword("111111"));
		bad.addProperty("LoginID", "zhangwei");
		bad.addProperty("Password", MDUtil.authPassword("000000"));
		// Binding and then closing a socket leaves a local port that refuses connections, so the
		// fourth request fails at the network level.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		return new JsonObject[] { MOACommonAction.request(good, "UserLogin_V6"), MOACommonAction.request(bad, "UserLogin_V6"),
				MOACommonAction.request(good, "NoSuchMethod_V6"),
				MOACommonAction.request(good, "UserLogin_V6", "http://127.0.0.1:" + closed.getLocalPort() + "/jss") };
	}

	@Test
	public void routesEachReplyToItsOperation() throws Exception {
		final List<String> calls = new ArrayList<String>();
		for (JsonObject reply : replies()) {
			// The callbacks are, in order: business success, business error with its description,
			// network failure, and server error. The expected list shows the unknown method
			// counting as a server error.
			new FrmTaskDealFlow(activity, reply, () -> calls.add("business"), d -> calls.add("business error " + d),
					() -> calls.add("net"), () -> calls.add("server")).dealFlow();
		}
		assertEquals(Arrays.asList("business", "business error 用户名或密码错误", "server", "net"), calls);
	}

	@Test
	public void missingOperationsShowTheFrameworkMessage() throws Exception {
		List<String> toasts = new ArrayList<String>();
		for (JsonObject reply : replies()) {
			ShadowToast.reset();
			// With every callback null, the flow falls back to a toast. The successful login shows
			// none, so the first entry stays null.
			new FrmTaskDealFlow(activity, reply, null, null, null, null).dealFlow();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		assertNull(toasts.get(0));
		assertEquals(Arrays.asList("用户名或密码错误", "unknown method", "网络异常，请检查网络连接"), toasts.subList(1, 4));
	}
}
