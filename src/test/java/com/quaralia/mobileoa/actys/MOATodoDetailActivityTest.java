package com.quaralia.mobileoa.actys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOATodoDetailActivityTest {
	LocalServer server;
	Application app;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The detail as the list opens it (a row of the to-do or done tab). */
	private MOATodoDetailActivity open(String guid, String istodo) {
		final MOATodoDetailActivity d = TestSupport.launch(new Intent(app, MOATodoDetailActivity.class)
				.putExtra("messageitemguid", guid).putExtra("istodo", istodo).putExtra("CanHanle", "1"));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return d.webViewForm.getVisibility() == View.GONE || shadowOf(d.webViewForm).getLastLoadedUrl() != null;
			}
		});
		return d;
	}

	/** Taps one of the popup's buttons (步骤 / 附件) and returns the screen it starts. */
	private Intent popup(MOATodoDetailActivity d, int buttonId) {
		d.btnOperate.performClick();
		// ButterKnife's click debouncing is re-enabled by a posted message
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		View b = pop.getContentView().findViewById(buttonId);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		return TestSupport.nextStarted();
	}

	@Test
	public void formItemWithStepsAndAttachments() {
		MOATodoDetailActivity d = open("mi-1", "1");
		assertEquals(server.url() + "/oa/OAWebService/form?MessageItemGuid=mi-1", shadowOf(d.webViewForm).getLastLoadedUrl());
		assertEquals(View.GONE, d.pdfForm.getVisibility());
		assertEquals(View.GONE, d.btnZWBJ.getVisibility());
		assertEquals(View.VISIBLE, d.getNbBar().nbRightText.getVisibility());

		Intent steps = popup(d, R.id.btn_operatemenu_step);
		MOATodoStepActivity s = TestSupport.launch(steps);
		String html = shadowOf(s.webStep).getLastLoadDataWithBaseURL().data;
		assertTrue(html.indexOf("已核，请签发") > 0 && html.indexOf("已核，请签发") < html.indexOf("请审核"));

		Intent attach = popup(d, R.id.btn_operatemenu_attach);
		assertEquals(MOAAttachListActivity.class.getName(), attach.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<HashMap<String, String>> l = (List<HashMap<String, String>>) attach.getSerializableExtra("attachList");
		assertEquals("安全生产大检查通知.doc", l.get(0).get("AttachFileName"));
		assertEquals("检查表.xls", l.get(1).get("AttachFileName"));
		assertEquals("att-fw1", l.get(1).get("attachguid"));
		assertEquals("TODO", attach.getStringExtra("type"));
		assertEquals("1", attach.getStringExtra("attachtype"));
		assertEquals("mi-1", attach.getStringExtra("messageitemguid"));
	}

	@Test
	public void doneItemAfterTodoItemShowsItsOwnValues() {
		// a to-do with a PDF, an attachment and its own steps
		final MOATodoDetailActivity todo = open("mi-2", "1");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return todo.pdfForm.getChildCount() > 0;
			}
		});
		// then a handled item without PDF or attachments: its form, no attachments, its steps
		MOATodoDetailActivity done = open("mi-5", "0");
		assertEquals(server.url() + "/oa/OAWebService/form?MessageItemGuid=mi-5", shadowOf(done.webViewForm).getLastLoadedUrl());
		assertEquals(View.GONE, done.pdfForm.getVisibility());
		Intent steps = popup(done, R.id.btn_operatemenu_step);
		assertEquals(View.INVISIBLE, shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_operatemenu_attach).getVisibility());
		String html = shadowOf(((MOATodoStepActivity) TestSupport.launch(steps)).webStep).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("同意签发") && !html.contains("请领导批示"));
	}
}
