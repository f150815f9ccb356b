/*
 * Loads the detail of a pending item. It sends the configured UserGuid and MessageItemGuid through
 * MOACommonAction.request as Handle_GetWaitHandleDetail_V6, at a URL the caller supplies.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 待办详情，办理接口
 */
public class MOAGetWaitHandleDetailTask extends BaseTask {

	public String MessageItemGuid = "";
	/**
	 * Passed directly as the request URL argument; it stays "" unless the caller sets it before
	 * execute.
	 */
	public String CustomURL = "";

	public MOAGetWaitHandleDetailTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MessageItemGuid", MessageItemGuid);
		return MOACommonAction.request(paras, "Handle_GetWaitHandleDetail_V6", CustomURL);
	}

}
