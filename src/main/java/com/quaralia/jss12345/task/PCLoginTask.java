/*
 * Sends a request to the address in url, which the caller sets before execute, and returns its
 * result.
 */
package com.quaralia.jss12345.task;

import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;

public class PCLoginTask extends BaseRequestor {
    public String url;
    @Override
    public Object execute() {
        return MOACommonAction.request(url);
    }
}
