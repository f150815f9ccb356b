/*
 * Part of the stand-in for the app's servers (see LocalServer): the to-do workflow of the OA
 * interface. Data: "processes" (steps = activities with operations and their target steps),
 * "pvis" (process instances: title, starter, Materials), "todos" (one work item per handler:
 * ToUserGuid, FromUserGuid, ActivityGuid, Status wait|done), "flows" (the handling history),
 * "commonOpinions" and "userOpinions". Handling an item marks it done, records the step and makes
 * new to-dos for the chosen people (pushed as type 1). As the interface does, empty lists in a detail
 * are sent as "", and an operation that ends the flow offers the end step ("end", nobody to choose).
 */
package com.quaralia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TodoHandler extends Handler {
	/** The end step offered by operations that end the flow. */
	static final String END = "end";

	/** Steps the code adds itself: reading (阅读, IsSongPY) and 批办 copies, ended by one operation. */
	static JsonObject builtinActivity(String guid) {
		if (!guid.equals("yuedu") && !guid.equals("piban")) return null;
		boolean yd = guid.equals("yuedu");
		JsonObject a = Data.obj("ActivityGuid", guid, "ActivityName", yd ? "阅读" : "批办", "ActivityDispName", yd ? "阅读" : "批办",
				"SplitType", "10", "CanPDFSign", "0", "AttachCompetence", "1", "CanEditZW", "0", "IsFirst", "0");
		JsonArray ops = new JsonArray();
		JsonObject op = Data.obj("OperationGuid", "op-" + guid + "-done", "OperationName", yd ? "阅毕" : "办毕", "Is_RequireOpinion", "20",
				"Is_ShowOperationPage", "10", "DefaultOpinion", yd ? "已阅" : "已办", "IsSongPY", "0", "PYNeedUsers", "0", "OperationType", "end");
		op.add("targets", new JsonArray());
		ops.add(op);
		a.add("operations", ops);
		return a;
	}

	static JsonObject activity(Data d, JsonObject todo) {
		String g = Data.s(todo, "ActivityGuid");
		JsonObject b = builtinActivity(g);
		if (b != null) return b;
		JsonObject proc = d.find("processes", "ProcessGuid", Data.s(d.find("pvis", "PVIGuid", Data.s(todo, "PVIGuid")), "ProcessGuid"));
		return proc == null ? null : activityOf(proc, g);
	}

	static JsonObject activityOf(JsonObject proc, String guid) {
		for (JsonElement e : proc.getAsJsonArray("activities"))
			if (Data.s(e.getAsJsonObject(), "ActivityGuid").equals(guid)) return e.getAsJsonObject();
		return builtinActivity(guid);
	}

	private static JsonObject handleItem(Data d, JsonObject t) {
		JsonObject pvi = d.find("pvis", "PVIGuid", Data.s(t, "PVIGuid"));
		JsonObject proc = d.find("processes", "ProcessGuid", Data.s(pvi, "ProcessGuid"));
		JsonObject h = pick(t, "MessageItemGuid", "GenerateDate", "CanHanle", "HandleDate");
		h.addProperty("Title", Data.s(pvi, "Title"));
		h.addProperty("FromDispName", d.displayName(Data.s(t, "FromUserGuid")));
		h.addProperty("HandleType", Data.s(proc, "HandleType"));
		h.addProperty("ProcessName", Data.s(proc, "ProcessName"));
		return h;
	}

	private static JsonObject handleList(Request r, String status) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : d.todos(r.s("UserGuid"), status)) {
			JsonObject h = handleItem(d, t);
			if ((r.s("HandleType").isEmpty() || r.s("HandleType").equals(Data.s(h, "HandleType")))
					&& matches(r.s("KeyWord"), Data.s(h, "Title"), Data.s(h, "FromDispName")))
				l.add(h);
		}
		newestFirst(l, status.equals("done") ? "HandleDate" : "GenerateDate");
		JsonObject area = list("HandleList", "Handle", page(l, r));
		area.addProperty("TotalCount", String.valueOf(l.size()));
		return ok(area);
	}

	/** {UserGuid, MessageType, KeyWord, HandleType "" | fw | sw | sp, CurrentPageIndex, PageSize}: waiting items. */
	public JsonObject Handle_GetUnHandleList_V6(Request r) {
		return handleList(r, "wait");
	}

	/** The same parameters: handled items, newest handled first. */
	public JsonObject Handle_GetHandleList_YiBan_V6(Request r) {
		return handleList(r, "done");
	}

	private JsonObject ownTodo(Request r, String status) {
		JsonObject t = r.data().find("todos", "MessageItemGuid", r.s("MessageItemGuid"));
		if (t == null || !Data.s(t, "ToUserGuid").equals(r.s("UserGuid"))) return null;
		return status == null || Data.s(t, "Status").equals(status) ? t : null;
	}

	/** {UserGuid, MessageItemGuid} -> UserArea.Workflowinfo of a waiting item. */
	public JsonObject Handle_GetWaitHandleDetail_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject t = ownTodo(r, null);
		if (t == null) return fail("待办事项不存在");
		if (!"wait".equals(Data.s(t, "Status"))) return fail("该事项已处理");
		return detail(r, t, true);
	}

	/** {UserGuid, MessageItemGuid} -> UserArea.Workflowinfo of a handled item (no operations). */
	public JsonObject Handle_GetWaitHandleDetail_Done_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject t = ownTodo(r, "done");
		if (t == null) return fail("已办事项不存在");
		return detail(r, t, false);
	}

	private JsonObject detail(Request r, JsonObject t, boolean waiting) {
		Data d = r.data();
		JsonObject pvi = d.find("pvis", "PVIGuid", Data.s(t, "PVIGuid"));
		JsonObject act = activity(d, t);
		String pdf = !Data.s(pvi, "SignedPDFGuid").isEmpty() ? Data.s(pvi, "SignedPDFGuid") : Data.s(pvi, "PDFAttachGuid");
		JsonObject w = Data.obj("CanEditZW", waiting ? def(Data.s(act, "CanEditZW"), "0") : "0", "IsFirst", def(Data.s(act, "IsFirst"), "0"),
				"ProcessGuid", Data.s(pvi, "ProcessGuid"),
				"FormShowUrl", r.base() + "/oa/OAWebService/form?MessageItemGuid=" + Data.s(t, "MessageItemGuid"),
				"PDFDownloadUrl", pdf.isEmpty() ? "" : downloadUrl(pdf));
		w.add("WaitHandleInfo", Data.obj("WorkItemGuid", "wi-" + Data.s(t, "MessageItemGuid"), "ProcessVersionInstanceGuid",
				Data.s(pvi, "PVIGuid"), "MessageItemGuid", Data.s(t, "MessageItemGuid")));
		JsonObject ai = pick(act, "ActivityDispName", "ActivityGuid", "ActivityName", "SplitType", "CanPDFSign", "AttachCompetence");
		if (Data.s(ai, "ActivityDispName").isEmpty()) ai.addProperty("ActivityDispName", Data.s(act, "ActivityName"));
		if (!waiting) {
			// a handled item is read only: no signing, no deleting of attachments
			ai.addProperty("CanPDFSign", "0");
			ai.addProperty("AttachCompetence", "1");
		}
		w.add("ActivityInfo", ai);
		w.add("MaterialList", listOrEmpty("MaterialInfo", materials(d, pvi)));
		List<JsonObject> ops = new ArrayList<JsonObject>();
		if (waiting) for (JsonElement e : act.getAsJsonArray("operations")) ops.add(operation(d, pvi, e.getAsJsonObject()));
		w.add("OperationList", listOrEmpty("OperationInfo", ops));
		w.add("FlowInfoLst", listOrEmpty("FlowInfo", flows(d, Data.s(pvi, "PVIGuid"))));
		JsonObject area = new JsonObject();
		area.add("Workflowinfo", w);
		return ok(area);
	}

	/** The interface sends an empty list as "" (the app tests each list for a JSON array). */
	private static JsonElement listOrEmpty(String itemKey, List<JsonObject> items) {
		return items.isEmpty() ? new com.google.gson.JsonPrimitive("") : wrap(itemKey, items);
	}

	private static String def(String v, String d) {
		return v.isEmpty() ? d : v;
	}

	/** The instance's materials as MaterialInfo records (the body document is "webflowattach"). */
	static List<JsonObject> materials(Data d, JsonObject pvi) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (pvi != null && pvi.has("Materials")) for (JsonElement e : pvi.getAsJsonArray("Materials")) {
			JsonObject m = e.getAsJsonObject();
			Data.StoredFile f = d.file(Data.s(m, "MaterialInstanceGuid"));
			if (f == null) continue;
			l.add(Data.obj("MaterialType", def(Data.s(m, "MaterialType"), "attach"), "DownLoadUrl", downloadUrl(f.guid),
					"MaterialInstanceName", f.name, "isBigFile", f.bytes.length > 10 * 1024 * 1024 ? "1" : "0",
					"AttachLength", String.valueOf(f.bytes.length), "MaterialInstanceGuid", f.guid));
		}
		return l;
	}

	private static List<JsonObject> flows(Data d, String pviGuid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : d.where("flows", "PVIGuid", pviGuid)) l.add(pick(f, "HandleDateTime", "Opinion", "HandleUserName", "ActivityName"));
		return l;
	}

	private static JsonObject operation(Data d, JsonObject pvi, JsonObject op) {
		JsonObject o = pick(op, "OperationGuid", "OperationName", "Is_RequireOpinion", "Is_ShowOperationPage", "DefaultOpinion",
				"IsSongPY", "PYNeedUsers", "OperationType");
		List<JsonObject> targets = new ArrayList<JsonObject>();
		JsonObject proc = d.find("processes", "ProcessGuid", Data.s(pvi, "ProcessGuid"));
		for (JsonElement e : op.getAsJsonArray("targets")) {
			JsonObject tg = e.getAsJsonObject();
			JsonObject t = pick(tg, "ActivityGuid", "Is_TargetTransactor_Editable", "TransactorAllowMaxCount", "Is_ShowSelectUser");
			t.addProperty("ActivityName", Data.s(activityOf(proc, Data.s(tg, "ActivityGuid")), "ActivityName"));
			t.add("DefaultTransactorList", transactors(d, pvi, tg.getAsJsonArray("Default")));
			t.add("TransactorFilterList", transactors(d, pvi, tg.getAsJsonArray("Filter")));
			targets.add(t);
		}
		// an operation that ends the flow goes to the end step, which takes nobody (the app refuses an
		// operation without target steps); a read operation gets its readers' step from the app
		if (targets.isEmpty() && !("1".equals(Data.s(op, "IsSongPY")) && "1".equals(Data.s(op, "PYNeedUsers"))))
			targets.add(Data.obj("ActivityGuid", END, "ActivityName", "结束", "Is_TargetTransactor_Editable", "20", "TransactorAllowMaxCount", "0",
					"Is_ShowSelectUser", "0", "DefaultTransactorList", "", "TransactorFilterList", ""));
		o.add("TargetActivityList", listOrEmpty("TargetActivityInfo", targets));
		return o;
	}

	/** {UserGuid:"g1;g2", UserName:"n1;n2"}, or "" when there is nobody; "$starter" is the instance's starter. */
	private static JsonElement transactors(Data d, JsonObject pvi, JsonArray guids) {
		List<String> l = new ArrayList<String>();
		for (String g : strings(guids)) l.add(g.equals("$starter") ? Data.s(pvi, "StarterGuid") : g);
		if (l.isEmpty()) return new com.google.gson.JsonPrimitive("");
		return Data.obj("UserGuid", String.join(";", l), "UserName", names(d, l));
	}

	/** Common opinion texts: UserArea.OpinionList[].OpinionInfo.OpinionText. */
	public JsonObject Opinion_GetComm_V6(Request r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String s : strings(r.data().arr("commonOpinions"))) l.add(Data.obj("OpinionText", s));
		return ok(list("OpinionList", "OpinionInfo", l));
	}

	/** The user's own opinions (those seeded and those used in earlier handling). */
	public JsonObject Opinion_GetUserOpinion_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : r.data().where("userOpinions", "UserGuid", r.s("UserGuid"))) l.add(pick(o, "OpinionText"));
		return ok(list("OpinionList", "OpinionInfo", l));
	}

	/**
	 * {UserGuid, MessageItemGuid, Opinion, OperationGuid, SendSms, SendSms_JJCD, PdfOrNodes, PDFContent,
	 * TargetActivityList:[{TargetActivityInfo:{ActivityGuid, HandlePerson "g;g;"}}], PiBanUserGuidLst,
	 * YueDuUserGuidLst, SignType}: the item is done and each chosen person gets a new to-do.
	 */
	public JsonObject Handle_DealWaitHandle_V6(Request r) {
		Data d = r.data();
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		JsonObject t = ownTodo(r, "wait");
		if (t == null) return fail("待办事项不存在或已处理");
		JsonObject pvi = d.find("pvis", "PVIGuid", Data.s(t, "PVIGuid"));
		JsonObject proc = d.find("processes", "ProcessGuid", Data.s(pvi, "ProcessGuid"));
		JsonObject act = activity(d, t), op = null;
		for (JsonElement e : act.getAsJsonArray("operations"))
			if (Data.s(e.getAsJsonObject(), "OperationGuid").equals(r.s("OperationGuid"))) op = e.getAsJsonObject();
		if (op == null) return fail("处理操作不存在");
		String opinion = r.s("Opinion").trim();
		if ("10".equals(Data.s(op, "Is_RequireOpinion")) && opinion.isEmpty()) return fail("请填写处理意见");
		List<String[]> sends = new ArrayList<String[]>(); // {activityGuid, userGuid}
		for (JsonElement e : r.arr("TargetActivityList")) {
			JsonObject ti = e.getAsJsonObject().has("TargetActivityInfo") ? e.getAsJsonObject().getAsJsonObject("TargetActivityInfo") : e.getAsJsonObject();
			if (END.equals(Data.s(ti, "ActivityGuid")) && op.getAsJsonArray("targets").size() == 0) continue;
			JsonObject def = null;
			for (JsonElement x : op.getAsJsonArray("targets"))
				if (Data.s(x.getAsJsonObject(), "ActivityGuid").equals(Data.s(ti, "ActivityGuid"))) def = x.getAsJsonObject();
			if (def == null) return fail("下一步骤不存在");
			String stepName = Data.s(activityOf(proc, Data.s(def, "ActivityGuid")), "ActivityName");
			List<String> people = split(Data.s(ti, "HandlePerson"));
			if (people.isEmpty() && "1".equals(Data.s(def, "Is_ShowSelectUser"))) return fail("请选择" + stepName + "的处理人员");
			int max = parse(Data.s(def, "TransactorAllowMaxCount"));
			if (max > 0 && people.size() > max) return fail(stepName + "最多选择" + max + "人");
			for (String g : people) {
				if (d.user(g) == null) return fail("处理人员不存在");
				sends.add(new String[] { Data.s(def, "ActivityGuid"), g });
			}
		}
		for (String g : split(r.s("YueDuUserGuidLst"))) sends.add(new String[] { "yuedu", g });
		for (String g : split(r.s("PiBanUserGuidLst"))) sends.add(new String[] { "piban", g });
		for (String[] s : sends) if (d.user(s[1]) == null) return fail("处理人员不存在");
		if (sends.isEmpty() && op.getAsJsonArray("targets").size() > 0) return fail("请选择下一步骤的处理人员");
		if (sends.isEmpty() && "1".equals(Data.s(op, "IsSongPY")) && "1".equals(Data.s(op, "PYNeedUsers"))) return fail("请选择阅读人员");

		String now = now();
		t.addProperty("Status", "done");
		t.addProperty("HandleDate", now);
		t.addProperty("Opinion", opinion);
		t.addProperty("OperationGuid", Data.s(op, "OperationGuid"));
		t.addProperty("OperationName", Data.s(op, "OperationName"));
		t.addProperty("SendSms", r.s("SendSms"));
		t.addProperty("SendSms_JJCD", r.s("SendSms_JJCD"));
		d.add("flows", Data.obj("PVIGuid", Data.s(pvi, "PVIGuid"), "HandleDateTime", now,
				"Opinion", opinion.isEmpty() ? Data.s(op, "OperationName") : opinion, "HandleUserName", Data.s(me, "DisplayName"),
				"ActivityName", Data.s(act, "ActivityName"), "UserGuid", Data.s(me, "UserGuid")));
		if (!r.s("PDFContent").isEmpty())
			d.add("signNodes", Data.obj("PVIGuid", Data.s(pvi, "PVIGuid"), "MessageItemGuid", Data.s(t, "MessageItemGuid"),
					"UserGuid", Data.s(me, "UserGuid"), "PdfOrNodes", r.s("PdfOrNodes"), "PDFContent", r.s("PDFContent"), "SignDate", now));
		if (!opinion.isEmpty() && !opinion.equals(Data.s(op, "DefaultOpinion"))) {
			boolean known = false;
			for (JsonObject o : d.where("userOpinions", "UserGuid", Data.s(me, "UserGuid"))) known |= Data.s(o, "OpinionText").equals(opinion);
			if (!known) d.add("userOpinions", Data.obj("UserGuid", Data.s(me, "UserGuid"), "OpinionText", opinion));
		}
		List<String> made = new ArrayList<String>();
		for (String[] s : sends) made.add(Data.s(newTodo(r.server, pvi, s[0], s[1], Data.s(me, "UserGuid")), "MessageItemGuid"));
		boolean open = false;
		for (JsonObject x : d.where("todos", "PVIGuid", Data.s(pvi, "PVIGuid"))) open |= "wait".equals(Data.s(x, "Status"));
		if (!open) pvi.addProperty("Status", "done");
		return ok(Data.obj("MessageItemGuid", Data.s(t, "MessageItemGuid"), "NewMessageItemGuidList", String.join(";", made),
				"ProcessStatus", open ? "running" : "done"));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A waiting to-do for the user at that step, pushed to the user as type 1. */
	static JsonObject newTodo(LocalServer server, JsonObject pvi, String activityGuid, String toUser, String fromUser) {
		JsonObject t = Data.obj("MessageItemGuid", Data.newGuid(), "PVIGuid", Data.s(pvi, "PVIGuid"), "ActivityGuid", activityGuid,
				"ToUserGuid", toUser, "FromUserGuid", fromUser, "GenerateDate", now(), "Status", "wait", "CanHanle", "1");
		server.data().add("todos", t);
		server.push(toUser, "1", "您有一条新的待办事宜：" + Data.s(pvi, "Title"), Data.s(t, "MessageItemGuid"));
		return t;
	}

	/** {UserGuid, MessageItemGuid, MaterialInstanceGuid}: removes an attachment where the step allows it (AttachCompetence "2"). */
	public JsonObject Workflow_DeleteAttach_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		JsonObject t = ownTodo(r, "wait");
		if (t == null) return fail("待办事项不存在或已处理");
		if (!"2".equals(Data.s(activity(d, t), "AttachCompetence"))) return fail("当前步骤无权删除附件");
		JsonObject pvi = d.find("pvis", "PVIGuid", Data.s(t, "PVIGuid"));
		JsonArray mats = pvi.getAsJsonArray("Materials");
		for (int i = 0; mats != null && i < mats.size(); i++) {
			JsonObject m = mats.get(i).getAsJsonObject();
			if (Data.s(m, "MaterialInstanceGuid").equals(r.s("MaterialInstanceGuid"))) {
				if ("webflowattach".equals(Data.s(m, "MaterialType"))) return fail("正文不能删除");
				mats.remove(i);
				d.removeFile(Data.s(m, "MaterialInstanceGuid"));
				return ok();
			}
		}
		return fail("附件不存在");
	}

	/** {UserGuid, ProcessGuid}: a new instance of the process whose first step is a to-do of the user. */
	public JsonObject Handle_StartProcess_V6(Request r) {
		Data d = r.data();
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		JsonObject proc = d.find("processes", "ProcessGuid", r.s("ProcessGuid"));
		if (proc == null) return fail("流程不存在");
		JsonObject pvi = Data.obj("PVIGuid", Data.newGuid(), "ProcessGuid", Data.s(proc, "ProcessGuid"),
				"Title", Data.s(proc, "ProcessName") + "（" + Data.s(me, "DisplayName") + " " + Data.now("yyyy-MM-dd") + "）",
				"StarterGuid", Data.s(me, "UserGuid"), "StartDate", now(), "Status", "running", "Content", "");
		pvi.add("Materials", new JsonArray());
		d.add("pvis", pvi);
		String first = Data.s(proc.getAsJsonArray("activities").get(0).getAsJsonObject(), "ActivityGuid");
		JsonObject t = newTodo(r.server, pvi, first, Data.s(me, "UserGuid"), Data.s(me, "UserGuid"));
		return ok(Data.obj("PVIGuid", Data.s(pvi, "PVIGuid"), "MessageItemGuid", Data.s(t, "MessageItemGuid")));
	}
}
