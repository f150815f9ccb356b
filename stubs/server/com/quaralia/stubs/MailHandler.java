/*
 * Part of the stand-in for the app's servers (see LocalServer): OA mail. Data: "mails" (MailGuid,
 * Subject, FromUserGuid, To/Cc/Secret guid arrays, SendTime, MailContent, Attach guid array),
 * "mailBoxes" (one entry per user and box: BoxType 100000 inbox / 100001 outbox, haveread, SignDate,
 * NeedTaskMonitor) and "mailFeedbacks". A sent mail reaches each receiver's inbox (pushed as
 * type 2) and the sender's outbox; feedback raises a system alert for the sender (pushed as type 3).
 */
package com.quaralia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MailHandler extends Handler {

	private static JsonObject listItem(Data d, JsonObject box) {
		JsonObject m = d.find("mails", "MailGuid", Data.s(box, "MailGuid"));
		JsonObject o = Data.obj("MAILGUID", Data.s(m, "MailGuid"), "Subject", Data.s(m, "Subject"),
				"FROMDISPNAME", d.displayName(Data.s(m, "FromUserGuid")), "SENDTIME", Data.s(m, "SendTime"),
				"haveread", Data.s(box, "haveread"), "HasAttach", m.has("Attach") && m.getAsJsonArray("Attach").size() > 0 ? "1" : "0",
				"BoxType", Data.s(box, "BoxType"), "NeedTaskMonitor", Data.s(box, "NeedTaskMonitor"));
		boolean signed;
		if ("100001".equals(Data.s(box, "BoxType"))) {
			List<JsonObject> ins = new ArrayList<JsonObject>();
			for (JsonObject b : d.where("mailBoxes", "MailGuid", Data.s(m, "MailGuid"))) if ("100000".equals(Data.s(b, "BoxType"))) ins.add(b);
			signed = !ins.isEmpty();
			for (JsonObject b : ins) signed &= !Data.s(b, "SignDate").isEmpty();
		} else {
			signed = !Data.s(box, "SignDate").isEmpty();
		}
		o.addProperty("IsAllSign", signed ? "1" : "0");
		return o;
	}

	private interface Pick {
		boolean take(JsonObject box);
	}

	private static JsonObject mailList(Request r, Pick pick) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject b : d.where("mailBoxes", "UserGuid", r.s("UserGuid")))
			if (pick.take(b)) {
				JsonObject o = listItem(d, b);
				if (matches(r.s("KeyWord"), Data.s(o, "Subject"), Data.s(o, "FROMDISPNAME"))) l.add(o);
			}
		newestFirst(l, "SENDTIME");
		JsonObject area = list("MailList", "MailInfo", page(l, r));
		area.addProperty("TotalCount", String.valueOf(l.size()));
		return ok(area);
	}

	/** {UserGuid, boxType 100000 inbox | 100001 outbox, KeyWord, CurrentPageIndex, PageSize}. */
	public JsonObject Mail_GetList_V6(final Request r) {
		return mailList(r, b -> Data.s(b, "BoxType").equals(r.s("boxType")));
	}

	/** Task mails: the user's mails converted to tasks (NeedTaskMonitor "1"). */
	public JsonObject Mail_TaskGetList_V6(Request r) {
		return mailList(r, b -> "1".equals(Data.s(b, "NeedTaskMonitor")));
	}

	/** Unread inbox mails. */
	public JsonObject Mail_GetUnreadList_V6(Request r) {
		return mailList(r, b -> "100000".equals(Data.s(b, "BoxType")) && !"1".equals(Data.s(b, "haveread")));
	}

	/** The user's inbox entry for the mail, else the outbox one, else null. */
	private static JsonObject myBox(Request r, String mailGuid) {
		JsonObject b = r.data().box(mailGuid, r.s("UserGuid"), "100000");
		return b != null ? b : r.data().box(mailGuid, r.s("UserGuid"), "100001");
	}

	/** {UserGuid, MailGuid} -> UserArea.MailInfo; marks the mail read and, in the inbox, signed. */
	public JsonObject Mail_GetDetail_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		JsonObject box = myBox(r, r.s("MailGuid"));
		if (box == null) return fail("邮件不存在或已被收回");
		box.addProperty("haveread", "1");
		if ("100000".equals(Data.s(box, "BoxType")) && Data.s(box, "SignDate").isEmpty()) box.addProperty("SignDate", now());
		JsonObject m = d.find("mails", "MailGuid", r.s("MailGuid"));
		boolean sender = Data.s(m, "FromUserGuid").equals(r.s("UserGuid"));
		JsonObject info = Data.obj("MailGuid", Data.s(m, "MailGuid"), "Subject", Data.s(m, "Subject"),
				"FROMDISPNAME", d.displayName(Data.s(m, "FromUserGuid")), "FromUserGuid", Data.s(m, "FromUserGuid"),
				"ToUserDispNameList", names(d, strings(m.getAsJsonArray("To"))), "ToUserGuidList", String.join(";", strings(m.getAsJsonArray("To"))),
				"ChaoSongUserDispNameList", names(d, strings(m.getAsJsonArray("Cc"))),
				"SecretUserDispNameList", sender ? names(d, strings(m.getAsJsonArray("Secret"))) : "",
				"SENDTIME", Data.s(m, "SendTime"), "MailContent", Data.s(m, "MailContent"),
				"NeedTaskMonitor", Data.s(box, "NeedTaskMonitor"), "IFNotice", Data.s(m, "IFNotice"));
		List<JsonObject> atts = new ArrayList<JsonObject>();
		for (String g : strings(m.getAsJsonArray("Attach"))) {
			Data.StoredFile f = d.file(g);
			if (f != null) atts.add(Data.obj("ATTACHFILENAME", f.name, "DownLoadUrl", downloadUrl(g),
					"isBigFile", f.bytes.length > 10 * 1024 * 1024 ? "1" : "0", "AttachLength", String.valueOf(f.bytes.length), "AttachGuid", g));
		}
		// no attachments: "" as the OA service sends (the client then greys its attachment icon)
		if (atts.isEmpty()) info.addProperty("ATTACHList", "");
		else info.add("ATTACHList", wrap("SingleFile", atts));
		JsonObject area = new JsonObject();
		area.add("MailInfo", info);
		return ok(area);
	}

	/** {UserGuid, MailGuid} -> UserArea.FeedBackList[].FeedBackInfo. */
	public JsonObject Mail_GetFeedBackList_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		if (myBox(r, r.s("MailGuid")) == null) return fail("邮件不存在或已被收回");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : r.data().where("mailFeedbacks", "MailGuid", r.s("MailGuid"))) {
			JsonObject o = pick(f, "UserGuid", "Content", "BackTime");
			o.addProperty("DISPNAME", r.data().displayName(Data.s(f, "UserGuid")));
			l.add(o);
		}
		return ok(list("FeedBackList", "FeedBackInfo", l));
	}

	/** {UserGuid, MailGuid, NotcieOtherUser "1" = tell the other receivers too, FeedBackContent}. */
	public JsonObject Mail_AddFeedBack_V6(Request r) {
		Data d = r.data();
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		if (myBox(r, r.s("MailGuid")) == null) return fail("邮件不存在或已被收回");
		String text = r.s("FeedBackContent").trim();
		if (text.isEmpty()) return fail("反馈内容不能为空");
		JsonObject m = d.find("mails", "MailGuid", r.s("MailGuid"));
		String now = now();
		d.add("mailFeedbacks", Data.obj("MailGuid", Data.s(m, "MailGuid"), "UserGuid", Data.s(me, "UserGuid"), "Content", text, "BackTime", now));
		List<String> tell = new ArrayList<String>();
		tell.add(Data.s(m, "FromUserGuid"));
		String n = r.s("NotcieOtherUser");
		if ("1".equals(n) || "true".equalsIgnoreCase(n)) tell.addAll(d.receivers(m));
		for (String g : tell) {
			if (g.equals(Data.s(me, "UserGuid")) || d.box(Data.s(m, "MailGuid"), g, null) == null) continue;
			d.add("alerts", Data.obj("InfoGuid", Data.newGuid(), "UserGuid", g, "MailGuid", Data.s(m, "MailGuid"),
					"Subject", Data.s(m, "Subject"), "Content", text, "DisplayName", Data.s(me, "DisplayName"), "FeedBackTime", now, "Remind", "1"));
			r.server.push(g, "3", Data.s(me, "DisplayName") + "反馈了邮件：" + Data.s(m, "Subject"), Data.s(m, "MailGuid"));
		}
		return ok();
	}

	/** {UserGuid, Subject, ToUserGuidList, SecretUserGuidList, ChaoSongUserGuidList, MailContent, IFNotice, OutboxGuid}. */
	public JsonObject Mail_Send_V6(Request r) {
		Data d = r.data();
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		if (r.s("Subject").trim().isEmpty()) return fail("邮件主题不能为空");
		List<String> to = split(r.s("ToUserGuidList")), cc = split(r.s("ChaoSongUserGuidList")), secret = split(r.s("SecretUserGuidList"));
		if (to.isEmpty()) return fail("请选择收件人");
		List<String> all = new ArrayList<String>(to);
		all.addAll(cc);
		all.addAll(secret);
		for (String g : all) if (d.user(g) == null) return fail("收件人不存在");
		JsonObject m = Data.obj("MailGuid", Data.newGuid(), "Subject", r.s("Subject").trim(), "FromUserGuid", Data.s(me, "UserGuid"),
				"SendTime", now(), "MailContent", r.s("MailContent"), "IFNotice", r.s("IFNotice"), "OutboxGuid", r.s("OutboxGuid"));
		m.add("To", array(to));
		m.add("Cc", array(cc));
		m.add("Secret", array(secret));
		List<String> atts = new ArrayList<String>();
		if (!r.s("OutboxGuid").isEmpty()) for (Data.StoredFile f : d.filesOfClient(r.s("OutboxGuid"))) atts.add(f.guid);
		m.add("Attach", array(atts));
		d.add("mails", m);
		deliver(r, m, Data.s(me, "UserGuid"), d.receivers(m));
		return ok(Data.obj("MailGuid", Data.s(m, "MailGuid"), "AttachCount", String.valueOf(atts.size())));
	}

	private static void deliver(Request r, JsonObject m, String from, List<String> to) {
		Data d = r.data();
		d.addBox(Data.s(m, "MailGuid"), from, "100001", "1");
		for (String g : to) {
			d.addBox(Data.s(m, "MailGuid"), g, "100000", "0");
			r.server.push(g, "2", d.displayName(from) + "：" + Data.s(m, "Subject"), Data.s(m, "MailGuid"));
		}
	}

	/** {UserGuid, MailGuidList}: signs (and reads) each inbox mail. */
	public JsonObject Mail_SignMail_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		int n = 0;
		for (String g : split(r.s("MailGuidList"))) {
			JsonObject b = r.data().box(g, r.s("UserGuid"), "100000");
			if (b == null) continue;
			if (Data.s(b, "SignDate").isEmpty()) b.addProperty("SignDate", now());
			b.addProperty("haveread", "1");
			n++;
		}
		return n == 0 ? fail("邮件不存在或已被收回") : ok(Data.obj("SignCount", String.valueOf(n)));
	}

	/** {UserGuid, MailGuid} -> the receivers with their sign dates (sender only). */
	public JsonObject Mail_SignLst_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		if (d.box(r.s("MailGuid"), r.s("UserGuid"), "100001") == null) return fail("只有发件人可以查看签收情况");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject b : d.where("mailBoxes", "MailGuid", r.s("MailGuid"))) {
			if (!"100000".equals(Data.s(b, "BoxType"))) continue;
			JsonObject u = d.user(Data.s(b, "UserGuid"));
			l.add(Data.obj("SignUserGuid", Data.s(b, "UserGuid"), "SignUserDispName", Data.s(u, "DisplayName"),
					"DeptName", d.ouName(Data.s(u, "OUGuid")), "SignDate", Data.s(b, "SignDate")));
		}
		return ok(list("SignList", "SignInfo", l));
	}

	/** {UserGuid, MailGuidList}: removes the mails from the user's boxes. */
	public JsonObject Mail_Delete_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		int n = 0;
		for (String g : split(r.s("MailGuidList")))
			for (JsonObject b : r.data().where("mailBoxes", "MailGuid", g))
				if (Data.s(b, "UserGuid").equals(r.s("UserGuid")) && r.data().remove("mailBoxes", b)) n++;
		return n == 0 ? fail("邮件不存在") : ok();
	}

	/** {UserGuid, MailGuid, userList "g;g;"}: the people join the receivers and get the mail. */
	public JsonObject Mail_AddReceiver_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		if (myBox(r, r.s("MailGuid")) == null) return fail("邮件不存在或已被收回");
		List<String> add = split(r.s("userList"));
		if (add.isEmpty()) return fail("请选择收件人");
		for (String g : add) if (d.user(g) == null) return fail("收件人不存在");
		JsonObject m = d.find("mails", "MailGuid", r.s("MailGuid"));
		List<String> fresh = new ArrayList<String>();
		JsonArray to = m.getAsJsonArray("To");
		for (String g : add) {
			if (!d.receivers(m).contains(g)) to.add(g);
			if (d.box(Data.s(m, "MailGuid"), g, "100000") == null) fresh.add(g);
		}
		deliver(r, m, Data.s(m, "FromUserGuid"), fresh);
		return ok(Data.obj("AddCount", String.valueOf(fresh.size())));
	}

	private JsonObject setTask(Request r, String value) {
		if (r.user() == null) return fail(NO_USER);
		int n = 0;
		for (JsonObject b : r.data().where("mailBoxes", "MailGuid", r.s("MailGuid")))
			if (Data.s(b, "UserGuid").equals(r.s("UserGuid"))) {
				b.addProperty("NeedTaskMonitor", value);
				n++;
			}
		return n == 0 ? fail("邮件不存在或已被收回") : ok(Data.obj("NeedTaskMonitor", value));
	}

	/** {UserGuid, MailGuid}: the mail becomes a task mail of the user. */
	public JsonObject Mail_ConvertTask_V6(Request r) {
		return setTask(r, "1");
	}

	/** {UserGuid, MailGuid}: the task ends. */
	public JsonObject Mail_TaskEnd_V6(Request r) {
		return setTask(r, "0");
	}

	/** {UserGuid, MailGuid, ReceiveUserGuidList}: the sender takes the mail back from receivers who have not signed. */
	public JsonObject Mail_ShouHui_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		if (d.box(r.s("MailGuid"), r.s("UserGuid"), "100001") == null) return fail("只有发件人可以收回邮件");
		int n = 0;
		for (String g : split(r.s("ReceiveUserGuidList"))) {
			JsonObject b = d.box(r.s("MailGuid"), g, "100000");
			if (b != null && Data.s(b, "SignDate").isEmpty() && d.remove("mailBoxes", b)) n++;
		}
		return n == 0 ? fail("所选人员已签收或不在收件人中，无法收回") : ok(Data.obj("TakeBackCount", String.valueOf(n)));
	}
}
