package com.quaralia.jss12345.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class PCLoginTask extends BaseRequestor {
    public String url;
    @Override
    public Object execute() {
        String method = url;
        JsonObject obj= MOACommonAction.request(method);
        return obj;
    }
}
