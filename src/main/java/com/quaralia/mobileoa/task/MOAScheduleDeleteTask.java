/*
 * Deletes the schedule entry whose ID is held in activityID, for the configured user, via
 * Schedule_Delete_V6, and returns the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 删除日程安排
 * 
 */
public class MOAScheduleDeleteTask extends BaseTask {

	/**
	 * No default, so an unset ID is sent as JsonNull.
	 */
	public String activityID;

	public MOAScheduleDeleteTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("ActivityID", activityID);

		return MOACommonAction.request(paras, "Schedule_Delete_V6");
	}

}
