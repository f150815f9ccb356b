/*
 * Part of the stand-in for the app's servers (see LocalServer): the OA user's own details:
 * Personal_GetDetail_V6, the four field edits, the password change (passwords travel as typed;
 * the old one may also come as MDUtil.authPassword of it) and the photo upload (base64).
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.util.Base64;

public class PersonalHandler extends Handler {

	/** {UserGuid} -> UserArea {Mobile, Email, TelephoneHome, TelephoneOffice, PhotoUrl, ...}. */
	public JsonObject Personal_GetDetail_V6(Request r) {
		JsonObject u = r.user();
		if (u == null) return fail(NO_USER);
		JsonObject a = pick(u, "UserGuid", "LoginID", "DisplayName", "OUGuid", "Title", "Sex", "Mobile", "Email", "TelephoneHome", "TelephoneOffice");
		a.addProperty("OUName", r.data().ouName(Data.s(u, "OUGuid")));
		a.addProperty("PhotoUrl", photoUrl(r, Data.s(u, "UserGuid")));
		return ok(a);
	}

	private JsonObject edit(Request r, String key, String pattern, String badMessage) {
		JsonObject u = r.user();
		if (u == null) return fail(NO_USER);
		String v = r.s(key).trim();
		if (!v.isEmpty() && !v.matches(pattern)) return fail(badMessage);
		u.addProperty(key, v);
		return ok(Data.obj(key, v));
	}

	/** {UserGuid, Mobile}. */
	public JsonObject PersonalMobile_Edit_V6(Request r) {
		return edit(r, "Mobile", "1\\d{10}", "手机号码格式不正确");
	}

	/** {UserGuid, TelephoneOffice}. */
	public JsonObject PersonalTelephoneOffice_Edit_V6(Request r) {
		return edit(r, "TelephoneOffice", "[\\d\\-+ ]{3,20}", "办公电话格式不正确");
	}

	/** {UserGuid, TelephoneHome}. */
	public JsonObject PersonalTelephoneHome_Edit_V6(Request r) {
		return edit(r, "TelephoneHome", "[\\d\\-+ ]{3,20}", "家庭电话格式不正确");
	}

	/** {UserGuid, Email}. */
	public JsonObject PersonalEmail_Edit_V6(Request r) {
		return edit(r, "Email", "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", "电子邮箱格式不正确");
	}

	/** {UserGuid, LoginID, OldPwd, NewPwd}: a wrong old password is refused; the new one logs in from then on. */
	public JsonObject PersonalPasswod_Edit_V6(Request r) {
		JsonObject u = r.user();
		if (u == null) return fail(NO_USER);
		String stored = Data.s(u, "Password"), old = r.s("OldPwd"), neu = r.s("NewPwd");
		boolean good = old.equals(stored);
		if (!good) {
			try {
				good = !old.isEmpty() && old.equals(LoginHandler.authPassword(stored));
			} catch (IllegalStateException e) {
				good = false;
			}
		}
		if (!good) return fail("原密码错误");
		if (neu.isEmpty()) return fail("新密码不能为空");
		if (neu.length() < 6) return fail("新密码不能少于6位");
		u.addProperty("Password", neu);
		return ok();
	}

	/** {UserGuid, picContentType, picContent (base64)}: the photo ReadPhoto_V6 serves from then on. */
	public JsonObject PersonalPhoto_Edit_V6(Request r) {
		JsonObject u = r.user();
		if (u == null) return fail(NO_USER);
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(r.s("picContent"));
		} catch (IllegalArgumentException e) {
			return fail("头像数据格式不正确");
		}
		if (b.length == 0) return fail("头像数据不能为空");
		r.data().setPhoto(Data.s(u, "UserGuid"), b);
		return ok(Data.obj("PhotoUrl", photoUrl(r, Data.s(u, "UserGuid")), "PhotoLength", String.valueOf(b.length)));
	}
}
