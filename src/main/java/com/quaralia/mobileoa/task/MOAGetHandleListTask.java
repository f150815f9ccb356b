/*
 * Fetches one page of the handled list. The caller sets the filter and paging strings, and execute
 * sends them with the configured UserGuid through MOACommonAction.request to
 * Handle_GetHandleList_YiBan_V6, at the URL from MOATodoAction.getTodoCustomURL.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.google.gson.JsonObject;

/**
 * 已办列表
 */
public class MOAGetHandleListTask extends BaseTask {

	public String HandleType;
	public String KeyWord;
	/**
	 * Paging values are strings and sent as strings. There is no default here, so an unset value
	 * goes out as JSON null.
	 */
	public String CurrentPageIndex;
	public String PageSize;

	public MOAGetHandleListTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("KeyWord", KeyWord);
		paras.addProperty("HandleType", HandleType);
		paras.addProperty("CurrentPageIndex", CurrentPageIndex);
		paras.addProperty("PageSize", PageSize);
		return MOACommonAction.request(paras, "Handle_GetHandleList_YiBan_V6",
				MOATodoAction.getTodoCustomURL());
	}

}
