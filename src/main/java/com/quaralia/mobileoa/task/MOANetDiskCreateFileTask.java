/*
 * Asks the server to create a file entry via NetHardDisk_CreatFile_V6, sending the configured user
 * GUID, the name, the parent folder and the length. Returns MOACommonAction.request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 创建文件
 */
public class MOANetDiskCreateFileTask extends BaseTask {

	public MOANetDiskCreateFileTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	public String parentfolderguid = "";
	public long FileLength = 0;
	public String FileContent = "";
	public String FileName = "";

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("FileName", FileName);
		paras.addProperty("ParentFolderGuid", this.parentfolderguid);
		// FileLength goes out as a JSON number under the key FileContentLength. FileContent is
		// always sent as an empty string.
		paras.addProperty("FileContentLength", this.FileLength);
		paras.addProperty("FileContent", "");

		return MOACommonAction.request(paras, "NetHardDisk_CreatFile_V6");
	}

}
