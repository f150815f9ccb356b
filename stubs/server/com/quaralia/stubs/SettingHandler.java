/*
 * Part of the stand-in for the app's servers (see LocalServer): what the settings screens send that
 * the first commit names no method for. The app's feedback (frame.actys.FrmInputActivity) and the
 * crash-log upload (frame.action.FrmExceptionAction.uploadErrorLog) post these two JSON methods:
 *   Setting_AddFeedBack_V6 {UserGuid, FeedBackContent, Contact}   -> stored in "appFeedbacks"
 *   Frame_UploadErrorLog_V6 {UserGuid, FileName, LogContent, DeviceInfo, VersionName} -> "errorLogs"
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

public class SettingHandler extends Handler {

	public JsonObject Setting_AddFeedBack_V6(Request r) {
		String text = r.s("FeedBackContent").trim();
		if (text.isEmpty()) return fail("反馈内容不能为空");
		if (text.length() > 500) return fail("反馈内容不能超过500个字");
		JsonObject f = Data.obj("FeedBackGuid", Data.newGuid(), "UserGuid", r.s("UserGuid"), "DisplayName", r.data().displayName(r.s("UserGuid")),
				"FeedBackContent", text, "Contact", r.s("Contact"), "BackTime", now());
		r.data().add("appFeedbacks", f);
		return ok(Data.obj("FeedBackGuid", Data.s(f, "FeedBackGuid")));
	}

	public JsonObject Frame_UploadErrorLog_V6(Request r) {
		if (r.s("LogContent").isEmpty()) return fail("日志内容不能为空");
		JsonObject l = Data.obj("LogGuid", Data.newGuid(), "UserGuid", r.s("UserGuid"), "FileName", r.s("FileName"),
				"LogContent", r.s("LogContent"), "DeviceInfo", r.s("DeviceInfo"), "VersionName", r.s("VersionName"), "UploadTime", now());
		r.data().add("errorLogs", l);
		return ok(Data.obj("LogGuid", Data.s(l, "LogGuid")));
	}
}
