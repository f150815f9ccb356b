/*
 * Holds one response and its four optional handlers, all fixed at construction. dealFlow is the
 * only entry point, and each call runs at most one handler or one toast. The checks run in order
 * and stop at the first failure, so a server error hides any business result in the same response.
 */
package com.quaralia.frame.action;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.EpointToast;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 接口返回数据的统一处理流程：
 * 无返回(null)为网络异常；ReturnInfo.Code不为"1"为服务器异常；
 * BusinessInfo.Code不为"1"为业务异常(带BusinessInfo.Description)；否则执行业务处理。
 * 某个异常处理传入null时，由框架提示对应信息。
 */
public class FrmTaskDealFlow {

	private BaseActivity activity;
	private JsonObject json;
	private BusinessOperation businessOperation;
	private BusinessErrorOperation businessErrorOperation;
	private NetErrorOperation netErrorOperation;
	private ServerErrorOperation serverErrorOperation;

	public FrmTaskDealFlow(BaseActivity activity, JsonObject json, BusinessOperation businessOperation,
			BusinessErrorOperation businessErrorOperation, NetErrorOperation netErrorOperation,
			ServerErrorOperation serverErrorOperation) {
		this.activity = activity;
		this.json = json;
		this.businessOperation = businessOperation;
		this.businessErrorOperation = businessErrorOperation;
		this.netErrorOperation = netErrorOperation;
		this.serverErrorOperation = serverErrorOperation;
	}

	/**
	 * Example: {"ReturnInfo":{"Code":"1"},"BusinessInfo":{"Code":"0","Description":"x"}} passes
	 * the server check and reaches the business-error branch with "x". A response with no
	 * BusinessInfo at all reads its Code as "", so it is treated as a business failure, not a
	 * success.
	 */
	public void dealFlow() {
		if (json == null) {
			if (netErrorOperation != null) {
				netErrorOperation.deal();
			} else {
				toast("网络异常，请检查网络连接");
			}
			return;
		}
		// A missing or non-object ReturnInfo also yields "", so it counts as a server error.
		if (!"1".equals(getInfo("ReturnInfo", "Code"))) {
			if (serverErrorOperation != null) {
				serverErrorOperation.deal();
			} else {
				String description = getInfo("ReturnInfo", "Description");
				toast(TextUtils.isEmpty(description) ? "服务器请求失败" : description);
			}
			return;
		}
		if (!"1".equals(getInfo("BusinessInfo", "Code"))) {
			String description = getInfo("BusinessInfo", "Description");
			if (businessErrorOperation != null) {
				businessErrorOperation.deal(description);
			} else {
				toast(TextUtils.isEmpty(description) ? "操作失败" : description);
			}
			return;
		}
		// When every check passes but no success handler was given, nothing runs and no message is
		// shown.
		if (businessOperation != null) {
			businessOperation.deal();
		}
	}

	private void toast(String msg) {
		// Falls back to the application context when no activity was passed, so the toast still
		// has a context.
		Context context = activity != null ? activity : AppUtil.getApplicationContext();
		EpointToast.showShort(context, msg);
	}

	/**
	 * 读取返回信息块(ReturnInfo/BusinessInfo)中的字段，不存在时返回""
	 */
	private String getInfo(String block, String key) {
		// A JSON null, or an object or array value, yields "". Numbers come back as their string
		// form, so a numeric Code of 1 still matches "1".
		JsonElement info = json.get(block);
		if (info == null || !info.isJsonObject()) {
			return "";
		}
		JsonElement value = info.getAsJsonObject().get(key);
		if (value == null || !value.isJsonPrimitive()) {
			return "";
		}
		return value.getAsString();
	}

	/**
	 * 业务成功时的处理
	 */
	public interface BusinessOperation {
		void deal();
	}

	/**
	 * 业务失败时的处理，参数为BusinessInfo.Description
	 */
	public interface BusinessErrorOperation {
		void deal(String errorDescription);
	}

	/**
	 * 网络异常(无返回)时的处理
	 */
	public interface NetErrorOperation {
		void deal();
	}

	/**
	 * 服务器异常(ReturnInfo.Code不为"1")时的处理
	 */
	public interface ServerErrorOperation {
		void deal();
	}
}
