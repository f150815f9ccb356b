/*
 * Fetches the common opinion phrases through Opinion_GetComm_V6, sending only the configured user
 * GUID. MOATodoAction.getTodoCustomURL() is passed as the third argument to
 * MOACommonAction.request, and the result is returned.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 获取常用语
 */
public class MOATodoGetCommOpinionTask extends BaseTask {

	public MOATodoGetCommOpinionTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		return MOACommonAction.request(paras, "Opinion_GetComm_V6", MOATodoAction.getTodoCustomURL());
	}

}
