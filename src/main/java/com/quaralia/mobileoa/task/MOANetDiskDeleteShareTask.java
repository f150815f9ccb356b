/*
 * Removes the sharing of one file by sending the configured user GUID and FileGuid to
 * NetHardDisk_DeleteShare_V6. The request's result is returned unchanged.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/*删除共享文件  
 */
public class MOANetDiskDeleteShareTask extends BaseTask {

	public MOANetDiskDeleteShareTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	/**
	 * Must be set before execute, since null is sent as JsonNull.
	 */
	public String FileGuid;

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("FileGuid", FileGuid);

		return MOACommonAction.request(paras, "NetHardDisk_DeleteShare_V6");
	}
}
