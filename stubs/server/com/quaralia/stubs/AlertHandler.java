/*
 * Part of the stand-in for the app's servers (see LocalServer): system alerts (online messages).
 * Data: "alerts" (InfoGuid, UserGuid, MailGuid, Subject, Content, DisplayName, FeedBackTime,
 * Remind "1" until dismissed). Mail feedback adds alerts (MailHandler).
 */
package com.quaralia.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AlertHandler extends Handler {

	private static List<JsonObject> open(Data d, String userGuid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : d.where("alerts", "UserGuid", userGuid)) if ("1".equals(Data.s(a, "Remind"))) l.add(a);
		return newestFirst(l, "FeedBackTime");
	}

	/** {UserGuid, ChartGuid, OrgItemGuid} -> UserArea.SysAlertNum.SystemMessageNum, the alerts not yet dismissed. */
	public JsonObject OnlineMessage_GetSysAlertNum_V6(Request r) {
		JsonObject area = new JsonObject();
		area.add("SysAlertNum", Data.obj("SystemMessageNum", String.valueOf(open(r.data(), r.s("UserGuid")).size())));
		return ok(area);
	}

	/** {UserGuid, CurrentPageIndex, PageSize, ChartGuid, OrgItemGuid} -> UserArea.SystemMessage.InfoList[].Info, newest first. */
	public JsonObject OnlineMessage_GetSysAlertMessageList_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> all = open(r.data(), r.s("UserGuid")), l = new ArrayList<JsonObject>();
		for (JsonObject a : page(all, r)) {
			JsonObject o = pick(a, "InfoGuid", "MailGuid", "Subject", "Content", "DisplayName");
			o.addProperty("FeedBackTime", Data.s(a, "FeedBackTime").replace('-', '/'));
			l.add(o);
		}
		JsonObject msg = list("InfoList", "Info", l);
		msg.addProperty("TotalCount", String.valueOf(all.size()));
		JsonObject area = new JsonObject();
		area.add("SystemMessage", msg);
		return ok(area);
	}

	/** {MessageInfoList:[{MessageInfo:{MessageType, MessageItemGuid}}]}: those alerts are no longer shown. */
	public JsonObject OnlineMessage_NoRemind_V6(Request r) {
		int n = 0;
		for (JsonElement e : r.arr("MessageInfoList")) {
			JsonObject m = e.getAsJsonObject().has("MessageInfo") ? e.getAsJsonObject().getAsJsonObject("MessageInfo") : e.getAsJsonObject();
			JsonObject a = r.data().find("alerts", "InfoGuid", Data.s(m, "MessageItemGuid"));
			if (a != null && "1".equals(Data.s(a, "Remind"))) {
				a.addProperty("Remind", "0");
				n++;
			}
		}
		return n == 0 ? fail("消息不存在或已处理") : ok(Data.obj("Count", String.valueOf(n)));
	}
}
