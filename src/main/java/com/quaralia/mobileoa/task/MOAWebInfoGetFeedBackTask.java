/*
 * Fetches the feedback for one info item: the stored user GUID and infoGuid go to
 * MOACommonAction.request as "WebInfo_GetFeedBackView_V6", whose result is returned unchanged.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoGetFeedBackTask extends BaseTask
{
	public MOAWebInfoGetFeedBackTask(int requestCode,
			BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	/**
	 * Must be set before execute; if it is left null, it is sent as a JSON null.
	 */
	public String infoGuid;

	@Override
	public Object execute()
	{
		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("InfoGuid", infoGuid);

		//request
		return MOACommonAction.request(paras,
				"WebInfo_GetFeedBackView_V6");
	}
}
