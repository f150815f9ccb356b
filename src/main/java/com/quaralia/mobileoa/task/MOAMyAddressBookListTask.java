/*
 * Builds a Gson JsonObject from the four public fields and sends it through
 * MOACommonAction.request as Frame_MyAddressBookList_V6, returning that call's result unchanged.
 * Set the fields before execute runs.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 个人通讯录
 */
public class MOAMyAddressBookListTask extends BaseTask {

	public MOAMyAddressBookListTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	public String OwnerUserGuid; // 所属人guid
	public String BaseOuGuid; // BaseOuGuid
	public String GroupGuid; // 通讯组guid
	public String type; // 01 //通讯录类型 00 ：组织机构通讯录。 01：个人通讯录

	@Override
	public Object execute() {
		// addProperty stores fields left unset as JsonNull rather than leaving them out.
		JsonObject paras = new JsonObject();
		paras.addProperty("type", type);
		paras.addProperty("OwnerUserGuid", OwnerUserGuid);
		paras.addProperty("BaseOuGuid", BaseOuGuid);
		paras.addProperty("GroupGuid", GroupGuid);

		return MOACommonAction.request(paras, "Frame_MyAddressBookList_V6");
	}

}
