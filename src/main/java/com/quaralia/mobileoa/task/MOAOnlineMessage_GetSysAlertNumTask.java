/*
 * Asks OnlineMessage_GetSysAlertNum_V6 for the system alert count of the user whose GUID is stored
 * under MOA_KEY_UserGuid. execute takes no caller fields and returns the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * <pre>
 * Title:查询系统消息数量
 * </pre>
 */

public class MOAOnlineMessage_GetSysAlertNumTask extends BaseTask {

	public MOAOnlineMessage_GetSysAlertNumTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);

	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		// These fixed filter values match those sent by the alert list request.
		paras.addProperty("ChartGuid", "");
		paras.addProperty("OrgItemGuid", "mail");

		return MOACommonAction.request(paras, "OnlineMessage_GetSysAlertNum_V6");
	}

}
