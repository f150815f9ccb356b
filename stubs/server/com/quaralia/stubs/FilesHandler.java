/*
 * Part of the stand-in for the app's servers (see LocalServer): the OA interface's file endpoints.
 * ReadPhoto_V6?UserGuid= (and the Java interface's ReadUserPicture.jspx?userGuid=) serve a user's
 * photo; UpdateAttachFile_V6 takes the multipart uploads of MOAAttachUploadTask (types DBMail,
 * NetHardDisk, ZWWord, PDF) and answers the JSON envelope it checks; ReadAttachFile_V6?AttachGuid=
 * serves a stored file with Content-Length, Content-Disposition and Range (206 + Content-Range), as
 * FrmDownLoadThread and FrmFileDownLoadThread read them; form?MessageItemGuid= is a to-do's form page.
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FilesHandler {
	static class Part {
		String name = "", filename = "";
		byte[] bytes;
	}

	/** The answer for a file endpoint, or null when the path's last segment names none. */
	LocalServer.Response handle(LocalServer server, Request r, String last) {
		Data d = r.data();
		if (last.equals("ReadPhoto_V6") || last.equals("ReadUserPicture.jspx")) {
			String g = r.q("UserGuid");
			synchronized (d) {
				if (d.user(g) == null && d.citizen(g) == null) return LocalServer.Response.text(404, "no such user");
				byte[] b = d.photo(g);
				return LocalServer.Response.bytes(200, b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "image/png", b);
			}
		}
		if (last.equals("ReadAttachFile_V6")) {
			Data.StoredFile f;
			synchronized (d) {
				f = d.file(r.q("AttachGuid"));
			}
			if (f == null || f.bytes == null) return LocalServer.Response.text(404, "no such file");
			return download(r, f.name, f.bytes);
		}
		if (last.equals("UpdateAttachFile_V6")) {
			synchronized (d) {
				return LocalServer.Response.json(upload(r));
			}
		}
		if (last.equals("form")) {
			synchronized (d) {
				return form(r);
			}
		}
		if (last.equals("pcsession")) {
			synchronized (d) {
				JsonObject c = d.find("pcLoginCodes", "code", r.q("code"));
				return c == null || !"1".equals(Data.s(c, "Used")) ? LocalServer.Response.text(404, "未登录")
						: LocalServer.Response.text(200, "PC端已登录：" + Data.s(c, "LoginName"));
			}
		}
		return null;
	}

	static LocalServer.Response download(Request r, String name, byte[] bytes) {
		int total = bytes.length;
		LocalServer.Response resp;
		// A Range with several spans ("bytes=0-9,20-29") does not match this pattern, so it gets
		// the whole file with 200 rather than a multipart 206; HTTP lets a server ignore a Range
		// header this way.
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.headers.getOrDefault("Range", "").trim());
		if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			long start, end;
			if (m.group(1).isEmpty()) {
				start = Math.max(0, total - Long.parseLong(m.group(2)));
				end = total - 1;
			} else {
				start = Long.parseLong(m.group(1));
				end = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
			}
			if (start > end || start >= total) {
				resp = LocalServer.Response.text(416, "range not satisfiable");
				resp.headers.put("Content-Range", "bytes */" + total);
				return resp;
			}
			resp = LocalServer.Response.bytes(206, type(name), Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
			resp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
		} else {
			resp = LocalServer.Response.bytes(200, type(name), bytes);
		}
		resp.headers.put("Accept-Ranges", "bytes");
		try {
			resp.headers.put("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + "\"");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return resp;
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
	}

	/** UpdateAttachFile_V6?AttachGuid&AttachName&ClientGuid&ValidateData&type&userguid (or MessageItemGuid&type&UserGuid). */
	private JsonObject upload(Request r) {
		Data d = r.data();
		Map<String, String> form = new LinkedHashMap<String, String>();
		List<Part> parts = multipart(r, form);
		Part file = null;
		for (Part p : parts) if (file == null && !p.filename.isEmpty()) file = p;
		if (file == null && parts.isEmpty() && r.body.length > 0 && !r.headers.getOrDefault("Content-Type", "").startsWith("multipart")) {
			file = new Part();
			file.bytes = r.body;
		}
		String type = param(r, form, "type"), userGuid = param(r, form, "userguid"), attachGuid = param(r, form, "AttachGuid");
		String clientGuid = param(r, form, "ClientGuid");
		String name = param(r, form, "AttachName");
		if (name.isEmpty() && file != null) name = file.filename;
		if (d.user(userGuid) == null) return Handler.fail(Handler.NO_USER);
		if ("ZWWord".equals(type)) {
			JsonObject todo = d.find("todos", "MessageItemGuid", param(r, form, "MessageItemGuid"));
			if (todo == null || !Data.s(todo, "ToUserGuid").equals(userGuid) || !"wait".equals(Data.s(todo, "Status")))
				return Handler.fail("待办事项不存在或已处理");
			if (!"1".equals(Data.s(TodoHandler.activity(d, todo), "CanEditZW"))) return Handler.fail("当前步骤不能编辑正文");
			if (file == null) return Handler.fail("未收到正文文件");
			for (JsonObject mat : TodoHandler.materials(d, d.find("pvis", "PVIGuid", Data.s(todo, "PVIGuid"))))
				if ("webflowattach".equals(Data.s(mat, "MaterialType"))) {
					Data.StoredFile f = d.file(Data.s(mat, "MaterialInstanceGuid"));
					f.bytes = file.bytes;
					return Handler.ok(Data.obj("AttachGuid", f.guid, "AttachName", f.name, "AttachLength", String.valueOf(f.bytes.length)));
				}
			return Handler.fail("该事项没有正文");
		}
		if ("NetHardDisk".equals(type)) {
			if (file == null) return Handler.fail("未收到文件");
			JsonObject item = d.find("disk", "AttachGuid", attachGuid);
			if (item == null || !"1".equals(Data.s(item, "Pending"))) {
				if (!NetdiskHandler.canWrite(d, userGuid, clientGuid)) return Handler.fail("目标文件夹不存在");
				item = NetdiskHandler.newItem(d, name, "0", clientGuid, userGuid);
				item.addProperty("AttachGuid", attachGuid.isEmpty() ? Data.newGuid() : attachGuid);
			} else if (!Data.s(item, "OwnerGuid").equals(userGuid)) {
				return Handler.fail("无权上传该文件");
			}
			item.remove("Pending");
			item.addProperty("FileLength", String.valueOf(file.bytes.length));
			item.addProperty("UpLoadDate", Handler.now());
			d.putFile(Data.s(item, "AttachGuid"), Data.s(item, "Name"), file.bytes, Data.s(item, "ParentFolderGuid"), userGuid);
			return Handler.ok(Data.obj("AttachGuid", Data.s(item, "AttachGuid"), "ClientGuid", clientGuid, "AttachName", Data.s(item, "Name"),
					"AttachLength", String.valueOf(file.bytes.length)));
		}
		// DBMail, PDF and anything else: a stored file of the client guid (a mail's OutboxGuid, a to-do)
		byte[] bytes;
		if (file != null) {
			bytes = file.bytes;
		} else if (d.file(attachGuid) != null) {
			// a forwarded attachment: the existing file is copied for the new client guid
			Data.StoredFile old = d.file(attachGuid);
			bytes = old.bytes;
			if (name.isEmpty()) name = old.name;
			attachGuid = "";
		} else {
			return Handler.fail("未收到附件");
		}
		if (d.file(attachGuid) != null) attachGuid = "";
		String guid = d.putFile(attachGuid, name, bytes, clientGuid, userGuid);
		if ("PDF".equals(type)) {
			JsonObject todo = d.find("todos", "MessageItemGuid", clientGuid);
			JsonObject pvi = todo == null ? null : d.find("pvis", "PVIGuid", Data.s(todo, "PVIGuid"));
			if (pvi != null) pvi.addProperty("SignedPDFGuid", guid);
		}
		return Handler.ok(Data.obj("AttachGuid", guid, "ClientGuid", clientGuid, "AttachName", name, "AttachLength", String.valueOf(bytes.length)));
	}

	private static String param(Request r, Map<String, String> form, String key) {
		String v = r.q(key);
		if (v.isEmpty()) for (Map.Entry<String, String> e : form.entrySet()) if (e.getKey().equalsIgnoreCase(key)) v = e.getValue();
		return v == null ? "" : v.trim();
	}

	/** The parts of a multipart/form-data body; plain fields also go into form. */
	static List<Part> multipart(Request r, Map<String, String> form) {
		List<Part> parts = new ArrayList<Part>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.headers.getOrDefault("Content-Type", ""));
		if (!bm.find()) return parts;
		byte[] b = r.body, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int next = indexOf(b, delim, start);
			if (next < 0) break;
			int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hdrEnd < 0 || hdrEnd > next) break;
			String hdr = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= hdrEnd + 4 ? next - 2 : next; // the CRLF before the delimiter
			Part p = new Part();
			p.bytes = Arrays.copyOfRange(b, hdrEnd + 4, end);
			Matcher n = Pattern.compile("[^e]name=\"([^\"]*)\"").matcher(hdr);
			if (n.find()) p.name = n.group(1);
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdr);
			if (f.find()) p.filename = f.group(1).replaceAll(".*[/\\\\]", "");
			if (f.find(0)) parts.add(p);
			else form.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int k = 0; k < pat.length; k++) if (b[i + k] != pat[k]) continue outer;
			return i;
		}
		return -1;
	}

	/** The form page a to-do's FormShowUrl names: its title, process, step and flow so far. */
	private static LocalServer.Response form(Request r) {
		Data d = r.data();
		JsonObject todo = d.find("todos", "MessageItemGuid", r.q("MessageItemGuid"));
		if (todo == null) return LocalServer.Response.text(404, "no such item");
		JsonObject pvi = d.find("pvis", "PVIGuid", Data.s(todo, "PVIGuid"));
		JsonObject proc = d.find("processes", "ProcessGuid", Data.s(pvi, "ProcessGuid"));
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(PlatformHandler.esc(Data.s(pvi, "Title"))).append("</title></head><body><h3>")
				.append(PlatformHandler.esc(Data.s(pvi, "Title"))).append("</h3><p>流程：").append(PlatformHandler.esc(Data.s(proc, "ProcessName")))
				.append("</p><p>拟稿人：").append(PlatformHandler.esc(d.displayName(Data.s(pvi, "StarterGuid")))).append("</p><p>")
				.append(PlatformHandler.esc(Data.s(pvi, "Content"))).append("</p><ul>");
		for (JsonObject f : d.all("flows")) if (Data.s(f, "PVIGuid").equals(Data.s(pvi, "PVIGuid")))
			sb.append("<li>").append(PlatformHandler.esc(Data.s(f, "HandleDateTime") + " " + Data.s(f, "HandleUserName") + "["
					+ Data.s(f, "ActivityName") + "]：" + Data.s(f, "Opinion"))).append("</li>");
		return LocalServer.Response.bytes(200, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
