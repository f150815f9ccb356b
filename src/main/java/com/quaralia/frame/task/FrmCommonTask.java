/*
 * Wraps one MOACommonAction request as a task: execute passes the stored parameters and method
 * name, and adds the url only when one was given.
 */
package com.quaralia.frame.task;

import android.text.TextUtils;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class FrmCommonTask extends BaseRequestor {
	private String method;
	private String url;
	private JsonObject paras;

	public FrmCommonTask(String method, JsonObject paras) {
		this.method = method;
		this.paras = paras;
	}

	public FrmCommonTask(String url, String method, JsonObject paras) {
		this.url = url;
		this.method = method;
		this.paras = paras;
	}

	@Override
	public Object execute() {
		// TextUtils.isEmpty treats null as empty, so the two-argument constructor always takes the
		// overload without an address.
		return TextUtils.isEmpty(url) ? MOACommonAction.request(paras, method) : MOACommonAction.request(paras, method,
				url);
	}

}
