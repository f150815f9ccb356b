/*
 * Fetches the folder view under ParentFolderGuid for the configured user through
 * NetHardDisk_GetFolersView_V6 and returns the result of MOACommonAction.request.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取子文档列表
 */
public class MOANetDiskGetFoldersViewTask extends BaseTask {

	public MOANetDiskGetFoldersViewTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	/**
	 * Defaults to an empty string, so an unset parent is sent as "" rather than JsonNull.
	 */
	public String ParentFolderGuid = "";

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("ParentFolderGuid", ParentFolderGuid);

		return MOACommonAction.request(paras, "NetHardDisk_GetFolersView_V6");
	}

}
