/*
 * Fetches one page of favorites for a category, filtered by title. execute copies the public
 * fields and the configured UserGuid into a JSON object and sends it through
 * MOACommonAction.request as Favorite_GetList_V6.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectionGetLstTask extends BaseTask {

	/**
	 * Both filters default to empty strings, so an unset filter goes out as "" rather than JSON
	 * null.
	 */
	public String txtTitle = "";
	public String CategoryGuid = "";
	/**
	 * Sent as JSON numbers; if the caller never sets them, both go out as 0.
	 */
	public int PageSize;
	public int CurrentPageIndex;

	public MOACollectionGetLstTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("CategoryGuid", CategoryGuid);
		paras.addProperty("txtTitle", txtTitle);
		paras.addProperty("PageSize", PageSize);
		paras.addProperty("CurrentPageIndex", CurrentPageIndex);
		return MOACommonAction.request(paras, "Favorite_GetList_V6");
	}

}
