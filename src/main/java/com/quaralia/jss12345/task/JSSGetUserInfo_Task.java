/*
 * Asks the remote method getWebUserInfo for one user's details, sending the UserGuid field as its
 * only parameter. Set UserGuid before execute runs; the result is whatever the shared request call
 * returns.
 */
package com.quaralia.jss12345.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class JSSGetUserInfo_Task extends BaseRequestor {
    public String UserGuid;
    @Override
    public Object execute() {
        String method = "getWebUserInfo";
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid",UserGuid);
        return MOACommonAction.request(paras,method);
    }
}
