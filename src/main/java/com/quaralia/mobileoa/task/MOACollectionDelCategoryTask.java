/*
 * Asks the server to delete one favorite category. execute reads the user GUID from the config key
 * MOA_KEY_UserGuid, adds CategoryGuid and sends both through MOACommonAction.request under
 * Favorite_DeleteCategory_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectionDelCategoryTask extends BaseTask {

	/**
	 * Read only inside execute, so it must be set before the task runs; if left null it goes out
	 * as a JSON null.
	 */
	public String CategoryGuid;

	public MOACollectionDelCategoryTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("CategoryGuid", CategoryGuid);
		return MOACommonAction.request(paras, "Favorite_DeleteCategory_V6");
	}

}
