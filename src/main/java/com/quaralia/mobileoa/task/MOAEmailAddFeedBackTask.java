/*
 * Posts a feedback reply to a mail. execute sends the configured UserGuid, the mail GUID, the
 * notify flag and the text through MOACommonAction.request as Mail_AddFeedBack_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailAddFeedBackTask extends BaseTask {

	public String mailGuid;
	public String notcieOtherUser;
	public String feedBackContent;

	public MOAEmailAddFeedBackTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MailGuid", mailGuid);
		// The request key is spelled NotcieOtherUser; renaming it changes what the request
		// carries.
		paras.addProperty("NotcieOtherUser", notcieOtherUser);
		paras.addProperty("FeedBackContent", feedBackContent);
		return MOACommonAction.request(paras, "Mail_AddFeedBack_V6");
	}

}
