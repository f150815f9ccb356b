/*
 * Opens web-info detail screens for several stub items and checks their rendering, font switch,
 * feedback, links, attachments and collecting. open launches the detail with an InfoGuid and waits
 * until the WebView has been given HTML, has loaded a URL or the tips view is shown, because items
 * render in one of those ways. html reads the last loadDataWithBaseURL content and tag reads the
 * screen's tag through a helper from the collection test. Reads of the server's data are made
 * inside blocks synchronized on the data object.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.launchStarted;
import static com.quaralia.mobileoa.actys.MOAMailEditActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MOAWebInfoDetailActivityTest {
	LocalServer server;
	MOAWebInfoDetailActivity detail;
	ShadowWebView web;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens an item as the list's tap does and waits until its detail has been read. */
	private void open(String infoGuid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MOAWebInfoDetailActivity.class);
		i.putExtra("viewtitle", "信息详情");
		i.putExtra("InfoGuid", infoGuid);
		detail = TestSupport.launch(i);
		web = shadowOf((WebView) detail.findViewById(R.id.mail_detail_webview));
		// Covers the three outcomes: a text item loads HTML, a link item loads a URL and an
		// attachment or missing item shows the tips view.
		TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null || web.getLastLoadedUrl() != null
				|| detail.findViewById(R.id.tvTips).isShown());
	}

	private String html() {
		// Only usable once HTML has been loaded, since before then there is no last load to read.
		return web.getLastLoadDataWithBaseURL().data;
	}

	private String tag() {
		return MOACollectionActivityTest.tag(detail);
	}

	@Test
	public void textItemShowsItsBodyAndFeedbackTogglesFontAndTakesFeedback() {
		open("wi-1");
		assertTrue(html().contains("《优化营商环境条例》解读") && html().contains("政策法规科") && html().contains("条例共七章七十二条"));
		assertTrue(html().contains("刘洋") && html().contains("解读很详细，受益匪浅。"));
		assertTrue(html().contains("css/mail.css"));
		assertEquals("2130837814", tag());
		// Each press of the right button switches the page between the mail.css and mail2.css
		// stylesheets.
		detail.getNbBar().nbRight.performClick();
		assertTrue(html().contains("css/mail2.css"));
		detail.getNbBar().nbRight.performClick();
		assertTrue(html().contains("css/mail.css"));

		tap(detail.findViewById(R.id.ivRight));
		// peek reads the started intent without removing it, so launchStarted can still launch the
		// feedback screen.
		Intent intent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertFalse(intent.getBooleanExtra("showNotice", true));
		MOAFeedBackActivity feedback = launchStarted();
		ListView existing = (ListView) feedback.findViewById(R.id.moa_feedback_lv);
		// The item already has one feedback entry.
		TestSupport.waitFor(() -> existing.getAdapter().getCount() == 1);
		((EditText) feedback.findViewById(R.id.moa_feedback_et)).setText("请各科室认真学习");
		feedback.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(() -> feedback.isFinishing());
		// The feedback screen's result is handed back by hand, and the detail then reloads its
		// HTML with the new entry.
		shadowOf(detail).receiveResult(intent, shadowOf(feedback).getResultCode(), null);
		TestSupport.waitFor(() -> html().contains("请各科室认真学习"));
		synchronized (server.data()) {
			// The stored entry carries the display name of the user who is logged in.
			assertEquals("张伟", Data.s(server.data().find("webFeedbacks", "FeedBackContent", "请各科室认真学习"), "DispName"));
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void linkItemOpensItsLinkAndAttachItemItsAttachments() {
		open("wi-3");
		// A link item loads its URL from the stub server, and its feedback icon is disabled.
		assertEquals(server.url() + "/oa/webinfo/q3.html", web.getLastLoadedUrl());
		assertFalse(detail.findViewById(R.id.ivRight).isEnabled());

		open("wi-4");
		// The tips view shows the number of attachments, here 2.
		assertEquals("2", ((TextView) detail.findViewById(R.id.tvTips)).getText().toString());
		tap(detail.findViewById(R.id.rlBlock));
		Intent attach = TestSupport.nextStarted();
		assertEquals(MOAAttachListActivity.class.getName(), attach.getComponent().getClassName());
		// The attachment list screen gets a type string and the serialized attachment maps in
		// order.
		assertEquals("CLASSITFY", attach.getStringExtra("type"));
		List<HashMap<String, String>> files = (List<HashMap<String, String>>) attach.getSerializableExtra("attachList");
		assertEquals("实施意见全文.pdf", files.get(0).get("AttachFileName"));
		assertEquals("附件二：任务分工.doc", files.get(1).get("AttachFileName"));
	}

	@Test
	public void deletedItemTakesCollectAndAttachTapsWithoutDetail() {
		detail = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAWebInfoDetailActivity.class)
				.putExtra("viewtitle", "信息详情").putExtra("InfoGuid", "wi-gone"));
		// A guid the server does not have gives a toast and the uncollected tag, and taps on
		// collect and attachments start nothing.
		assertEquals("信息不存在或已删除", TestSupport.waitForToast());
		assertEquals("2130837812", tag());
		tap(detail.findViewById(R.id.ivMiddle));
		tap(detail.findViewById(R.id.rlBlock));
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void itemIsCollectedAndUncollected() {
		open("wi-2");
		// open may also end on the tips view, so this waits for the HTML as well.
		TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		assertEquals("2130837812", tag());
		// Collecting into category index 1 flips the tag, and the stored favourite has category
		// fc-2 and type 2.
		MOACollectionActivityTest.collectInto(detail, 1);
		assertEquals("2130837814", tag());
		synchronized (server.data()) {
			JsonObject fav = server.data().find("favorites", "RelationGuid", "wi-2");
			assertEquals("fc-2/2", Data.s(fav, "CategoryGuid") + "/" + Data.s(fav, "FavType"));
		}
		MOACollectionActivityTest.uncollect(detail);
		assertEquals("2130837812", tag());
		synchronized (server.data()) {
			// Uncollecting removes the stored favourite altogether.
			assertNull(server.data().find("favorites", "RelationGuid", "wi-2"));
		}
	}
}
