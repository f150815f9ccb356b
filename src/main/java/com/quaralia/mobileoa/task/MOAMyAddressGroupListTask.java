/*
 * Requests the address group list by sending type, OwnerUserGuid and BaseOuGuid to
 * Frame_MyAddressGroupList_V6 via MOACommonAction.request, and returns its result as is.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 个人通讯组列表
 */
public class MOAMyAddressGroupListTask extends BaseTask {

	public MOAMyAddressGroupListTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	public String OwnerUserGuid; // 所属人guid
	public String BaseOuGuid; // BaseOuGuid
	public String type; // 01

	// 获取组织机构的时候:00
	// 获取个人通讯组的时候:01

	@Override
	public Object execute() {
		// Unlike the address book request, no GroupGuid is sent. Null fields go in as JsonNull.
		JsonObject paras = new JsonObject();
		paras.addProperty("type", type);
		paras.addProperty("OwnerUserGuid", OwnerUserGuid);
		paras.addProperty("BaseOuGuid", BaseOuGuid);

		return MOACommonAction.request(paras, "Frame_MyAddressGroupList_V6");
	}

}
