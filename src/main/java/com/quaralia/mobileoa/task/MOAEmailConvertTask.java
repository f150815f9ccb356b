/*
 * Sends one mail GUID with the configured UserGuid through MOACommonAction.request. The
 * needTaskMonitor flag picks which of two server methods receives it.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailConvertTask extends BaseTask {

	public String mailGuid;
	public String needTaskMonitor;

	public MOAEmailConvertTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuid", mailGuid);
		String method = "Mail_ConvertTask_V6";
		// Only the exact string "1" selects Mail_TaskEnd_V6; null or any other value keeps
		// Mail_ConvertTask_V6.
		if ("1".equals(needTaskMonitor)) {

			method = "Mail_TaskEnd_V6";
		}
		return MOACommonAction.request(paras, method);
	}

}
