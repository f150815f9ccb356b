/*
 * Sends the GUIDs in msgGuids to OnlineMessage_NoRemind_V6, each wrapped as its own MessageInfo
 * entry inside a MessageInfoList array. execute returns the request's result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 插件: 将指定消息标记为已读
 * 
 */
public class MOAOnlineMessage_NoRemindTask extends BaseTask {

	/**
	 * Must be non-null before execute. An empty array sends an empty MessageInfoList.
	 */
	public String[] msgGuids;

	public MOAOnlineMessage_NoRemindTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.add("MessageInfoList", getMsgJsonArray());

		return MOACommonAction.request(paras, "OnlineMessage_NoRemind_V6");
	}

	/**
	 * Each GUID yields {"MessageInfo":{"MessageType":"","MessageItemGuid":guid}}, so two GUIDs
	 * give a two-element array in input order.
	 */
	public JsonArray getMsgJsonArray() {
		JsonArray jsonArray = new JsonArray();

		for (String infoGuid : msgGuids) {
			JsonObject jsonObject = new JsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("MessageType", "");
			item.addProperty("MessageItemGuid", infoGuid);
			jsonObject.add("MessageInfo", item);
			jsonArray.add(jsonObject);
		}

		return jsonArray;
	}

}
