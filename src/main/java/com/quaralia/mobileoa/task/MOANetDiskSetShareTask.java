/*
 * Sets sharing on one file. execute copies FileGuid, FileType, the date range and the three GUID
 * lists, plus the configured user GUID, into one JsonObject and sends it as
 * NetHardDisk_SettingShare_V6, returning the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 共享文件
 */
public class MOANetDiskSetShareTask extends BaseTask {
	/**
	 * Every field starts as an empty string, so any field the caller skips is sent as "" and never
	 * as JsonNull.
	 */
	public String FileGuid = "";
	public String FileType = "";
	public String RoleGuidList = "";
	public String OuGuidList = "";
	public String UserGuidList = "";
	public String FromDateTime = "";
	public String ToDateTime = "";

	public MOANetDiskSetShareTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));

		paras.addProperty("FileGuid", FileGuid);
		paras.addProperty("FileType", FileType);
		paras.addProperty("FromDateTime", FromDateTime);
		paras.addProperty("ToDateTime", ToDateTime);
		paras.addProperty("UserGuidList", UserGuidList);
		paras.addProperty("RoleGuidList", RoleGuidList);
		paras.addProperty("OuGuidList", OuGuidList);

		return MOACommonAction.request(paras, "NetHardDisk_SettingShare_V6");
	}
}
