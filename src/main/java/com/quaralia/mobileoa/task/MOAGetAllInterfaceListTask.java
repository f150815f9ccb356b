/*
 * Calls the platform SOAP web service getInterfaceList with the app GUID and extracts the
 * InterfaceList section from the reply's UserArea.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOAGetAllInterfaceListTask extends BaseRequestor {

	/**
	 * Address and Flag are the fields XMLUtil.getList fills for each parsed entry.
	 */
	public class InterfaceInfo {
		public String Address;
		public String Flag;
	}

	@Override
	public Object execute() {
		String appguid = MOABaseInfo.getAppGuid();
		String method = "getInterfaceList";
		String url = MOABaseInfo.getPlatformWebservice();
		String namespace = "http://server.service.axis2";
		WebServiceUtilDAL ws = new WebServiceUtilDAL(url, method, namespace);
		ws.addProperty("appguid", appguid);
		// First takes the UserArea element from the raw reply, then reads InterfaceList out of it;
		// this order is required.
		String InterfaceList = StringHelp.getAttOut(StringHelp.getXMLAtt(ws.start(), "UserArea"), "InterfaceList");
		XMLUtil.getList(InterfaceList, InterfaceInfo.class);
		return "";
	}

}
