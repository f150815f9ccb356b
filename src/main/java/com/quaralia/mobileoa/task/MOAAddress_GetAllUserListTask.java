/*
 * Requests one page of the user list through Address_GetAllUserList_V6, with an empty parent unit
 * and keyword, so paging is controlled only by the two public fields.
 */
package com.quaralia.mobileoa.task;

import android.util.Log;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class MOAAddress_GetAllUserListTask extends BaseTask
{
    /**
     * Both are sent as they are: unset, CurrentPageIndex goes out as JSON null and PageSize as 0.
     */
    public String CurrentPageIndex;
    public int PageSize;

    public MOAAddress_GetAllUserListTask(int taskId, BaseTaskCallBack callBack)
    {
        super(taskId, callBack);
    }

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        paras.addProperty("ParentOUGuid", "");
        paras.addProperty("KeyWord", "");
        paras.addProperty("CurrentPageIndex", CurrentPageIndex);
        paras.addProperty("PageSize", PageSize);
        // Logs the full parameter object, user guid included, before the request.
        Log.i("GetAllUserListTask", paras.toString());

        return MOACommonAction.request(paras, "Address_GetAllUserList_V6");
    }

}
