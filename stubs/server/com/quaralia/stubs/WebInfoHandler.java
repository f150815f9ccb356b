/*
 * Part of the stand-in for the app's servers (see LocalServer): web info (news and notices).
 * Data: "webCategories" (CategoryGuid, CategoryName, ParentCategoryGuid, IsTongzhiGongGao),
 * "webInfos" (InfoGuid, CategoryGuid, Title, PostUserName, InfoDate, Content, InfoProperty
 * text | link | attach, LinkUrl ("/..." is on this server), Attach guid array, ReadBy guid array)
 * and "webFeedbacks".
 */
package com.quaralia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class WebInfoHandler extends Handler {

	/** {UserGuid, KeyWord, CurrentPageIndex, PageSize, CategoryGuid ("" = all; a category includes those below it)}. */
	public JsonObject WebInfo_GetView_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		List<String> cats = new ArrayList<String>();
		if (!r.s("CategoryGuid").isEmpty()) {
			cats.add(r.s("CategoryGuid"));
			for (int i = 0; i < cats.size(); i++)
				for (JsonObject c : d.where("webCategories", "ParentCategoryGuid", cats.get(i))) cats.add(Data.s(c, "CategoryGuid"));
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject i : d.all("webInfos")) {
			if (!cats.isEmpty() && !cats.contains(Data.s(i, "CategoryGuid"))) continue;
			if (!matches(r.s("KeyWord"), Data.s(i, "Title"), Data.s(i, "PostUserName"))) continue;
			JsonObject o = pick(i, "InfoGuid", "Title", "InfoDate", "PostUserName", "CategoryGuid", "InfoProperty");
			o.addProperty("CategoryName", Data.s(d.find("webCategories", "CategoryGuid", Data.s(i, "CategoryGuid")), "CategoryName"));
			o.addProperty("IsRead", Data.contains(i.getAsJsonArray("ReadBy"), r.s("UserGuid")) ? "1" : "0");
			l.add(o);
		}
		newestFirst(l, "InfoDate");
		JsonObject area = list("InfoList", "Info", page(l, r));
		area.addProperty("TotalCount", String.valueOf(l.size()));
		return ok(area);
	}

	/** {UserGuid, InfoGuid} -> UserArea.SigleInfoRecord; the item becomes read for the user. */
	public JsonObject WebInfo_GetDetail_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		JsonObject i = d.find("webInfos", "InfoGuid", r.s("InfoGuid"));
		if (i == null) return fail("信息不存在或已删除");
		if (!i.has("ReadBy")) i.add("ReadBy", new JsonArray());
		if (!Data.contains(i.getAsJsonArray("ReadBy"), r.s("UserGuid"))) i.getAsJsonArray("ReadBy").add(r.s("UserGuid"));
		String link = Data.s(i, "LinkUrl");
		JsonObject rec = Data.obj("InfoGuid", Data.s(i, "InfoGuid"), "title", Data.s(i, "Title"), "postUserName", Data.s(i, "PostUserName"),
				"infoDate", Data.s(i, "InfoDate"), "content", Data.s(i, "Content"),
				"infoProperty", Data.s(i, "InfoProperty").isEmpty() ? "text" : Data.s(i, "InfoProperty"),
				"LinkUrl", link.startsWith("/") ? r.base() + link : link);
		List<JsonObject> atts = new ArrayList<JsonObject>();
		for (String g : strings(i.getAsJsonArray("Attach"))) {
			Data.StoredFile f = d.file(g);
			if (f != null) atts.add(Data.obj("AttFileName", f.name, "DownLoadUrl", downloadUrl(g),
					"isBigFile", f.bytes.length > 10 * 1024 * 1024 ? "1" : "0", "AttachLength", String.valueOf(f.bytes.length), "AttachGuid", g));
		}
		if (atts.isEmpty()) rec.addProperty("AttachFiles", ""); // as the OA service sends an empty list
		else rec.add("AttachFiles", wrap("SingleFile", atts));
		JsonObject area = new JsonObject();
		area.add("SigleInfoRecord", rec);
		return ok(area);
	}

	/** {UserGuid, InfoGuid} -> UserArea.FeedBackList[].FeedBack. */
	public JsonObject WebInfo_GetFeedBackView_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		if (r.data().find("webInfos", "InfoGuid", r.s("InfoGuid")) == null) return fail("信息不存在或已删除");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : r.data().where("webFeedbacks", "InfoGuid", r.s("InfoGuid")))
			l.add(pick(f, "FeedBackContent", "UserGuid", "DispName", "BackTime"));
		return ok(list("FeedBackList", "FeedBack", l));
	}

	/** {UserGuid, InfoGuid, FeedBackContent}. */
	public JsonObject WebInfo_AddFeedBack_V6(Request r) {
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		if (r.data().find("webInfos", "InfoGuid", r.s("InfoGuid")) == null) return fail("信息不存在或已删除");
		if (r.s("FeedBackContent").trim().isEmpty()) return fail("反馈内容不能为空");
		r.data().add("webFeedbacks", Data.obj("InfoGuid", r.s("InfoGuid"), "UserGuid", Data.s(me, "UserGuid"),
				"DispName", Data.s(me, "DisplayName"), "FeedBackContent", r.s("FeedBackContent").trim(), "BackTime", now()));
		return ok();
	}

	/** {UserGuid} -> UserArea.CateGoryList[].CateGoryInfo. */
	public JsonObject WebInfo_GetCateGoryTree_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : r.data().all("webCategories")) l.add(pick(c, "CategoryGuid", "CategoryName", "ParentCategoryGuid", "IsTongzhiGongGao"));
		return ok(list("CateGoryList", "CateGoryInfo", l));
	}
}
