/*
 * Part of the stand-in for the app's servers (see LocalServer): the OA schedule. Data:
 * "schedules" (ActivityID, UserGuid, Subject, Location, Importance, ActivityDescription,
 * FromDateTime, ToDateTime "yyyy-MM-dd HH:mm", IFNotice, SendTime, TXMobile). The list screen reads
 * replies with MOACommonAction.checkReturn, so list and delete refusals carry ReturnInfo "0".
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleHandler extends Handler {
	static final String[] FIELDS = { "ActivityID", "Subject", "Location", "Importance", "ActivityDescription", "FromDateTime",
			"ToDateTime", "IFNotice", "SendTime", "TXMobile" };

	/** {UserGuid, KeyWord, FromDateTime, ToDateTime (yyyy-MM-dd)}: the user's entries that touch those days. */
	public JsonObject Schedule_GetList_V6(Request r) {
		if (r.user() == null) return error(NO_USER);
		String from = r.s("FromDateTime"), to = r.s("ToDateTime");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject s : r.data().where("schedules", "UserGuid", r.s("UserGuid"))) {
			// dates compare as text: "yyyy-MM-dd HH:mm"; "~" sorts after any time of the last day
			if (!to.isEmpty() && Data.s(s, "FromDateTime").compareTo(to + "~") > 0) continue;
			if (!from.isEmpty() && Data.s(s, "ToDateTime").compareTo(from) < 0) continue;
			if (matches(r.s("KeyWord"), Data.s(s, "Subject"), Data.s(s, "Location"), Data.s(s, "ActivityDescription")))
				l.add(pick(s, FIELDS));
		}
		newestFirst(l, "FromDateTime");
		Collections.reverse(l);
		return ok(list("ScheduleList", "ScheduleInfo", l));
	}

	private static String check(Request r) {
		if (r.s("Subject").trim().isEmpty()) return "日程主题不能为空";
		if (r.s("FromDateTime").isEmpty() || r.s("ToDateTime").isEmpty()) return "请选择开始和结束时间";
		if (r.s("FromDateTime").compareTo(r.s("ToDateTime")) > 0) return "开始时间不能晚于结束时间";
		return null;
	}

	private static void fill(JsonObject s, Request r) {
		for (String k : FIELDS) if (!k.equals("ActivityID") && !k.equals("TXMobile")) s.addProperty(k, r.s(k));
		s.addProperty("TXMobile", r.s("ReceivePhone"));
	}

	/** {UserGuid, Subject, Location, Importance, ActivityDescription, FromDateTime, ToDateTime, ReceivePhone, SendTime, IFNotice}. */
	public JsonObject Schedule_Add_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		String bad = check(r);
		if (bad != null) return fail(bad);
		JsonObject s = Data.obj("ActivityID", Data.newGuid(), "UserGuid", r.s("UserGuid"));
		fill(s, r);
		r.data().add("schedules", s);
		return ok(Data.obj("ActivityID", Data.s(s, "ActivityID")));
	}

	/** The same fields plus ActivityID of one of the user's entries. */
	public JsonObject Schedule_Update_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject s = r.data().find("schedules", "ActivityID", r.s("ActivityID"));
		if (s == null || !Data.s(s, "UserGuid").equals(r.s("UserGuid"))) return fail("日程不存在");
		String bad = check(r);
		if (bad != null) return fail(bad);
		fill(s, r);
		return ok(Data.obj("ActivityID", Data.s(s, "ActivityID")));
	}

	/** {UserGuid, ActivityID}. */
	public JsonObject Schedule_Delete_V6(Request r) {
		if (r.user() == null) return error(NO_USER);
		JsonObject s = r.data().find("schedules", "ActivityID", r.s("ActivityID"));
		if (s == null || !Data.s(s, "UserGuid").equals(r.s("UserGuid"))) return error("日程不存在或已删除");
		r.data().remove("schedules", s);
		return ok();
	}
}
