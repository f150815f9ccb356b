/*
 * Adds receivers to an existing mail. It sends the configured UserGuid, MailGuid and the caller's
 * userList string through MOACommonAction.request as Mail_AddReceiver_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailAddReceiverTask extends BaseTask {

	public String userList;
	public String mailGuid;

	public MOAEmailAddReceiverTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuid", mailGuid);
		// Unlike the other keys here, this one starts with a lowercase letter, and the list string
		// is passed through unchanged.
		paras.addProperty("userList", userList);
		return MOACommonAction.request(paras, "Mail_AddReceiver_V6");
	}

}
