/*
 * Creates a folder named FolderName under ParentFolderGuid for the user whose GUID is stored under
 * MOA_KEY_UserGuid. Goes through NetHardDisk_CreatFolder_V6 and returns the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 创建文件夹
 */
public class MOANetDiskCreateFolderTask extends BaseTask {

	public MOANetDiskCreateFolderTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	/**
	 * Neither field has a default, so leaving either unset sends JsonNull for that key.
	 */
	public String FolderName;
	public String ParentFolderGuid;

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("FolderName", FolderName);
		paras.addProperty("ParentFolderGuid", ParentFolderGuid);

		return MOACommonAction.request(paras, "NetHardDisk_CreatFolder_V6");
	}

}
