/*
 * Fetches one info item's detail: the stored user GUID and infoGuid are passed to
 * MOACommonAction.request as "WebInfo_GetDetail_V6", and its result is returned unchanged.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoGetDetailTask extends BaseTask
{
	/**
	 * Must be set before execute; if it is left null, it is sent as a JSON null.
	 */
	public String infoGuid;

	public MOAWebInfoGetDetailTask(int requestCode,
			BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	@Override
	public Object execute()
	{

		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("InfoGuid", infoGuid);

		// request
		return MOACommonAction.request(paras,
				"WebInfo_GetDetail_V6");
	}

}
