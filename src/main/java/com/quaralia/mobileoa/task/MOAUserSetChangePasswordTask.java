/*
 * Sends LoginID, OldPwd and NewPwd with the configured user GUID to PersonalPasswod_Edit_V6 and
 * returns the request's result. execute does no checking of the values itself.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 修改用户密码
 */
public class MOAUserSetChangePasswordTask extends BaseTask {

	public MOAUserSetChangePasswordTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	/**
	 * None of the three has a default, so unset ones are sent as JsonNull.
	 */
	public String LoginID;
	public String OldPwd;
	public String NewPwd;

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("LoginID", LoginID);
		paras.addProperty("OldPwd", OldPwd);
		paras.addProperty("NewPwd", NewPwd);

		return MOACommonAction.request(paras, "PersonalPasswod_Edit_V6");
	}
}
