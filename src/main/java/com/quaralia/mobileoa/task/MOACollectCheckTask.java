/*
 * Asks the server through Favorite_HasCollect_V6 about the item named by relationGuid. It sends
 * the user guid read from config, and execute returns the raw request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

/**
 * 收藏校验
 */
public class MOACollectCheckTask extends BaseTask
{
    /**
     * Must be set before execute; left null, it is sent as JSON null.
     */
    public String relationGuid;

    public MOACollectCheckTask(int taskId, BaseTaskCallBack callBack)
    {
        super(taskId, callBack);
    }

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
        paras.addProperty("RelationGuid", relationGuid);

        return MOACommonAction.request(paras, "Favorite_HasCollect_V6");
    }
}
