/*
 * Takes a sent mail back from the listed receivers. It sends the configured UserGuid, MailGuid and
 * ReceiveUserGuidList through MOACommonAction.request as Mail_ShouHui_V6. Because it extends
 * BaseRequestor, no task id is needed.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailTakeBackTask extends BaseRequestor {

	public String MailGuid;
	public String ReceiveUserGuidList;

	@Override
	public Object execute() {
		String method = "Mail_ShouHui_V6";
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuid", MailGuid);
		paras.addProperty("ReceiveUserGuidList", ReceiveUserGuidList);
		return MOACommonAction.request(paras, method);
	}

}
