/*
 * Sends a LoginChange_V6 request to the login-type service with the current user guid plus the
 * caller-set dates, reason and PVIGuid. The caller must fill the four public fields before execute
 * runs, because unset ones are added as JSON null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class CMPLoginChangeTask extends BaseRequestor
{
    public String enddate;
    public String startdate;
    public String reason;
    public String PVIGuid;

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
        paras.addProperty("StartDate", startdate);
        paras.addProperty("EndDate", enddate);
        paras.addProperty("Reason", reason);
        paras.addProperty("PVIGuid", PVIGuid);

        return MOACommonAction.request(paras, "LoginChange_V6", "http://oa.example/OALoginTypeWebService/LoginType");

    }
}
