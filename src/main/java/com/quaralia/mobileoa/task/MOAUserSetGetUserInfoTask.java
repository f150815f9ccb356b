/*
 * Builds a request body holding the stored user GUID and passes it to MOACommonAction.request
 * under the method name "Personal_GetDetail_V6", returning that result unchanged as the task's
 * output.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAUserSetGetUserInfoTask extends BaseTask
{
	public MOAUserSetGetUserInfoTask(int requestCode,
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

		// request
		return MOACommonAction.request(paras,
				"Personal_GetDetail_V6");
	}
}
