/*
 * Logs a user in by calling the remote method webUserLogin with the loginID and PassWord fields
 * packed into a JSON object. Both fields must be set before execute runs, and the result is
 * whatever the shared request call returns.
 */
package com.quaralia.jss12345.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class JSSLogin_Task extends BaseRequestor {
    public String loginID;
    public String PassWord;
    @Override
    public Object execute() {
        String method = "webUserLogin";
        JsonObject paras = new JsonObject();
        paras.addProperty("loginID",loginID);
        paras.addProperty("PassWord",PassWord);
        return MOACommonAction.request(paras,method);
    }
}
