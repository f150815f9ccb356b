/*
 * Fetches one page of mail for a box. boxType selects both the server method and the parameters:
 * the unread method name itself, "1" for the task-monitor list, or anything else for the plain
 * list.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAEmailGetListTask extends BaseTask {

	public String boxType;
	public String keyWord;
	public String currentPageIndex;

	public MOAEmailGetListTask(int taskId, BaseTaskCallBack callBack) {
		super(taskId, callBack);
	}

	@Override
	public Object execute() {
		String method = "Mail_GetList_V6";
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
		// Here boxType is compared with a method name and used as the method; in this branch
		// boxType itself is not sent.
		if ("Mail_GetUnreadList_V6".equals(boxType)) {
			method = "Mail_GetUnreadList_V6";
		} else {
			paras.addProperty("boxType", boxType);
			// For "1", NeedTaskMonitor is added and the method becomes Mail_TaskGetList_V6;
			// boxType is still sent.
			if ("1".equals(boxType)) {
				paras.addProperty("NeedTaskMonitor", "1");
				method = "Mail_TaskGetList_V6";
			}
		}

		paras.addProperty("KeyWord", keyWord);
		// A null or empty index becomes "1"; for example, "3" stays "3". The page size is fixed at
		// 20.
		paras.addProperty("CurrentPageIndex", TextUtils.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
		paras.addProperty("PageSize", 20);
		return MOACommonAction.request(paras, method);
	}

}
