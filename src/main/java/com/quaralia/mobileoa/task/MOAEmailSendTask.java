/*
 * Sends a new mail. execute maps each public field onto a request key, adds the configured
 * UserGuid and calls MOACommonAction.request as Mail_Send_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailSendTask extends BaseTask {
	public String subject;
	public String toUserGuidList;
	/**
	 * Both optional lists default to "", so an untouched task sends empty strings rather than
	 * nulls.
	 */
	public String secretUserGuidList = "";
	public String chaoSongUserGuidList = "";
	public String mailContent;
	public String outboxGuid;
	public String ifNotice;

	public MOAEmailSendTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("Subject", subject);
		paras.addProperty("ToUserGuidList", toUserGuidList);
		paras.addProperty("SecretUserGuidList", secretUserGuidList);
		// This list is coerced from null to "" at send time, while SecretUserGuidList is sent
		// exactly as it is.
		paras.addProperty("ChaoSongUserGuidList", chaoSongUserGuidList == null ? "" : chaoSongUserGuidList);
		paras.addProperty("MailContent", mailContent);
		paras.addProperty("IFNotice", ifNotice);
		paras.addProperty("OutboxGuid", outboxGuid);
		return MOACommonAction.request(paras, "Mail_Send_V6");
	}
}
