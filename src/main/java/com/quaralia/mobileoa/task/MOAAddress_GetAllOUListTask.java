/*
 * Fetches the organisation unit list for the current user through Address_GetAllOUList_V6; the
 * task id and callback go to BaseTask, and execute returns the raw request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOAAddress_GetAllOUListTask extends BaseTask
{
    public MOAAddress_GetAllOUListTask(int taskId, BaseTaskCallBack callBack)
    {
        super(taskId, callBack);
    }

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        // ParentOUGuid is always sent as an empty string; no field lets a caller set it.
        paras.addProperty("ParentOUGuid", "");

        return MOACommonAction.request(paras, "Address_GetAllOUList_V6");

    }
}
