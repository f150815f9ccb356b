/*
 * Sends a Favorite_AddCategory_V6 request carrying the user guid from config and four caller-set
 * category fields. execute returns the raw request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectionAddCategoryTask extends BaseTask
{
    /**
     * Only OrderNumber defaults to ""; txtCatDes, CategoryName and ParentCategoryGuid go out as
     * JSON null unless the caller sets them.
     */
    public String txtCatDes;
    public String CategoryName;
    public String OrderNumber = "";
    public String ParentCategoryGuid;

    public MOACollectionAddCategoryTask(int taskId, BaseTaskCallBack callBack)
    {
        super(taskId, callBack);
    }

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
        paras.addProperty("txtCatDes", txtCatDes);
        paras.addProperty("CategoryName", CategoryName);
        paras.addProperty("OrderNumber", OrderNumber);
        paras.addProperty("ParentCategoryGuid", ParentCategoryGuid);

        return MOACommonAction.request(paras, "Favorite_AddCategory_V6");
    }
}
