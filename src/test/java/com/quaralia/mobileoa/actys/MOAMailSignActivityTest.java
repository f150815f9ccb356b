/*
 * Drives the mail sign-status screen against a local stub server after an OA login, with a fresh
 * server started in setUp and stopped in tearDown so tests share no server state. The first test
 * records one receiver's sign through a server call and opens the screen for that mail. It then
 * checks which rows show a sign date and which show a selectable radio button, and runs select-all
 * and recall from the right-button popup. The second test stops the server before launching, so
 * the load fails and the menu must leave the screen open.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MOAMailSignActivityTest {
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

	/**
	 * Clicks the navigation bar's right button, then picks the list entry at index from the
	 * application's latest popup window; the lookup only finds the popup because the click that
	 * shows it comes first.
	 */
	private void menu(MOAMailSignActivity sign, int index) {
		sign.getNbBar().nbRight.performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResManager.getIdInt("listIcon"));
		items.performItemClick(null, index, index);
	}

	/**
	 * Searches only the list's laid-out children and returns null when no row's visible texts
	 * contain name, which is why the test waits for three children before calling it.
	 */
	private static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (TestSupport.visibleTexts(lv.getChildAt(i)).contains(name)) return lv.getChildAt(i);
		return null;
	}

	@Test
	public void signListShowsWhoSignedAndTakesTheMailBackFromTheOthers() {
		// Gives the list a mix of signed and unsigned receivers for the same mail.
		server.call("Mail_SignMail_V6", Data.obj("UserGuid", "u-lina", "MailGuid", "m-5", "MailGuidList", "m-5"));
		// the outbox swipe's intent
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAMailSignActivity.class);
		i.putExtra("MailGuid", "m-5");
		final MOAMailSignActivity sign = TestSupport.launch(i);
		final ListView lv = (ListView) sign.findViewById(R.id.lv);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 3);
		// 李娜 signed (her date shows), 王强 and the secret copy's 陈静 can still be chosen
		View lina = row(lv, "李娜"), wang = row(lv, "王强");
		assertEquals(View.VISIBLE, lina.findViewById(R.id.time).getVisibility());
		assertEquals(View.GONE, lina.findViewById(R.id.rb).getVisibility());
		assertTrue(TestSupport.visibleTexts(wang).contains("信息科"));
		assertEquals(View.VISIBLE, wang.findViewById(R.id.rb).getVisibility());

		menu(sign, 0); // 全选: the unsigned receivers only
		menu(sign, 1); // 收回
		assertEquals("收回成功!", TestSupport.waitForToast());
		assertTrue(sign.isFinishing());
		synchronized (server.data()) {
			// The two unsigned receivers, the secret copy included, lose the mail from box 100000
			// while the signed receiver keeps it.
			assertNull(server.data().box("m-5", "u-wangqiang", "100000"));
			assertNull(server.data().box("m-5", "u-chenjing", "100000"));
			assertNotNull(server.data().box("m-5", "u-lina", "100000"));
		}
	}

	@Test
	public void theMenuDoesNothingWhenTheSignListFailedToLoad() {
		server.stop();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAMailSignActivity.class);
		i.putExtra("MailGuid", "m-5");
		MOAMailSignActivity sign = TestSupport.launch(i);
		// The failed load shows the network-error toast, and the two menu picks after it must not
		// recall or close anything.
		assertEquals("网络异常，请检查网络连接", TestSupport.waitForToast());
		menu(sign, 0);
		menu(sign, 1);
		assertFalse(sign.isFinishing());
	}
}
