/*
 * Tests the mail detail screen while logged in as zhangwei against a fresh server. Each check
 * opens a mail with a MAILGUID and boxType intent, as a mailbox row does, and waits for the body
 * to load into the WebView. Actions are started from the "more" sheet and use the shared tap,
 * choose and launchStarted helpers. Their effects are checked in the server's data. Server data is
 * read while holding its lock, as every server-data read in these tests does.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.sheetItem;
import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.choose;
import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.launchStarted;
import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOAMailDetailActivityTest {
	LocalServer server;
	MOAMailDetailActivity detail;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens a mail as the mailbox row does and waits for its body and feedback. */
	private void open(String mailGuid, String boxType) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAMailDetailActivity.class);
		i.putExtra("MAILGUID", mailGuid);
		i.putExtra("boxType", boxType);
		// open() replaces detail, so html() and text() read the most recently opened mail.
		detail = TestSupport.launch(i);
		// A body in the WebView marks the end of loading.
		TestSupport.waitFor(() -> html() != null);
	}

	private String html() {
		// ShadowWebView records the last loadDataWithBaseURL call; the result stays null until the
		// body arrives.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.mail_detail_webview)).getLastLoadDataWithBaseURL();
		return page == null ? null : page.data;
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the "more" sheet. */
	private void more(String item) {
		tap(detail.findViewById(R.id.ivRight));
		// The entry's position is taken from its place among the sheet's visible texts. This needs
		// one text per entry, in order; a missing entry gives -1.
		sheetItem(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).indexOf(item));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void readShowsBodyPeopleAttachmentsAndFeedback() {
		open("m-1", "100000");
		assertEquals("关于第三季度工作会议的安排", text(R.id.mail_detail_MailTitle));
		assertEquals("李娜", text(R.id.mail_detail_sendPersons));
		assertEquals("张伟;王强", text(R.id.mail_detail_receivePersons));
		assertEquals("刘洋", text(R.id.mail_detail_chaosongPersons));
		assertEquals(View.GONE, detail.findViewById(R.id.mail_detaul_ll_misong).getVisibility());
		assertTrue(html().contains("第三季度工作会议拟定于下周三上午召开"));
		// the senders' HTML is shown without running script
		assertFalse(((WebView) detail.findViewById(R.id.mail_detail_webview)).getSettings().getJavaScriptEnabled());
		assertEquals("1", text(R.id.tvTips));
		synchronized (server.data()) {
			assertEquals("1", Data.s(server.data().box("m-1", "u-zhangwei", "100000"), "haveread"));
			// opening signs it, as the app takes a read mail for signed
			assertFalse(Data.s(server.data().box("m-1", "u-zhangwei", "100000"), "SignDate").isEmpty());
		}
		// The attachment block opens the attachment list with type "MAIL" and the attachments as a
		// serialized list of maps.
		tap(detail.findViewById(R.id.rlBlock));
		Intent attach = TestSupport.nextStarted();
		assertEquals(MOAAttachListActivity.class.getName(), attach.getComponent().getClassName());
		assertEquals("MAIL", attach.getStringExtra("type"));
		HashMap<String, String> file = ((List<HashMap<String, String>>) attach.getSerializableExtra("attachList")).get(0);
		assertEquals("会议议程.docx", file.get("AttachFileName"));
		assertTrue(file.get("AttachDownLoadUrl").contains("att-m1"));

		// a sent mail shows its secret copy and the receivers' feedback, and cannot be collected
		synchronized (server.data()) {
			// The angle brackets in this name must appear as &lt; and &gt; in the page, so names
			// are HTML-escaped before they go into the body.
			server.data().user("u-wangqiang").addProperty("DisplayName", "王强<信息科>");
		}
		open("m-5", "100001");
		assertEquals("陈静", text(R.id.mail_detail_misongPersons));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mail_detaul_ll_misong).getVisibility());
		assertTrue(html().contains("王强&lt;信息科&gt;") && html().contains("材料已整理完毕，放在网络硬盘。"));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.ivMiddle).getVisibility());
	}

	@Test
	public void replyForwardAddReceiverAndTaskMail() {
		open("m-1", "100000");
		// Contacts are synced first so the person picker can find people by name.
		MOAMailEditActivityTest.syncContacts(detail);
		// reply: to the sender, the original quoted
		more("回复");
		MOAMailEditActivity reply = launchStarted();
		assertEquals("回复:关于第三季度工作会议的安排", ((EditText) reply.findViewById(R.id.etSubject)).getText().toString());
		reply.getNbBar().nbRightText.performClick();
		assertEquals("邮件发送成功!", TestSupport.waitForToast());
		ShadowToast.reset();
		// forward: the attachment goes along to the chosen person
		more("转发");
		MOAMailEditActivity forward = launchStarted();
		// "1" on the forward screen shows that the original attachment was carried over.
		assertEquals("1", ((TextView) forward.findViewById(R.id.tvAddAttachTips)).getText().toString());
		tap(forward.findViewById(R.id.ibReceiver));
		choose("陈静");
		forward.getNbBar().nbRightText.performClick();
		assertEquals("邮件发送成功!", TestSupport.waitForToast());
		ShadowToast.reset();
		synchronized (server.data()) {
			JsonObject r = server.data().find("mails", "Subject", "回复:关于第三季度工作会议的安排");
			// A reply goes to the sender only, with the original text quoted.
			assertEquals("[\"u-lina\"]", r.get("To").toString());
			assertTrue(Data.s(r, "MailContent").contains("原始邮件") && Data.s(r, "MailContent").contains("第三季度工作会议拟定于"));
			JsonObject f = server.data().find("mails", "Subject", "转发:关于第三季度工作会议的安排");
			assertEquals("[\"u-chenjing\"]", f.get("To").toString());
			// The forwarded attachment resolves to a server file with the original name.
			assertEquals("会议议程.docx", server.data().file(f.getAsJsonArray("Attach").get(0).getAsString()).name);
		}

		more("添加收件人");
		// The picker here is the one started by the "add receiver" entry.
		choose("赵磊");
		assertEquals("添加收件人成功！", TestSupport.waitForToast());
		ShadowToast.reset();
		more("转任务邮件");
		assertEquals("已转为任务邮件！", TestSupport.waitForToast());
		ShadowToast.reset();
		synchronized (server.data()) {
			// The added receiver gets a new, unread box row for the mail.
			assertEquals("0", Data.s(server.data().box("m-1", "u-zhaolei", "100000"), "haveread"));
			assertEquals("1", Data.s(server.data().box("m-1", "u-zhangwei", "100000"), "NeedTaskMonitor"));
		}
		more("结束任务邮件");
		assertEquals("已结束任务邮件！", TestSupport.waitForToast());
		synchronized (server.data()) {
			// Ending a task mail must leave NeedTaskMonitor other than "1"; the check does not
			// require one fixed value.
			assertTrue(!"1".equals(Data.s(server.data().box("m-1", "u-zhangwei", "100000"), "NeedTaskMonitor")));
		}
	}

	@Test
	public void feedbackIsWrittenAndShown() {
		open("m-1", "100000");
		more("反馈");
		// The started intent is peeked, not taken, so launchStarted can still take it. The intent
		// is kept for handing the result back later.
		Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		MOAFeedBackActivity feedback = launchStarted();
		assertEquals(MOAMailDetailActivity.class.getName(), intent.getStringExtra("fromClassName"));
		feedback.getNbBar().nbRightText.performClick();
		// Empty content is refused with a toast, and the screen stays open.
		assertEquals("请输入反馈内容", TestSupport.waitForToast());
		((EditText) feedback.findViewById(R.id.moa_feedback_et)).setText("会议材料已收到");
		feedback.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		// The result is delivered to the detail screen by hand because the two screens are not
		// linked here. The detail then reloads and shows the new feedback.
		shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> html().contains("会议材料已收到"));
		synchronized (server.data()) {
			assertEquals("u-zhangwei", Data.s(server.data().find("mailFeedbacks", "Content", "会议材料已收到"), "UserGuid"));
		}
	}
}
