/*
 * Requests changed information for the current user: execute sends only the stored user guid to
 * GetChangedInfo_V6 at a fixed login-type service address and returns whatever
 * MOACommonAction.request gives back.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

public class CMPApplyLstTask extends BaseRequestor
{

    @Override
    public Object execute()
    {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());

        return MOACommonAction.request(paras, "GetChangedInfo_V6", "http://oa.example/OALoginTypeWebService/LoginType");

    }
}
