/*
 * Starts the process named by the GUID given to the constructor through Handle_StartProcess_V6.
 * Unlike the BaseTask classes, it extends BaseRequestor and takes the user GUID from
 * MOABaseInfo.getUserGuid().
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 发起任务 Task，控制发起任务流程
 * 
 */
public class MOAStartProcessTask extends BaseRequestor {

	private String ProcessGuid;

	public MOAStartProcessTask(String pviguid) {
		super();
		ProcessGuid = pviguid;
	}

	@Override
	public Object execute() {

		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
		paras.addProperty("ProcessGuid", ProcessGuid);

		return MOACommonAction.request(paras, "Handle_StartProcess_V6");
	}

}
