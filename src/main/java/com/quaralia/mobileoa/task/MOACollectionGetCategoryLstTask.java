/*
 * Requests the current user's favorite category list. It sends only the UserGuid, read from config
 * key MOA_KEY_UserGuid when execute runs, through MOACommonAction.request under
 * Favorite_GetCategoryList_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectionGetCategoryLstTask extends BaseTask {

	public MOACollectionGetCategoryLstTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		return MOACommonAction.request(paras, "Favorite_GetCategoryList_V6");
	}

}
