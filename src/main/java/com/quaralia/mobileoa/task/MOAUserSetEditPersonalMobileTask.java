/*
 * Updates one contact field of the configured user. flag picks both the server method and the JSON
 * key that carries newValue, then MOACommonAction.request sends it and its result is returned.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 修改个人联系方式（手机、办公电话、家庭电话、邮箱）
 */
public class MOAUserSetEditPersonalMobileTask extends BaseTask {

	public MOAUserSetEditPersonalMobileTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	public String newValue;
	public String flag;

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		String Method = "";
		// flag must be non-null, because equals is called on it. For example, "office" sends
		// PersonalTelephoneOffice_Edit_V6 with TelephoneOffice, while any other value leaves
		// Method as "" and adds no value.
		if (flag.equals("mobile")) {
			Method = "PersonalMobile_Edit_V6";
			paras.addProperty("Mobile", newValue);
		} else if (flag.equals("office")) {
			Method = "PersonalTelephoneOffice_Edit_V6";
			paras.addProperty("TelephoneOffice", newValue);
		} else if (flag.equals("home")) {
			Method = "PersonalTelephoneHome_Edit_V6";
			paras.addProperty("TelephoneHome", newValue);
		} else if (flag.equals("email")) {
			Method = "PersonalEmail_Edit_V6";
			paras.addProperty("Email", newValue);
		}

		return MOACommonAction.request(paras, Method);

	}

}
