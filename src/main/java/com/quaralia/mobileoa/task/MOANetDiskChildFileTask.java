/*
 * Lists the files under one folder. execute reads the user GUID from the local config store on
 * every run, pairs it with ParentFolderGuid and returns the result of NetHardDisk_GetFilesView_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 获取子文档列表
 */
public class MOANetDiskChildFileTask extends BaseTask {

	/**
	 * Has no default, so an unset value is sent as JsonNull.
	 */
	public String ParentFolderGuid;

	public MOANetDiskChildFileTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {

		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("ParentFolderGuid", ParentFolderGuid);

		return MOACommonAction.request(paras, "NetHardDisk_GetFilesView_V6");
	}

}
