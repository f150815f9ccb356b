/*
 * Checks the crash path end to end. An uncaught exception is written as one file in the crash log
 * directory. The next launch of the main screen sends that file to the server and deletes it. The
 * server record carries the logged-in user's guid and the stack trace.
 */
package com.quaralia.frame.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FrmExceptionActionTest {
	private LocalServer server;

	@Before
	public void setUp() {
		// No broker is needed, because the main screen starts push and only has to find an
		// address, not a live one.
		server = TestSupport.startServerWithoutBroker();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aCrashIsKeptAndUploadedWhenTheMainScreenOpens() {
		Robolectric.buildActivity(MOAMainActivity.class).setup();
		// The handler is called directly with a made-up thread, so the crash is logged without any
		// thread dying.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("测试崩溃"));
		final File[] kept = new File(FrmExceptionAction.getCrashLogDir()).listFiles();
		assertEquals(1, kept.length);

		// A second main screen picks up the kept file. Its removal marks the upload as done.
		Robolectric.buildActivity(MOAMainActivity.class).setup();
		TestSupport.waitFor(() -> !kept[0].exists());
		JsonObject log = server.data().find("errorLogs", "FileName", kept[0].getName());
		assertEquals("u-zhangwei", log.get("UserGuid").getAsString());
		assertTrue(log.get("LogContent").getAsString().contains("java.lang.IllegalStateException: 测试崩溃"));
	}
}
