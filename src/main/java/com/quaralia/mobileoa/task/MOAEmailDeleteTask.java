/*
 * Deletes mails for the current user by sending the configured UserGuid and a GUID list through
 * MOACommonAction.request as Mail_Delete_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailDeleteTask extends BaseTask {

	/**
	 * A single string sent as is under MailGuidList; nothing here splits or checks it.
	 */
	public String mailGuidList;

	public MOAEmailDeleteTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuidList", mailGuidList);
		return MOACommonAction.request(paras, "Mail_Delete_V6");
	}

}
