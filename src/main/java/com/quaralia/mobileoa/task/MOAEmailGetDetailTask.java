/*
 * Loads one mail's detail. It sends the configured UserGuid and mailGuid through
 * MOACommonAction.request as Mail_GetDetail_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailGetDetailTask extends BaseTask {

	/**
	 * Must be set before execute, since it is read only there.
	 */
	public String mailGuid;

	public MOAEmailGetDetailTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuid", mailGuid);
		return MOACommonAction.request(paras, "Mail_GetDetail_V6");
	}

}
