/*
 * Fetches one page of system alert messages for the configured user via
 * OnlineMessage_GetSysAlertMessageList_V6 and returns the request's result.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 插件: 全部消息列表
 * 
 */
public class MOAOnlineMessage_GetSysAlertMessageListTask extends BaseTask {

	public String CurrentPageIndex, PageSize;

	public MOAOnlineMessage_GetSysAlertMessageListTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		// A null or empty CurrentPageIndex becomes "1". PageSize is passed through as is, even
		// when null.
		paras.addProperty("CurrentPageIndex", TextUtils.isEmpty(CurrentPageIndex) ? "1" : CurrentPageIndex);
		paras.addProperty("PageSize", PageSize);
		// ChartGuid and OrgItemGuid are fixed values, the same pair the alert count request sends.
		paras.addProperty("ChartGuid", "");
		paras.addProperty("OrgItemGuid", "mail");

		return MOACommonAction.request(paras, "OnlineMessage_GetSysAlertMessageList_V6");
	}

}
