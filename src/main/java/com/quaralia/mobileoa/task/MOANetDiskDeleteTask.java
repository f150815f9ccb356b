/*
 * Deletes the entry named by FileGuid for the configured user via NetHardDisk_Delete_V6 and
 * returns the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 删除文件   
 */
public class MOANetDiskDeleteTask extends BaseTask {

	public MOANetDiskDeleteTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	public String FileGuid;

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		// The user GUID is looked up afresh on each execute.
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("FileGuid", FileGuid);

		return MOACommonAction.request(paras, "NetHardDisk_Delete_V6");
	}
}
