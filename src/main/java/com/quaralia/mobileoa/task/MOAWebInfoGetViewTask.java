/*
 * Requests one page of info items filtered by keyWord and categoryGuid, passing them to
 * MOACommonAction.request as "WebInfo_GetView_V6"; the caller sets the three fields before
 * execute.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWebInfoGetViewTask extends BaseTask
{
	public MOAWebInfoGetViewTask(int requestCode, BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	public String keyWord;
	public String currentPageIndex;
	public String categoryGuid;

	@Override
	public Object execute()
	{
		String method = "WebInfo_GetView_V6";
		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("KeyWord", keyWord);
		// An unset or empty page index falls back to "1", so a fresh query starts at the first
		// page.
		paras.addProperty("CurrentPageIndex", TextUtils
				.isEmpty(currentPageIndex) ? "1" : currentPageIndex);
		// The page size is fixed at 20 and sent as a number, while the page index is sent as a
		// string.
		paras.addProperty("PageSize", 20);
		paras.addProperty("CategoryGuid", categoryGuid);

		// request
		return MOACommonAction.request(paras, method);
	}
}
