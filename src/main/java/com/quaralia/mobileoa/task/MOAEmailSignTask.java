/*
 * Marks mails as signed by sending the configured UserGuid and the caller's GUID list through
 * MOACommonAction.request as Mail_SignMail_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailSignTask extends BaseTask {

	/**
	 * Sent under the key MailGuidList, not under a name matching the field.
	 */
	public String mailGuids;

	public MOAEmailSignTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuidList", mailGuids);
		return MOACommonAction.request(paras, "Mail_SignMail_V6");
	}

}
