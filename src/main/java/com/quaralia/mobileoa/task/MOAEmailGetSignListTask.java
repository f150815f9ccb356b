/*
 * Lists the sign records of one mail. It sends the configured UserGuid and MailGuid through
 * MOACommonAction.request as Mail_SignLst_V6. It extends BaseRequestor, so it declares no task id
 * or callback.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailGetSignListTask extends BaseRequestor {

	public String MailGuid;

	@Override
	public Object execute() {
		String method = "Mail_SignLst_V6";
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuid", MailGuid);
		return MOACommonAction.request(paras, method);
	}

}
