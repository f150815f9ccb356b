/*
 * Requests Address_GetAllSecond_V6 with only the current user guid; the constructor passes the
 * task id and callback to BaseTask, and execute returns the raw request result.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOAAddress_GetAllSecondTask extends BaseTask
{
    public MOAAddress_GetAllSecondTask(int taskId, BaseTaskCallBack callBack)
    {
        super(taskId, callBack);
    }

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        return MOACommonAction.request(paras, "Address_GetAllSecond_V6");
    }
}
