/*
 * Part of the stand-in for the app's servers (see LocalServer): the base of the per-domain
 * handlers. Each public method "JsonObject Name(Request)" of a subclass answers the JSON method of
 * that name. Answers use the app's envelope:
 *   {"ReturnInfo":{"Code","Description"},"BusinessInfo":{"Code","Description"},"UserArea":{..}}
 * fail(): a business refusal (ReturnInfo "1", BusinessInfo "0"), shown by FrmTaskDealFlow;
 * error(): ReturnInfo "0" as well, for callers that read the reply with MOACommonAction.checkReturn
 * (it shows ReturnInfo.Description only) and for unknown methods.
 */
package com.quaralia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Handler {
	static final String NO_USER = "用户不存在或未登录";

	static JsonObject envelope(String returnCode, String businessCode, String description, JsonObject area) {
		JsonObject o = new JsonObject();
		o.add("ReturnInfo", Data.obj("Code", returnCode, "Description", "1".equals(returnCode) ? "" : description));
		o.add("BusinessInfo", Data.obj("Code", businessCode, "Description", description));
		o.add("UserArea", area == null ? new JsonObject() : area);
		return o;
	}

	static JsonObject ok(JsonObject area) {
		return envelope("1", "1", "", area);
	}

	static JsonObject ok() {
		return ok(new JsonObject());
	}

	static JsonObject fail(String description) {
		return envelope("1", "0", description, null);
	}

	static JsonObject error(String description) {
		return envelope("0", "0", description, null);
	}

	/** UserArea with one list: {"<list>":[{"<item>":{..}},..]}. */
	static JsonObject list(String listKey, String itemKey, List<JsonObject> items) {
		JsonObject area = new JsonObject();
		area.add(listKey, wrap(itemKey, items));
		return area;
	}

	static JsonArray wrap(String itemKey, List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			JsonObject w = new JsonObject();
			w.add(itemKey, o);
			a.add(w);
		}
		return a;
	}

	/** The page CurrentPageIndex (from 1) of PageSize rows; PageSize <= 0 gives all. */
	static <T> List<T> page(List<T> all, Request r) {
		int size = r.i("PageSize", 0), index = Math.max(1, r.i("CurrentPageIndex", 1));
		if (size <= 0) return all;
		int from = Math.min(all.size(), (index - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** Newest first by the given date field. */
	static List<JsonObject> newestFirst(List<JsonObject> l, final String key) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Data.s(b, key).compareTo(Data.s(a, key));
			}
		});
		return l;
	}

	/** True when the keyword is empty or found in one of the texts. */
	static boolean matches(String keyword, String... texts) {
		if (keyword == null || keyword.trim().isEmpty()) return true;
		for (String t : texts) if (t != null && t.toLowerCase().contains(keyword.trim().toLowerCase())) return true;
		return false;
	}

	/** Guids from a ";" or "," separated list, without blanks or repeats. */
	static List<String> split(String list) {
		List<String> l = new ArrayList<String>();
		if (list != null) for (String g : list.split("[;,]")) if (!g.trim().isEmpty() && !l.contains(g.trim())) l.add(g.trim());
		return l;
	}

	static JsonArray array(List<String> l) {
		JsonArray a = new JsonArray();
		for (String s : l) a.add(s);
		return a;
	}

	static List<String> strings(JsonArray a) {
		List<String> l = new ArrayList<String>();
		if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.get(i).getAsString());
		return l;
	}

	/** Display names of users, ";" separated. */
	static String names(Data d, List<String> guids) {
		StringBuilder sb = new StringBuilder();
		for (String g : guids) sb.append(sb.length() == 0 ? "" : ";").append(d.displayName(g));
		return sb.toString();
	}

	/** A new object with the given keys copied from src as text. */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.addProperty(k, Data.s(src, k));
		return o;
	}

	static String now() {
		return Data.now("yyyy-MM-dd HH:mm:ss");
	}

	/** Relative download path of a stored file, under the OA interface's OAWebService. */
	static String downloadUrl(String attachGuid) {
		return "ReadAttachFile_V6?AttachGuid=" + attachGuid;
	}

	/** The photo address of a user on this server. */
	static String photoUrl(Request r, String userGuid) {
		return r.base() + "/oa/OAWebService/ReadPhoto_V6?UserGuid=" + userGuid;
	}
}
