/*
 * Sends a Favorite_Add_V6 request carrying the user guid from config plus the category, name, URL,
 * type and relation guid of the new favourite. execute returns the raw request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOACollectionAddTask extends BaseTask
{
    public String CategoryGuid;
    public String CategoryName;
    public String FavName;
    /**
     * FavUrl alone defaults to ""; the other five fields are sent as JSON null if left unset.
     */
    public String FavUrl = "";
    public String FavType;
    public String RelationGuid;

    public MOACollectionAddTask(int taskId, BaseTaskCallBack callBack)
    {
        super(taskId, callBack);
    }

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
        paras.addProperty("CategoryGuid", CategoryGuid);
        paras.addProperty("CategoryName", CategoryName);
        paras.addProperty("FavName", FavName);
        paras.addProperty("FavUrl", FavUrl);
        paras.addProperty("FavType", FavType);
        paras.addProperty("RelationGuid", RelationGuid);

        return MOACommonAction.request(paras, "Favorite_Add_V6");
    }
}
