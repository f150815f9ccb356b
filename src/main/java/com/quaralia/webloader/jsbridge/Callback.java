/*
 * apply builds one javascript: URL from the port and the result JSON, and load runs it only while
 * the WebView still exists. Calls made off the UI thread are posted to a main-looper Handler that
 * all instances share.
 */
package com.quaralia.webloader.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 一次页面调用的回调：把结果交回发起调用的页面。
 * <p>
 * apply 可在任意线程调用，结果总在UI线程通过
 * webView.loadUrl("javascript:JSBridge.onFinish('&lt;port&gt;',&lt;结果JSON&gt;);") 送回页面，
 * port 即页面消息中的回调端口（格式见 {@link JSBridge}）。同一个 Callback 可以多次 apply
 * （下拉刷新、页面恢复等事件），页面按 port 找到自己登记的回调函数。
 */
public class Callback {
	/**
	 * 页面端接收结果的函数
	 */
	private static final String JS_FUNCTION = "JSBridge.onFinish";

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Weak so a pending Callback does not keep a closed page's WebView alive; after it is
	 * collected, results are dropped.
	 */
	private final WeakReference<WebView> webViewRef;
	private final String port;

	public Callback(WebView webView, String port) {
		this.webViewRef = new WeakReference<WebView>(webView);
		this.port = port == null ? "" : port;
	}

	/**
	 * 把结果交回页面
	 */
	public void apply(JSONObject jsonObject) {
		if (jsonObject == null) {
			// A null result still answers the page, as a failure.
			jsonObject = JSBridge.getFailJSONObject("返回结果为空");
		}
		// javascript: 地址会被WebView按URL解码一次，'%' 以JSON转义写出，页面得到的仍是原字符
		String json = jsonObject.toString().replace("%", "\\u0025");
		// JSONObject.quote makes the port a quoted, escaped JavaScript string.
		final String script = "javascript:" + JS_FUNCTION + "(" + JSONObject.quote(port) + "," + json + ");";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			load(script);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					load(script);
				}
			});
		}
	}

	private void load(String script) {
		WebView webView = webViewRef.get();
		if (webView != null) {
			webView.loadUrl(script);
		}
	}
}
