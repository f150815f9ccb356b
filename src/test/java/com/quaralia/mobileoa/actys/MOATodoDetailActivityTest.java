/*
 * Exercises the to-do detail screen against the stub server. It covers a form item with its steps
 * and attachments reached through the operate popup, a handled item opened after a to-do that must
 * show only its own values, and attachments that are downloaded, opened and deleted. It also
 * covers pen strokes on a PDF that are sent with the next step, and a body edited in an external
 * office app that is uploaded when that app broadcasts its save. open() launches the detail and
 * waits for its form, popup() taps a popup button and returns the started intent, and draft()
 * seeds a fresh draft with a body and a table.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.sheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.dianju.showpdf.DJContentView;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.action.MOADownLoadAction;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// "istodo" is "1" for an item from the to-do tab and "0" for a handled one. The handle
		// flag is passed under the key as spelled.
		final MOATodoDetailActivity d = TestSupport.launch(new Intent(app, MOATodoDetailActivity.class)
				.putExtra("messageitemguid", guid).putExtra("istodo", istodo).putExtra("CanHanle", "1"));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends on either path: the web view is hidden because a PDF shows the
				// form, or it has loaded a URL.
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
		// The latest popup window is read from the whole application. The tapped button must be
		// visible, and the returned intent is null when the tap starts nothing.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		View b = pop.getContentView().findViewById(buttonId);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		return TestSupport.nextStarted();
	}

	@Test
	public void formItemWithStepsAndAttachments() throws Exception {
		MOATodoDetailActivity d = open("mi-1", "1");
		// The form URL is the server's form path with the item's guid. A plain form shows no PDF
		// and no body-edit button, and a to-do keeps its right-hand send text.
		assertEquals(server.url() + "/oa/OAWebService/form?MessageItemGuid=mi-1", shadowOf(d.webViewForm).getLastLoadedUrl());
		assertEquals(View.GONE, d.pdfForm.getVisibility());
		assertEquals(View.GONE, d.btnZWBJ.getVisibility());
		assertEquals(View.VISIBLE, d.getNbBar().nbRightText.getVisibility());

		Intent steps = popup(d, R.id.btn_operatemenu_step);
		MOATodoStepActivity s = TestSupport.launch(steps);
		String html = shadowOf(s.webStep).getLastLoadDataWithBaseURL().data;
		// Both indexOf results must be positive, with "已核，请签发" before "请审核", so the steps appear
		// in that order.
		assertTrue(html.indexOf("已核，请签发") > 0 && html.indexOf("已核，请签发") < html.indexOf("请审核"));
		// the style sheets and the script the page links are in the app's assets
		Matcher linked = Pattern.compile("file:///android_asset/([^\"]+)").matcher(html);
		int found = 0;
		for (; linked.find(); found++) {
			s.getAssets().open(linked.group(1)).close();
		}
		assertEquals(3, found);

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
		// The PDF view is added after the form loads, so the test waits for it before opening the
		// next item.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return todo.pdfForm.getChildCount() > 0;
			}
		});
		// then a handled item without PDF or attachments: its form, no attachments, its steps
		MOATodoDetailActivity done = open("mi-5", "0");
		// The handled item loads its own form and hides the PDF left over from the item before.
		assertEquals(server.url() + "/oa/OAWebService/form?MessageItemGuid=mi-5", shadowOf(done.webViewForm).getLastLoadedUrl());
		assertEquals(View.GONE, done.pdfForm.getVisibility());
		Intent steps = popup(done, R.id.btn_operatemenu_step);
		// With no attachments, the attachment button is INVISIBLE rather than gone. The step page
		// shows this item's text and none of the earlier item's.
		assertEquals(View.INVISIBLE, shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_operatemenu_attach).getVisibility());
		String html = shadowOf(((MOATodoStepActivity) TestSupport.launch(steps)).webStep).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("同意签发") && !html.contains("请领导批示"));
	}

	/** A new 发文 draft waiting for zhangwei at 拟稿 (may edit the body and manage attachments), with a body and a table. */
	private String draft() {
		// A new to-do on process "proc-fw" waiting for the same user. The body is stored as a
		// "webflowattach" material and the table as an "attach" of 2000 zero bytes, and the item's
		// message guid is returned.
		JsonObject t = server.data().addTodo("proc-fw", "关于印发值班制度的通知", "u-zhangwei", "u-zhangwei");
		JsonArray mats = server.data().find("pvis", "PVIGuid", Data.s(t, "PVIGuid")).getAsJsonArray("Materials");
		mats.add(Data.obj("MaterialInstanceGuid", server.data().putFile("值班制度.doc", "值班制度（初稿）".getBytes(StandardCharsets.UTF_8)), "MaterialType", "webflowattach"));
		mats.add(Data.obj("MaterialInstanceGuid", server.data().putFile("值班表.xls", new byte[2000]), "MaterialType", "attach"));
		return Data.s(t, "MessageItemGuid");
	}

	private View row(ListView lv, int i) {
		// Builds a new row view from the adapter each time, so it matches the list's current data.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void attachmentsDownloadOpenAndDelete() {
		String guid = draft();
		// Opens the attachment list through the popup of the draft's detail screen.
		final MOAAttachListActivity a = TestSupport.launch(popup(open(guid, "1"), R.id.btn_operatemenu_attach));
		ListView lv = (ListView) a.findViewById(R.id.moa_attach_list_lv);
		assertEquals(2, lv.getAdapter().getCount());

		// a tap downloads (the download manager opens), the next tap opens the downloaded file
		lv.performItemClick(null, 1, 1);
		assertEquals(MOADownloadAttachManagerActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		final File file = new File(AppUtil.getStoragePath() + "/attach/todo/值班表.xls");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return file.length() == 2000 && new MOADownLoadAction(a).getDownloadList().isEmpty();
			}
		});
		// With the file already on disk, the same tap starts an ACTION_VIEW intent on it instead.
		lv.performItemClick(null, 1, 1);
		Intent view = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().endsWith(".xls"));

		// the body can't be deleted (the server refuses), the table can
		row(lv, 0).findViewById(R.id.moa_attach_list_delete).performClick();
		// android.R.id.button1 is the dialog's positive button, which confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals("正文不能删除", TestSupport.waitForToast());
		// Resetting the toasts keeps the next check from reading the earlier refusal.
		ShadowToast.reset();
		row(lv, 1).findViewById(R.id.moa_attach_list_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals("删除成功", TestSupport.waitForToast());
		// Both the list and the server's materials go down to one entry.
		assertEquals(1, lv.getAdapter().getCount());
		JsonObject t = server.data().find("todos", "MessageItemGuid", guid);
		assertEquals(1, server.data().find("pvis", "PVIGuid", Data.s(t, "PVIGuid")).getAsJsonArray("Materials").size());
	}

	private static void touch(View v, int action, float x, float y) {
		// Each event is recycled once dispatched, since MotionEvent.obtain takes it from a shared
		// pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pdfSignedWithThePenGoesWithTheSend() {
		// The setting is stored before the detail opens, so the screen reads it at launch and
		// shows the writing bar.
		FrmDBService.setConfigValue("MOA_Key_WriteSign", "1");
		final MOATodoDetailActivity d = open("mi-2", "1");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return d.pdfForm.getChildCount() > 0;
			}
		});
		assertEquals(View.GONE, d.webViewForm.getVisibility());
		assertEquals(View.VISIBLE, d.linShouxie.getVisibility());
		// The PDF view is the first child of the PDF container, and strokes are read back from it
		// as nodes.
		DJContentView dj = (DJContentView) d.pdfForm.getChildAt(0);
		View bar = d.linShouxie.getChildAt(0);

		// the pen settings come back as the code reads them
		bar.findViewById(R.id.linSetting).performClick();
		Intent pen = TestSupport.nextStarted();
		MOADJSettingActivity settings = TestSupport.launch(pen);
		// Saving the pen settings unchanged returns width 3 and colour 0, and the result is handed
		// back to the detail by hand.
		settings.getNbBar().nbRightText.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		Intent penResult = shadowOf(settings).getResultIntent();
		assertEquals(3, penResult.getIntExtra("width", -1));
		assertEquals(0, penResult.getIntExtra("color", -1));
		shadowOf(d).receiveResult(pen, Activity.RESULT_OK, penResult);

		// full-screen writing: one stroke on the page
		View full = bar.findViewById(R.id.linfullscrWrite);
		assertEquals(View.VISIBLE, full.getVisibility());
		full.performClick();
		// a stray stroke is undone (撤销), and another cleared (清除)
		for (int button : new int[] { R.id.btn_back, R.id.btn_clean }) {
			// A down at (50,50) and an up at (50,90) draw one stroke, and each button must leave
			// the nodes empty.
			touch(dj, MotionEvent.ACTION_DOWN, 50, 50);
			touch(dj, MotionEvent.ACTION_UP, 50, 90);
			bar.findViewById(button).performClick();
			assertEquals("", dj.getNodes());
		}
		// This down-move-up stroke is the one kept and sent.
		touch(dj, MotionEvent.ACTION_DOWN, 100, 200);
		touch(dj, MotionEvent.ACTION_MOVE, 160, 260);
		touch(dj, MotionEvent.ACTION_UP, 200, 300);

		// 下一步 → 批转: the strokes go to the send screen, and with the send to the server
		d.getNbBar().nbRightText.performClick();
		// Picks the first entry of the action sheet that the right-hand text opens.
		sheetItem(0);
		Intent next = TestSupport.nextStarted();
		// The send screen gets the strokes as "nodes" content. Its send posts them, and the test
		// waits until the server has stored a sign record with the same guid and content.
		assertEquals("nodes", next.getStringExtra("pdfornodes"));
		assertTrue(next.getStringExtra("pdfcontent").contains("strokes"));
		MOATodoNextStepActivity send = TestSupport.launch(next);
		send.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !server.data().all("signNodes").isEmpty();
			}
		});
		JsonObject sign = server.data().all("signNodes").get(0);
		assertEquals("mi-2", Data.s(sign, "MessageItemGuid"));
		assertEquals(next.getStringExtra("pdfcontent"), Data.s(sign, "PDFContent"));
	}

	@Test
	public void bodyEditedInWpsIsUploadedWhenSaved() throws Exception {
		// Registers a package with the office app's name in the shadow package manager, so the
		// detail offers body editing and shows the edit button.
		PackageInfo wps = new PackageInfo();
		wps.packageName = "cn.wps.moffice_eng";
		wps.applicationInfo = new ApplicationInfo();
		wps.applicationInfo.packageName = wps.packageName;
		shadowOf(app.getPackageManager()).installPackage(wps);
		String guid = draft();
		MOATodoDetailActivity d = open(guid, "1");
		assertEquals(View.VISIBLE, d.btnZWBJ.getVisibility());
		d.btnZWBJ.performClick();
		// The one-element array lets the anonymous Callable keep the first intent it finds; the
		// poll stops at the first non-null one.
		final Intent[] started = new Intent[1];
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (started[0] = TestSupport.nextStarted()) != null;
			}
		});
		// The started intent targets the office app's start activity and names this app as
		// ThirdPackage. Its data path is a local copy of the body, holding the draft bytes.
		assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", started[0].getComponent().getClassName());
		assertEquals(app.getPackageName(), started[0].getStringExtra("ThirdPackage"));
		File doc = new File(started[0].getData().getPath());
		assertEquals("值班制度（初稿）", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));

		// the office app saves its edit and says so
		Files.write(doc.toPath(), "值班制度（修改稿）".getBytes(StandardCharsets.UTF_8));
		// The broadcast names this app as ThirdPartyPackage. The detail then uploads the saved
		// file, and the server's first material must hold the edited bytes.
		app.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved").putExtra("ThirdPartyPackage", app.getPackageName()));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "正文编辑修改完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JsonObject body = server.data().find("pvis", "PVIGuid", Data.s(server.data().find("todos", "MessageItemGuid", guid), "PVIGuid"))
				.getAsJsonArray("Materials").get(0).getAsJsonObject();
		assertEquals("值班制度（修改稿）", new String(server.data().file(Data.s(body, "MaterialInstanceGuid")).bytes, StandardCharsets.UTF_8));

		// saved again with the server out of reach: the upload says it failed
		server.stop();
		app.sendBroadcast(new Intent("cn.wps.moffice.broadcast.AfterSaved").putExtra("ThirdPartyPackage", app.getPackageName()));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "发文原稿上传失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
