/*
 * Queries schedule entries for the configured user between fromDateTime and toDateTime, filtered
 * by keyWord, through Schedule_GetList_V6, and returns the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 日程安排Task
 * 
 */
public class MOAScheduleGetListTask extends BaseTask {

	/**
	 * keyWord defaults to "", while the two date bounds have no default and go out as JsonNull if
	 * never set.
	 */
	public String keyWord = "";
	public String fromDateTime;
	public String toDateTime;

	public MOAScheduleGetListTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("KeyWord", keyWord);
		paras.addProperty("FromDateTime", fromDateTime);
		paras.addProperty("ToDateTime", toDateTime);

		return MOACommonAction.request(paras, "Schedule_GetList_V6");
	}

}
