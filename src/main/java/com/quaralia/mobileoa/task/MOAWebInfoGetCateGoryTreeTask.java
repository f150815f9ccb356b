/*
 * Returns the child categories of ParentGuid, read either straight from the local database or
 * after refreshing it from the server. With isGetLocalData true, only
 * MOAWebInfoAction.getWebInfoFromSql is read. Otherwise the "WebInfo_GetCateGoryTree_V6" response
 * is first stored through setWebInfo, and the list is then read back.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.google.gson.JsonObject;

import java.util.List;

public class MOAWebInfoGetCateGoryTreeTask extends BaseTask
{
	public boolean isGetLocalData = true;

	public MOAWebInfoGetCateGoryTreeTask(int requestCode,
			BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	public String ParentGuid = "";

	@Override
	public Object execute()
	{
		// A null parent becomes the empty string, which is the field's default key.
		if (ParentGuid == null)
		{
			ParentGuid = "";
		}
		if (isGetLocalData)
		{
			return MOAWebInfoAction
					.getWebInfoFromSql(ParentGuid);
		}
		else
		{
			String method = "WebInfo_GetCateGoryTree_V6";
			JsonObject paras = new JsonObject();
			paras.addProperty("UserGuid", FrmDBService
					.getConfigValue("MOA_KEY_UserGuid"));
			JsonObject jsonObject = MOACommonAction.request(paras, method);
			if (jsonObject == null)
			{
				return null;
			}
			else
			{
				MOAWebInfoAction.setWebInfo(jsonObject);
				List<MOAWebInfoCateGoryModel> categoryList = MOAWebInfoAction
						.getWebInfoFromSql(ParentGuid);
				// If the fresh read gives null, the raw server JSON is returned instead, so the
				// callback may receive either a List or a JsonObject.
				if (categoryList == null)
				{
					return jsonObject;
				}
				else
				{
					return categoryList;
				}
			}
		}
	}
}
