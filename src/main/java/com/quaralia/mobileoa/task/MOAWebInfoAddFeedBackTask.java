/*
 * Posts feedback text for one info item: the stored user GUID, infoGuid and feedBackContent go to
 * MOACommonAction.request as "WebInfo_AddFeedBack_V6", and its result is returned.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoAddFeedBackTask extends BaseTask
{
	public MOAWebInfoAddFeedBackTask(int requestCode,
			BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	/**
	 * Both must be set before execute runs; null values are sent as JSON nulls.
	 */
	public String infoGuid;
	public String feedBackContent;

	@Override
	public Object execute()
	{
		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("InfoGuid", infoGuid);
		paras.addProperty("FeedBackContent", feedBackContent);

		//request
		return MOACommonAction.request(paras,
				"WebInfo_AddFeedBack_V6");
	}
}
