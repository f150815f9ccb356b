/*
 * Sends the stored user GUID together with jbid, dpid and dyid to MOACommonAction.request as
 * "User_GetInfo_V6" and returns its result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAUser_GetInfoTask extends BaseTask
{
	public MOAUser_GetInfoTask(int requestCode, BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	/**
	 * Set these before execute; an unset field is null, and Gson adds it as a JSON null rather
	 * than leaving it out.
	 */
	public String jbid;
	public String dpid;
	public String dyid;

	@Override
	public Object execute()
	{
		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("jbid", jbid);
		paras.addProperty("dpid", dpid);
		paras.addProperty("dyid", dyid);

		// request
		return MOACommonAction.request(paras,
				"User_GetInfo_V6");
	}
}
