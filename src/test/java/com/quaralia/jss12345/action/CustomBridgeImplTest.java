package com.quaralia.jss12345.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.view.EJSFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CustomBridgeImplTest {

	/** A page opened with customAPIPath calls showShare on "custom_epoint_bridge"; returns what came back. */
	private JSONObject share(EJSFragment f, String params) throws Exception {
		JsPromptResult r = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
		String msg = "EJS://custom_epoint_bridge:sh/showShare?" + URLEncoder.encode(params, "UTF-8");
		shadowOf(f.wv).getWebChromeClient().onJsPrompt(f.wv, "http://127.0.0.1:1/news.html", msg, "", r);
		// Idling the main looper runs whatever the prompt posted, so the callback URL has been
		// loaded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The prompt itself answers with an empty string; the real reply comes back through the
		// loaded URL.
		assertEquals("", r.getStringResult());
		String url = shadowOf(f.wv).getLastLoadedUrl();
		// The loaded URL ends in a call shaped like f(id,{json}); the JSON runs from just after
		// the first comma to the last closing parenthesis, so the first argument must not contain
		// a comma.
		return new JSONObject(url.substring(url.indexOf(',') + 1, url.lastIndexOf(')')));
	}

	@Test
	public void shareThroughCustomBridge() throws Exception {
		// No server runs in this test, so the platform address and the page URL both use an
		// address on port 1.
		FrmDBService.setConfigValue("MOA_PLATFORM_ADDRESS", "http://127.0.0.1:1/platform");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class);
		intent.putExtra("PAGE_URL", "http://127.0.0.1:1/news.html");
		// customAPIPath carries the bridge's class name.
		intent.putExtra("customAPIPath", CustomBridgeImpl.class.getName());
		BaseWebLoader activity = TestSupport.launch(intent);
		EJSFragment f = (EJSFragment) activity.getFragmentManager().findFragmentById(R.id.frgContent);

		JSONObject r = share(f, "{\"platform\":\"Wechat\",\"title\":\"办事指南\",\"url\":\"http://127.0.0.1:1/news.html\"}");
		assertEquals(1, r.getInt("code"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		r = share(f, "{\"platform\":\"Facebook\"}");
		assertEquals(0, r.getInt("code"));
		assertEquals("未找到指定分享平台", r.getString("msg"));
	}
}
