/*
 * Part of the stand-in for the app's servers (see LocalServer): logging in. The citizen service's
 * webUserLogin and getWebUserInfo (citizens of the data file), its PC login by QR code, and the OA
 * interface's UserLogin_V6 and User_GetInfo_V6 (OA users of the data file).
 */
package com.quaralia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class LoginHandler extends Handler {

	/**
	 * {loginID, PassWord} -> UserArea {UserGuid, LoginStatus "1"}. A wrong name or password is a
	 * completed call with LoginStatus "0" and the reason in BusinessInfo; a locked account is
	 * refused with ReturnInfo "0" (shown by checkReturn).
	 */
	public JsonObject webUserLogin(Request r) {
		String login = r.s("loginID").trim(), pwd = r.s("PassWord");
		if (login.isEmpty() || pwd.isEmpty()) return refusedLogin("用户名和密码不能为空");
		JsonObject c = null;
		for (JsonObject o : r.data().all("citizens")) if (Data.s(o, "loginID").equalsIgnoreCase(login)) c = o;
		if (c == null || !Data.s(c, "PassWord").equals(pwd)) return refusedLogin("用户名或密码错误");
		if ("1".equals(Data.s(c, "Locked"))) return envelope("0", "0", "该账号已被锁定，请联系管理员", null);
		c.addProperty("LastLoginTime", now());
		return ok(Data.obj("UserGuid", Data.s(c, "UserGuid"), "LoginStatus", "1", "ClientName", Data.s(c, "ClientName")));
	}

	private static JsonObject refusedLogin(String msg) {
		return envelope("1", "0", msg, Data.obj("UserGuid", "", "LoginStatus", "0"));
	}

	/** {UserGuid} -> UserArea.jsonList[0] with the citizen's profile. */
	public JsonObject getWebUserInfo(Request r) {
		JsonObject c = r.data().citizen(r.s("UserGuid"));
		if (c == null) return error("用户不存在");
		JsonArray a = new JsonArray();
		a.add(pick(c, "ContactMobile", "ContactMail", "ClientName", "ContactTel", "ContactFax", "ContactPerson", "IDNumber", "Sex"));
		JsonObject area = new JsonObject();
		area.add("jsonList", a);
		return ok(area);
	}

	/** GET/POST /jss/pclogin?code=..&username=.. -> {"status":{"url":..}}; a used or unknown code gives url "". */
	static JsonObject pcLogin(Request r) {
		synchronized (r.data()) {
			String code = r.q("code"), name = r.q("username");
			JsonObject entry = r.data().find("pcLoginCodes", "code", code);
			boolean known = r.data().userByLogin(name) != null;
			for (JsonObject c : r.data().all("citizens")) known |= Data.s(c, "loginID").equalsIgnoreCase(name);
			JsonObject status = new JsonObject();
			if (entry == null || !known || "1".equals(Data.s(entry, "Used"))) {
				status.addProperty("url", "");
				status.addProperty("message", entry == null ? "二维码无效" : known ? "二维码已使用" : "用户不存在");
			} else {
				entry.addProperty("Used", "1");
				entry.addProperty("LoginName", name);
				entry.addProperty("LoginTime", now());
				status.addProperty("url", r.base() + "/jss/pcsession?code=" + code);
				status.addProperty("message", "验证成功");
			}
			JsonObject o = new JsonObject();
			o.add("status", status);
			return o;
		}
	}

	/** {LoginID, Password = MDUtil.authPassword(password), SoftVersion, DeviceNum} -> the user. */
	public JsonObject UserLogin_V6(Request r) {
		JsonObject u = r.data().userByLogin(r.s("LoginID"));
		if (u == null || r.s("Password").isEmpty() || !authPassword(Data.s(u, "Password")).equals(r.s("Password")))
			return fail("用户名或密码错误");
		if ("1".equals(Data.s(u, "Disabled"))) return fail("该账号已停用，请联系管理员");
		u.addProperty("DeviceNum", r.s("DeviceNum"));
		JsonObject a = pick(u, "UserGuid", "DisplayName", "OUGuid", "LoginID", "SequenceId");
		a.addProperty("OUName", r.data().ouName(Data.s(u, "OUGuid")));
		a.addProperty("OAVersion", "6.0");
		a.addProperty("PhotoUrl", photoUrl(r, Data.s(u, "UserGuid")));
		return ok(a);
	}

	/**
	 * The app's own MDUtil.authPassword (frame/core/security/MDUtil.java, written by another part
	 * of the work), called by reflection so that this server also compiles without the app.
	 */
	static String authPassword(String plain) {
		try {
			return (String) Class.forName("com.quaralia.frame.core.security.MDUtil").getMethod("authPassword", String.class)
					.invoke(null, plain);
		} catch (Exception e) {
			throw new IllegalStateException("com.quaralia.frame.core.security.MDUtil.authPassword is not available", e);
		}
	}

	/** {UserGuid, jbid, dpid, dyid} -> the badge counts: waiting to-dos and unread inbox mail. */
	public JsonObject User_GetInfo_V6(Request r) {
		String g = r.s("UserGuid");
		int unread = 0;
		for (JsonObject b : r.data().boxes(g, "100000")) if (!"1".equals(Data.s(b, "haveread"))) unread++;
		JsonObject a = Data.obj("UserGuid", g, "DisplayName", r.data().displayName(g),
				"NewWaitHandleCount", String.valueOf(r.data().todos(g, "wait").size()), "NewMailsCount", String.valueOf(unread));
		JsonObject u = r.user();
		a.addProperty("OUName", u == null ? "" : r.data().ouName(Data.s(u, "OUGuid")));
		return ok(a);
	}
}
