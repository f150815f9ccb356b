package com.quaralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOALoginAction;
import com.quaralia.mobileoa.task.MOACheckLoginTask;
import com.quaralia.stubs.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared test helpers: the local server, the app's settings pointing at it, waiting for the app's
 * background tasks, and reading what a screen shows.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the local server and points the app's address settings at it. */
	public static LocalServer startServer() {
		LocalServer server = new LocalServer().start();
		configureApp(server);
		return server;
	}

	/** Starts the local server for screens that start push, with no broker behind its MQTT address. */
	public static LocalServer startServerWithoutBroker() {
		LocalServer server = new LocalServer().start();
		// Nothing listens on port 1, so push connection attempts fail instead of reaching a
		// broker.
		server.setMqttUri("tcp://127.0.0.1:1");
		configureApp(server);
		return server;
	}

	/**
	 * Every address shares the server's host and differs only in path. Pages it serves therefore
	 * pass JSBridge.isAppPage through JSS_REQUEST_URL.
	 */
	public static void configureApp(LocalServer server) {
		String url = server.url();
		FrmDBService.setConfigValue("MOA_PLATFORM_ADDRESS", url + "/platform");
		FrmDBService.setConfigValue("MOA_Interface_Address", url + "/oa");
		FrmDBService.setConfigValue("MOAConfigKeys_JAVA_Interface_Address", url + "/java");
		FrmDBService.setConfigValue("JSS_REQUEST_URL", url + "/jss");
		FrmDBService.setConfigValue("MOA_MQTT_URI", server.getMqttUri());
	}

	/** Logs an OA user in the way the OA login does: the platform check and login, then the stored user. */
	public static void loginOA(String loginId, String password) {
		MOACheckLoginTask task = new MOACheckLoginTask();
		task.loginId = loginId;
		task.psw = password;
		// The task runs synchronously here. Any result other than a JsonObject means the login
		// failed.
		Object result = task.execute();
		if (!(result instanceof JsonObject)) {
			throw new AssertionError("login failed: " + result);
		}
		MOALoginAction.setUserInfo(result, loginId, password);
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) {
		// The limit is wall-clock time, because background threads run in real time while the
		// looper is idled by hand.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// The looper is idled before each check, so results posted from background threads
				// are delivered first.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				// This short real sleep gives background threads time to progress between checks.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion failures, including the timeout, pass through unwrapped; any other
			// exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a toast and returns its text. */
	public static String waitForToast() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Callers reset ShadowToast first, otherwise an earlier toast satisfies this at
				// once.
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		// Each call takes the intent off the queue, so the next call returns the following one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and shows the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent needs an explicit component. An implicit intent has none and fails here.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs the activity through create, start, resume and visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown TextViews (buttons and fields too) under a view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty text falls back to the hint, so empty fields still show what they ask for.
			if (text == null || text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		// Children are read after the view itself, giving the texts in depth-first on-screen
		// order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
