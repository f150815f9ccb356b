/*
 * Loads the detail of a handled item. It sends the configured UserGuid and MessageItemGuid through
 * MOACommonAction.request to Handle_GetWaitHandleDetail_Done_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 已办详情，办理接口
 */
public class MOAGetDoneHandleDetailTask extends BaseTask {

	/**
	 * Defaults to "", so an unset id is sent as an empty string.
	 */
	public String MessageItemGuid = "";

	public MOAGetDoneHandleDetailTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MessageItemGuid", MessageItemGuid);
		return MOACommonAction.request(paras, "Handle_GetWaitHandleDetail_Done_V6",
				MOATodoAction.getTodoCustomURL());
	}

}
