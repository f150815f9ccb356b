/*
 * Saves a schedule entry from scheduleModel, choosing between creating and updating by whether the
 * model carries an ActivityID. Returns the result of MOACommonAction.request.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonObject;

/**
 * 添加或修改日程安排
 * 
 */
public class MOAScheduleAddOrUpdateTask extends BaseTask {

	public MOAScheduleModel scheduleModel;

	public MOAScheduleAddOrUpdateTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("Subject", scheduleModel.Subject);
		paras.addProperty("Location", scheduleModel.Location);
		paras.addProperty("Importance", scheduleModel.Importance);
		paras.addProperty("ActivityDescription", scheduleModel.ActivityDescription);
		paras.addProperty("FromDateTime", scheduleModel.FromDateTime);
		paras.addProperty("ToDateTime", scheduleModel.ToDateTime);
		// The model's TXMobile is sent under the key ReceivePhone.
		paras.addProperty("ReceivePhone", scheduleModel.TXMobile);
		paras.addProperty("SendTime", scheduleModel.SendTime);
		paras.addProperty("IFNotice", scheduleModel.IFNotice);

		// Creation is the default. For example, an ActivityID of null or "" sends Schedule_Add_V6
		// without an ActivityID key, while a non-empty one adds the key and switches to
		// Schedule_Update_V6.
		String method = "Schedule_Add_V6";

		// 更新的时候:有ActivityID
		if (!TextUtils.isEmpty(scheduleModel.ActivityID)) {
			paras.addProperty("ActivityID", scheduleModel.ActivityID);
			method = "Schedule_Update_V6";
		}

		return MOACommonAction.request(paras, method);
	}

}
