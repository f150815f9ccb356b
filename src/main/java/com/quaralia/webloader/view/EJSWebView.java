/*
 * Adds no behaviour to WebView: it exposes only the two-argument constructor that layout inflation
 * calls, passing the context and XML attributes straight through.
 */
package com.quaralia.webloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * EJS页面容器使用的WebView，可在布局XML中声明（activity_base_web_loader 的 wv）。
 * 设置与JS桥由 EJSFragment 装配。
 */
public class EJSWebView extends WebView {

	public EJSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
