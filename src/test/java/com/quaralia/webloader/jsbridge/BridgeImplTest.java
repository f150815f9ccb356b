/*
 * Each message is written as object:port/method?urlencoded-json, and the port string is the key
 * pairing a call with its answer. call builds a fresh p-numbered port per call, while tests that
 * must act between sending and answering pick their own port names and call answer themselves.
 * Across these tests the answer's code is 1 for an immediate reply, 4 for one returned by another
 * screen, 3 for the resume callback, 2 for pull-to-refresh and 0 for errors. The synchronous
 * prompt result is empty for accepted messages, carries JSON for some errors and is null for a
 * page on another site. Shared state is the launched activity and fragment, the port counter and a
 * local server that only the download test starts.
 */
package com.quaralia.webloader.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.ListView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;
import com.quaralia.frame.actys.common.FrmScanActivity;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.jss12345.actys.SettingActivity;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity;
import com.quaralia.mobileoa.utils.FrmPhotoAlbumActivity;
import com.quaralia.stubs.LocalServer;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.view.EJSFragment;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Each bridge group called the way a page calls it: a prompt message through EJSFragment's
 * WebChromeClient.onJsPrompt, the answer read back from the javascript: URL the Callback loads.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeImplTest {
	private Activity activity;
	private EJSFragment f;
	/**
	 * Incremented by call, so calls get p1, p2 and so on, and answer never matches an earlier
	 * call's URL.
	 */
	private int port;
	private LocalServer server;
	/**
	 * Passed as the origin to onJsPrompt; otherSitesPageGetsNoBridge changes it after launch, so
	 * the bridge judges the page by this argument.
	 */
	private String page = "http://127.0.0.1:1/page.html";

	@Before
	public void open() {
		// Set before launch so the bridge compares page URLs against this host.
		FrmDBService.setConfigValue("MOA_PLATFORM_ADDRESS", "http://127.0.0.1:1/platform");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class);
		intent.putExtra("PAGE_URL", page);
		activity = TestSupport.launch(intent);
		f = (EJSFragment) activity.getFragmentManager().findFragmentById(R.id.frgContent);
		// Drops the intent started during launch so later nextStarted calls see only what bridge
		// calls start.
		TestSupport.nextStarted();
	}

	@After
	public void stop() {
		// Only the download test starts a server.
		if (server != null) server.stop();
	}

	/** Sends the page's message; returns prompt's synchronous answer. */
	private String send(String message) {
		// The receiver does nothing; getStringResult stays null if the handler never confirms with
		// text.
		JsPromptResult r = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
		shadowOf(f.wv).getWebChromeClient().onJsPrompt(f.wv, page, message, "", r);
		// The bridge posts work to the main looper; idling runs it before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return r.getStringResult();
	}

	private void send(String port, String method, String json) throws Exception {
		// An accepted message answers the prompt with an empty string; the real answer comes later
		// through the onFinish URL.
		assertEquals("", send("EJS://epoint_bridge:" + port + "/" + method + "?" + URLEncoder.encode(json, "UTF-8")));
	}

	/** Calls method with JSON params and returns the result handed back to the page. */
	private JSONObject call(String method, String json) throws Exception {
		String p = "p" + (++port);
		send(p, method, json);
		return answer(p);
	}

	private JSONObject answer(final String p) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the last URL is the onFinish for this port, not an earlier call's.
				return shadowOf(f.wv).getLastLoadedUrl().startsWith("javascript:JSBridge.onFinish(\"" + p + "\",");
			}
		});
		String url = shadowOf(f.wv).getLastLoadedUrl();
		// Takes the JSON between the first comma and the last parenthesis: from
		// javascript:JSBridge.onFinish("p1",{"code":1}); it keeps {"code":1}, which holds while
		// the port has no comma.
		return new JSONObject(url.substring(url.indexOf(',') + 1, url.lastIndexOf(')')));
	}

	private void click(int button) {
		// Idles after the click so the dialog's callback posts its answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openPageBringsResultBack() throws Exception {
		// requestCode and showBackButton are given as strings; "0" arrives as a false boolean
		// extra.
		send("o1", "openPage", "{\"requestCode\":\"7\",\"data\":{\"PAGE_URL\":\"http://127.0.0.1:1/b.html\",\"PAGE_TITLE\":\"乙\",\"showBackButton\":\"0\"}}");
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BaseWebLoader.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/b.html", opened.getStringExtra("PAGE_URL"));
		assertFalse(opened.getBooleanExtra("showBackButton", true));
		// The page's result comes back through the activity result and is answered on port o1 with
		// code 4.
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("resultData", "{\"ok\":1}"));
		JSONObject r = answer("o1");
		assertEquals(4, r.getInt("code"));
		assertEquals("{\"ok\":1}", r.getJSONObject("result").getString("resultData"));
	}

	@Test
	public void pageControl() throws Exception {
		send("l1", "openLocal", "{\"localPageClassName\":\"" + SettingActivity.class.getName() + "\",\"data\":{\"k\":\"v\"}}");
		Intent local = TestSupport.nextStarted();
		assertEquals(SettingActivity.class.getName(), local.getComponent().getClassName());
		assertEquals("v", local.getStringExtra("k"));
		// An unknown class name answers with that name followed by the error text.
		assertEquals("com.x.Nope找不到该类", call("openLocal", "{\"localPageClassName\":\"com.x.Nope\"}").getString("msg"));

		call("reloadPage", "{}");
		assertEquals(1, shadowOf(f.wv).getReloadInvocations());

		// Registers on the port call just used; a pause and resume then answers on it with code 3.
		call("setResumeCallback", "{}");
		f.onPause();
		f.onResume();
		assertEquals(3, answer("p" + port).getInt("code"));

		// closePage answers code 1 and finishes with RESULT_OK and the given resultData.
		assertEquals(1, call("closePage", "{\"resultData\":\"done\"}").getInt("code"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("resultData"));
	}

	@Test
	public void otherSitesPageGetsNoBridge() throws Exception {
		page = "https://other.example/x.html";
		// A page on another site gets a null prompt result and nothing is started.
		assertNull(send("EJS://epoint_bridge:l1/openLocal?" + URLEncoder.encode("{\"localPageClassName\":\"" + SettingActivity.class.getName() + "\"}", "UTF-8")));
		assertNull(TestSupport.nextStarted());
	}

	@Test
	public void navigationBar() throws Exception {
		call("setNaigationTitle", "{\"PAGE_TITLE\":\"新标题\"}");
		assertEquals("新标题", f.getNbBar().nbTitle.getText().toString());
		call("hideBackButton", "{}");
		assertEquals(View.GONE, f.getNbBar().nbBack.getVisibility());
		call("setNBRightText", "{\"nbRightText\":\"保存\"}");
		assertEquals("保存", f.getNbBar().nbRightText.getText().toString());
		assertEquals(View.VISIBLE, f.getNbBar().nbRightText.getVisibility());
		// Without titleItems the call fails with its error text.
		assertEquals("titleItems参数不能为空", call("showPopupWindow", "{}").getString("msg"));
		// Items and icons are comma-separated; tapping row 1 answers which 1 on port m1.
		send("m1", "showPopupWindow", "{\"titleItems\":\"刷新,分享\",\"iconItems\":\"frm_nav_bulb,msb_nav_qr\"}");
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listIcon);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals(1, answer("m1").getJSONObject("result").getInt("which"));
	}

	@Test
	public void loading() throws Exception {
		call("showProgress", "{}");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		call("hideProgress", "{}");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.findViewById(R.id.swipeRefreshLayout);
		// Off by default, as in BaseWebLoaderTest.
		assertFalse(swipe.isEnabled());
		call("setSwipeRefreshEnable", "{\"swipeRefreshEnable\":true}");
		assertTrue(swipe.isEnabled());
		// The refresh listener is private, so it is read by reflection and called as a pull would.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The refresh answers code 2 on the port of setSwipeRefreshEnable, the last call made.
		assertEquals(2, answer("p" + port).getInt("code"));
		call("stopSwipeRefresh", "{}");
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void dialogsAndPickers() throws Exception {
		call("toast", "{\"message\":\"你好\"}");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		send("c1", "showConfirmDialog", "{\"title\":\"确认\",\"message\":\"删除？\",\"btn1\":\"删除\",\"btn2\":\"取消\"}");
		assertEquals("删除", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// which carries the DialogInterface button constant, here BUTTON_NEGATIVE.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(DialogInterface.BUTTON_NEGATIVE, answer("c1").getJSONObject("result").getInt("which"));

		send("c2", "showSelectedDialog", "{\"items\":\"甲,乙,丙\"}");
		// Item index 2 comes back as which.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, answer("c2").getJSONObject("result").getInt("which"));

		send("c3", "showDatePickDialog", "{\"datetime\":\"2024-03-05\"}");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2024-03-05", answer("c3").getJSONObject("result").getString("date"));

		send("c4", "showEditTextDialog", "{\"title\":\"备注\",\"text\":\"旧\"}");
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText(" 新内容 ");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("新内容", answer("c4").getJSONObject("result").getString("content"));

		send("c5", "showActionsheet", "{\"items\":\"拍照,相册\"}");
		ArrayList<View> album = new ArrayList<View>();
		// findViewsWithText matches substrings; only one entry contains this text, so the first
		// match is it.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(album, "相册", View.FIND_VIEWS_WITH_TEXT);
		album.get(0).performClick();
		assertEquals(1, answer("c5").getJSONObject("result").getInt("which"));
	}

	@Test
	public void storedValues() throws Exception {
		// Stored values are shared with FrmDBService, so the direct read below sees them.
		assertEquals(1, call("setConfigValue", "{\"config_key\":\"WebKey\",\"config_value\":\"值1\"}").getInt("code"));
		assertEquals("值1", FrmDBService.getConfigValue("WebKey"));
		assertEquals("值1", call("getConfigValue", "{\"config_key\":\"WebKey\"}").getJSONObject("result").getString("value"));
		// the token holds the second it was made: the bridge's is made between these two
		String before = MOACommonAction.getMobileOARequestToken();
		String token = call("getToken", "{}").getJSONObject("result").getString("token");
		assertTrue(token, token.equals(before) || token.equals(MOACommonAction.getMobileOARequestToken()));
	}

	@Test
	public void deviceInfo() throws Exception {
		// Must equal what PhoneUtil reports for the same activity.
		assertEquals(PhoneUtil.getDeviceId(activity), call("getDeviceid", "{}").getJSONObject("result").getString("deviceId"));
		assertEquals("APP_GUID_PLACEHOLDER", call("getAppGuid", "{}").getJSONObject("result").getString("appGuid"));
		assertFalse(call("isTablet", "{}").getJSONObject("result").getBoolean("isTablet"));
		// Only the key's presence is checked, not its value.
		assertTrue(call("getMacAddress", "{}").getJSONObject("result").has("macAddress"));
	}

	@Test
	public void callAndSms() throws Exception {
		call("call", "{\"phoneNum\":\"12345\"}");
		// The number becomes a tel: URI.
		assertEquals("tel:12345", TestSupport.nextStarted().getDataString());
		call("sendMsg", "{\"phoneNum\":\"13800000000\",\"message\":\"到了\"}");
		Intent sms = TestSupport.nextStarted();
		// The number becomes an smsto: URI and the message the sms_body extra.
		assertEquals("smsto:13800000000", sms.getDataString());
		assertEquals("到了", sms.getStringExtra("sms_body"));
	}

	@Test
	public void scan() throws Exception {
		send("s1", "openScan", "{}");
		// Scanning is started for a result, so its answer waits on port s1.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FrmScanActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "扫到的内容"));
		JSONObject r = answer("s1");
		assertEquals(4, r.getInt("code"));
		assertEquals("扫到的内容", r.getJSONObject("result").getString("content"));
		// A cancelled scan answers the same port again, this time with the cancel text.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("取消扫描", answer("s1").getString("msg"));
	}

	@Test
	public void downloadFileOpensItWhenDone() throws Exception {
		server = TestSupport.startServer();
		// The AttachGuid query names the attachment the local server serves.
		String url = server.url() + "/oa/OAWebService/ReadAttachFile_V6?AttachGuid=att-doc1";
		assertEquals(1, call("downloadFile", "{\"url\":\"" + url + "\",\"fileName\":\"通知.doc\",\"type\":\"TODO\"}").getInt("code"));
		// The download runs in the background; peek waits for the ACTION_VIEW without consuming
		// it.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && Intent.ACTION_VIEW.equals(i.getAction());
			}
		});
		File file = new File(TestSupport.nextStarted().getData().getPath());
		// The lower-cased type names the folder the file is saved under.
		assertTrue(file.getPath().contains("/attach/todo/"));
		assertTrue(file.length() > 0);
	}

	@Test
	public void pictures() throws Exception {
		send("g1", "selectPics", "{\"maxPic\":3}");
		assertEquals(FrmPhotoAlbumActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		// maxPic becomes the album's limit.
		assertEquals(3, SelectPhotosAction.num);
		ImageItem picked = new ImageItem();
		picked.imagePath = "/sdcard/a.jpg";
		// Picking is simulated by adding to the shared list; onResume then reports its paths on
		// port g1 with code 4.
		SelectPhotosAction.tempSelectBitmap.add(picked);
		f.onResume();
		JSONObject r = answer("g1");
		assertEquals(4, r.getInt("code"));
		assertEquals("/sdcard/a.jpg", r.getJSONObject("result").getJSONArray("path").getString(0));

		// The URL list replaces the shared list and the preview opens at index.
		call("previewPics", "{\"url\":[\"https://h/1.png\",\"file:///sdcard/a.jpg\"],\"index\":1}");
		Intent preview = TestSupport.nextStarted();
		assertEquals(FrmGalleryPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("ID", 0));
		assertEquals("https://h/1.png", SelectPhotosAction.tempSelectBitmap.get(0).imagePath);
		// A single URL string with index 1 is out of range.
		assertEquals("序号超出图片数量", call("previewPics", "{\"url\":\"http://h/1.png\",\"index\":1}").getString("msg"));
	}

	@Test
	public void contacts() throws Exception {
		// isSingle is passed on as a string extra.
		send("u1", "selectContact", "{\"isSingle\":\"1\"}");
		assertEquals("1", TestSupport.nextStarted().getStringExtra(MOAChoosePersonActivity.Choose_Tag_Single));
		MOAUserModel user = new MOAUserModel();
		user.UserGuid = "u-lina";
		user.DisplayName = "李娜";
		// Calls the static callback the chooser holds, as a pick would.
		MOAChoosePersonActivity.singleCheckCallBack.singleCheckCallBack("", user);
		JSONObject r = answer("u1");
		assertEquals(4, r.getInt("code"));
		assertEquals("李娜", r.getJSONObject("result").getJSONObject("userInfo").getString("DisplayName"));
	}

	@Test
	public void historySearch() throws Exception {
		send("h1", "historySearch", "{\"hint\":\"搜索事项\"}");
		EpointCommonSearchActivity search = TestSupport.launch(TestSupport.nextStarted());
		((EditText) search.findViewById(R.id.etKeyWord)).setText("社保");
		// The keyword is answered on port h1 and the search screen finishes.
		search.findViewById(R.id.btSearch).performClick();
		assertEquals("社保", answer("h1").getJSONObject("result").getString("keyWord"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void unknownMethodAndMalformedMessagesFail() throws Exception {
		// An unknown method fails twice: as JSON in the prompt result and with code 0 on port x1.
		String sync = send("EJS://epoint_bridge:x1/noSuchMethod?%7B%7D");
		assertEquals("找不到该方法:noSuchMethod", new JSONObject(sync).getString("msg"));
		assertEquals(0, answer("x1").getInt("code"));
		// %7B decodes to an opening brace, so the params are broken JSON.
		send("EJS://epoint_bridge:x2/toast?%7Bmessage");
		assertEquals("参数解析错误", answer("x2").getString("msg"));
		// The object name is checked before the method.
		send("EJS://nobody:x3/toast");
		assertEquals("未注册的接口对象:nobody", answer("x3").getString("msg"));
		// A message not in the object:port/method form fails at once and is also sent to onFinish
		// with an empty port.
		assertEquals("消息格式错误", new JSONObject(send("toast(hi)")).getString("msg"));
		assertEquals("javascript:JSBridge.onFinish(\"\",{\"code\":0,\"msg\":\"消息格式错误\",\"result\":{}});",
				shadowOf(f.wv).getLastLoadedUrl());
	}
}
