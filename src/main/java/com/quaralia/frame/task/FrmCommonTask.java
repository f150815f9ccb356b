package com.quaralia.frame.task;

import android.text.TextUtils;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * Requestor that wraps a common action call; the request goes to an explicit url when one is
 * given.
 */
public class FrmCommonTask extends BaseRequestor {
	private String Method;
	private String url;
	private JsonObject paras;

	/**
	 * Without a url, execute falls back to the two-argument request.
	 */
	public FrmCommonTask(String Method, JsonObject paras) {
		this.Method = Method;
		this.paras = paras;
	}

	public FrmCommonTask(String url, String Method, JsonObject paras) {
		this.url = url;
		this.Method = Method;
		this.paras = paras;
	}

	@Override
	public Object execute() {
		// Null or empty url both choose the default-endpoint overload.
		return TextUtils.isEmpty(url) ? MOACommonAction.request(paras, Method) : MOACommonAction.request(paras, Method,
				url);
	}

}
