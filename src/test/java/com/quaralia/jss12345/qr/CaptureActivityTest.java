/*
 * Feeds decoded QR text straight into the capture screen's decode handler, with a stub server and
 * a logged-in user, and follows what it starts. A scan the screen accepts finishes it and starts
 * the PC login screen with the scanned text as its url extra; that screen's toast then reports the
 * server's answer. A scan it rejects leaves the capture screen open and starts no intent with a
 * component.
 */
package com.quaralia.jss12345.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.jss12345.actys.PcLoginActivity;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scanning the PC's login code (the decoded result handed over as the library delivers it) logs the PC in. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		FrmDBService.setConfigValue("MOA_KEY_ISLogin", "1");
		FrmDBService.setConfigValue("MOA_KEY_LoginId", "citizen");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Scans text and runs the PC login it leads to; returns the toast shown, or null when nothing was opened. */
	private String scan(String text) {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The result carries only text and format: no raw bytes, result points or camera source
		// data.
		capture.handleDecode(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
		Intent next = TestSupport.nextStarted();
		if (!capture.isFinishing()) {
			assertTrue("only the camera permission request", next == null || next.getComponent() == null);
			return null;
		}
		assertEquals(PcLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(text, next.getStringExtra("url"));
		Activity login = TestSupport.launch(next);
		// The login screen's toast is awaited because it follows the server's reply; the screen
		// must be finishing once it appears.
		String toast = TestSupport.waitForToast();
		assertTrue(login.isFinishing());
		return toast;
	}

	@Test
	public void scanLogsPcIn() {
		assertEquals("验证成功", scan(server.url() + "/jss/pclogin?code=pc-20240001"));
		JsonObject code = server.data().find("pcLoginCodes", "code", "pc-20240001");
		assertEquals("1", Data.s(code, "Used"));
		assertEquals("citizen", Data.s(code, "LoginName"));
	}

	@Test
	public void refusedPcLogin() {
		ShadowToast.reset();
		assertEquals("验证失败", scan(server.url() + "/jss/pclogin?code=pc-19990000"));
		// The refused code is not one the stub accepts; the other stored code is checked to stay
		// unused after the refused attempt.
		assertFalse("1".equals(Data.s(server.data().find("pcLoginCodes", "code", "pc-20240002"), "Used")));

		ShadowToast.reset();
		// Plain text that is no login URL: scan returns null because the capture screen stays
		// open, and the rejection shows only as a toast.
		assertNull(scan("欢迎关注12345"));
		assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
	}
}
