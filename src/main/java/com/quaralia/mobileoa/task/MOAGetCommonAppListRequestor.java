/*
 * Downloads the common-app configuration over HTTP GET from the URL given by MOAGetCommonAppAction
 * and parses it into MOACommonAppModel items.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.action.MOAGetCommonAppAction;
import com.quaralia.mobileoa.model.MOACommonAppModel;

public class MOAGetCommonAppListRequestor extends BaseRequestor {

	@Override
	public Object execute() {
		String url = MOAGetCommonAppAction.getCommonAppConfigURL();
		String bs = HttpUtil.get(url);
		// A null download yields null instead of parsing, so callers must handle null.
		return bs == null ? null : XMLUtil.getList(bs, MOACommonAppModel.class);
	}

}
