/*
 * Part of the stand-in for the app's servers (see LocalServer): the address book. Data: "ous"
 * (departments), "users" (OA users), "partTimeJobs" (a user's posts in other departments) and
 * "addressGroups" (a user's own groups: GroupGuid, GroupName, OwnerUserGuid, Members guid array).
 * The sync reads replies with MOACommonAction.checkReturn, so refusals carry ReturnInfo "0".
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsHandler extends Handler {
	static final String[] USER_FIELDS = { "UserGuid", "LoginID", "DisplayName", "OUGuid", "OrderNumber", "Title", "TelephoneOffice",
			"TelephoneHome", "Mobile", "Email", "Sex", "Fax", "PostalAddress", "PostalCode", "Description", "ShortMobile", "QQNumber",
			"NTXExtNumber", "NamePYShou", "SequenceId" };

	/** The department and all below it. */
	static List<String> subtree(Data d, String ouGuid) {
		List<String> l = new ArrayList<String>();
		l.add(ouGuid);
		for (int i = 0; i < l.size(); i++) for (JsonObject o : d.where("ous", "ParentOUGuid", l.get(i))) l.add(Data.s(o, "OUGuid"));
		return l;
	}

	private static void sortBy(List<JsonObject> l, final String key) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(num(Data.s(a, key)), num(Data.s(b, key)));
			}
		});
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** {UserGuid, ParentOUGuid ""} -> UserArea.OuList[].OuInfo, all departments (or those below ParentOUGuid). */
	public JsonObject Address_GetAllOUList_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return error(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		List<String> under = r.s("ParentOUGuid").isEmpty() ? null : subtree(d, r.s("ParentOUGuid"));
		for (JsonObject o : d.all("ous")) {
			if (under != null && (!under.contains(Data.s(o, "OUGuid")) || Data.s(o, "OUGuid").equals(r.s("ParentOUGuid")))) continue;
			JsonObject x = pick(o, "OUGuid", "OUName", "ParentOUGuid", "OrderNum", "NamePYShou", "Mark");
			x.addProperty("HasChildOu", d.where("ous", "ParentOUGuid", Data.s(o, "OUGuid")).isEmpty() ? "0" : "1");
			x.addProperty("HasChildUser", d.where("users", "OUGuid", Data.s(o, "OUGuid")).isEmpty() ? "0" : "1");
			l.add(x);
		}
		sortBy(l, "OrderNum");
		return ok(list("OuList", "OuInfo", l));
	}

	/** {UserGuid} -> UserArea.InfoList[].Info, the part-time posts. */
	public JsonObject Address_GetAllSecond_V6(Request r) {
		if (r.user() == null) return error(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : r.data().all("partTimeJobs")) l.add(pick(p, "OUGuid", "OrderNumber", "Tel", "Title", "UserGuid", "User_OrderNumber"));
		return ok(list("InfoList", "Info", l));
	}

	/** {UserGuid, ParentOUGuid, KeyWord, CurrentPageIndex, PageSize} -> UserArea.UserList[].UserInfo and UserCount. */
	public JsonObject Address_GetAllUserList_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return error(NO_USER);
		List<String> under = r.s("ParentOUGuid").isEmpty() ? null : subtree(d, r.s("ParentOUGuid"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject u : d.all("users")) {
			if (under != null && !under.contains(Data.s(u, "OUGuid"))) continue;
			if (!matches(r.s("KeyWord"), Data.s(u, "DisplayName"), Data.s(u, "LoginID"), Data.s(u, "NamePYShou"), Data.s(u, "Mobile"))) continue;
			JsonObject x = pick(u, USER_FIELDS);
			x.addProperty("PhotoUrl", photoUrl(r, Data.s(u, "UserGuid")));
			x.addProperty("Mark", "");
			l.add(x);
		}
		sortBy(l, "OrderNumber");
		JsonObject area = list("UserList", "UserInfo", page(l, r));
		area.addProperty("UserCount", String.valueOf(l.size()));
		return ok(area);
	}

	/** {type, OwnerUserGuid, BaseOuGuid} -> UserArea.GroupList[].GroupInfo, the owner's groups. */
	public JsonObject Frame_MyAddressGroupList_V6(Request r) {
		if (r.data().user(r.s("OwnerUserGuid")) == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject g : r.data().where("addressGroups", "OwnerUserGuid", r.s("OwnerUserGuid"))) l.add(pick(g, "GroupName", "GroupGuid"));
		return ok(list("GroupList", "GroupInfo", l));
	}

	/** {type, OwnerUserGuid, BaseOuGuid, GroupGuid} -> UserArea.UserList[].UserInfo{ObjectName, ObjectGuid}. */
	public JsonObject Frame_MyAddressBookList_V6(Request r) {
		JsonObject g = r.data().find("addressGroups", "GroupGuid", r.s("GroupGuid"));
		if (g == null || !Data.s(g, "OwnerUserGuid").equals(r.s("OwnerUserGuid"))) return fail("通讯组不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String u : strings(g.getAsJsonArray("Members")))
			if (r.data().user(u) != null) l.add(Data.obj("ObjectName", r.data().displayName(u), "ObjectGuid", u));
		return ok(list("UserList", "UserInfo", l));
	}
}
