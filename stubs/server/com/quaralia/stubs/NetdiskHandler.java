/*
 * Part of the stand-in for the app's servers (see LocalServer): the netdisk. Data: "disk" items
 * (Guid, Name, IsFolder, ParentFolderGuid = "user" for the owner's top level or a folder's Guid,
 * OwnerGuid, AttachGuid of the stored content, FileLength, UpLoadDate, ShareAll "1" = public,
 * ShareOu = the department it is shared with). The roots: user (mine), share (others' shares I
 * can see), myshare (what I share), ou (what is shared with my department). A file is created by
 * NetHardDisk_CreatFile_V6 and filled by the multipart upload of type NetHardDisk.
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetdiskHandler extends Handler {
	static final String[][] ROOTS = { { "user", "我的文件" }, { "share", "共享文件" }, { "myshare", "我的共享" }, { "ou", "部门文件" } };

	static boolean canWrite(Data d, String userGuid, String folder) {
		if ("user".equals(folder)) return true;
		JsonObject f = d.find("disk", "Guid", folder);
		return f != null && "1".equals(Data.s(f, "IsFolder")) && Data.s(f, "OwnerGuid").equals(userGuid);
	}

	static JsonObject newItem(Data d, String name, String isFolder, String parent, String owner) {
		JsonObject o = Data.obj("Guid", Data.newGuid(), "Name", name, "IsFolder", isFolder, "ParentFolderGuid", parent, "OwnerGuid", owner,
				"AttachGuid", "", "FileLength", "0", "UpLoadDate", now(), "ShareAll", "0", "ShareOu", "");
		d.add("disk", o);
		return o;
	}

	private static boolean shared(JsonObject o) {
		return "1".equals(Data.s(o, "ShareAll")) || !Data.s(o, "ShareOu").isEmpty();
	}

	/** The user may see the item: own, shared with all or the user's department, or inside such a folder. */
	private static boolean visible(Data d, JsonObject o, JsonObject user) {
		for (JsonObject x = o; x != null; x = d.find("disk", "Guid", Data.s(x, "ParentFolderGuid")))
			if (Data.s(x, "OwnerGuid").equals(Data.s(user, "UserGuid")) || "1".equals(Data.s(x, "ShareAll"))
					|| Data.s(x, "ShareOu").equals(Data.s(user, "OUGuid")) && !Data.s(x, "ShareOu").isEmpty())
				return true;
		return false;
	}

	private static JsonObject info(Data d, JsonObject o) {
		JsonObject x = pick(o, "Guid", "Name", "IsFolder", "FileLength", "UpLoadDate");
		x.addProperty("DownLoadUrl", "1".equals(Data.s(o, "IsFolder")) ? "" : downloadUrl(Data.s(o, "AttachGuid")));
		x.addProperty("OwnerName", d.displayName(Data.s(o, "OwnerGuid")));
		x.addProperty("IsShare", shared(o) ? "1" : "0");
		return x;
	}

	/** {UserGuid, ParentFolderGuid ""} -> UserArea.FolderList[].FolderInfo: the four roots, or a folder's sub-folders. */
	public JsonObject NetHardDisk_GetFolersView_V6(Request r) {
		Data d = r.data();
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (r.s("ParentFolderGuid").isEmpty()) {
			for (String[] root : ROOTS) l.add(Data.obj("FolderID", root[0], "FolderName", root[1]));
		} else {
			for (JsonObject o : d.where("disk", "ParentFolderGuid", r.s("ParentFolderGuid")))
				if ("1".equals(Data.s(o, "IsFolder")) && visible(d, o, me)) l.add(Data.obj("FolderID", Data.s(o, "Guid"), "FolderName", Data.s(o, "Name")));
		}
		return ok(list("FolderList", "FolderInfo", l));
	}

	/** {UserGuid, ParentFolderGuid: user | share | myshare | ou | a folder} -> UserArea.ChildFilesList[].ChildFilesInfo. */
	public JsonObject NetHardDisk_GetFilesView_V6(Request r) {
		Data d = r.data();
		JsonObject me = r.user();
		if (me == null) return fail(NO_USER);
		String p = r.s("ParentFolderGuid"), my = Data.s(me, "UserGuid"), ou = Data.s(me, "OUGuid");
		JsonObject folder = d.find("disk", "Guid", p);
		if (!p.equals("user") && !p.equals("share") && !p.equals("myshare") && !p.equals("ou") && (folder == null || !visible(d, folder, me)))
			return fail("文件夹不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : d.all("disk")) {
			if ("1".equals(Data.s(o, "Pending"))) continue;
			boolean mine = Data.s(o, "OwnerGuid").equals(my), toOu = !ou.isEmpty() && Data.s(o, "ShareOu").equals(ou);
			boolean take = p.equals("user") ? mine && "user".equals(Data.s(o, "ParentFolderGuid"))
					: p.equals("share") ? !mine && ("1".equals(Data.s(o, "ShareAll")) || toOu)
					: p.equals("myshare") ? mine && shared(o)
					: p.equals("ou") ? toOu
					: Data.s(o, "ParentFolderGuid").equals(p);
			if (take) l.add(info(d, o));
		}
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int f = Data.s(b, "IsFolder").compareTo(Data.s(a, "IsFolder"));
				return f != 0 ? f : Data.s(a, "Name").compareTo(Data.s(b, "Name"));
			}
		});
		return ok(list("ChildFilesList", "ChildFilesInfo", l));
	}

	/** {UserGuid, FolderName (1 to 50 characters), ParentFolderGuid}. */
	public JsonObject NetHardDisk_CreatFolder_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		String name = r.s("FolderName").trim(), parent = r.s("ParentFolderGuid").isEmpty() ? "user" : r.s("ParentFolderGuid");
		if (name.isEmpty()) return fail("文件夹名称不能为空");
		if (name.length() > 50) return fail("文件夹名称不能超过50个字");
		if (name.matches(".*[\\\\/:*?\"<>|].*")) return fail("文件夹名称不能包含特殊字符");
		if (!canWrite(d, r.s("UserGuid"), parent)) return fail("无权在此位置创建文件夹");
		for (JsonObject o : d.where("disk", "ParentFolderGuid", parent))
			if (Data.s(o, "OwnerGuid").equals(r.s("UserGuid")) && Data.s(o, "Name").equals(name) && "1".equals(Data.s(o, "IsFolder")))
				return fail("同名文件夹已存在");
		return ok(Data.obj("FolderGuid", Data.s(newItem(d, name, "1", parent, r.s("UserGuid")), "Guid")));
	}

	/** {UserGuid, FileName, ParentFolderGuid, FileContentLength, FileContent ""} -> ClientGuid (the folder) and AttachGuid to upload to. */
	public JsonObject NetHardDisk_CreatFile_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		String name = r.s("FileName").trim(), parent = r.s("ParentFolderGuid").isEmpty() ? "user" : r.s("ParentFolderGuid");
		if (name.isEmpty()) return fail("文件名不能为空");
		if (!canWrite(d, r.s("UserGuid"), parent)) return fail("无权在此位置上传文件");
		JsonObject o = newItem(d, name, "0", parent, r.s("UserGuid"));
		o.addProperty("AttachGuid", Data.newGuid());
		o.addProperty("FileLength", r.s("FileContentLength"));
		o.addProperty("Pending", "1");
		return ok(Data.obj("ClientGuid", parent, "AttachGuid", Data.s(o, "AttachGuid"), "FileGuid", Data.s(o, "Guid")));
	}

	private static JsonObject own(Request r) {
		JsonObject o = r.data().find("disk", "Guid", r.s("FileGuid"));
		return o != null && Data.s(o, "OwnerGuid").equals(r.s("UserGuid")) ? o : null;
	}

	/** {UserGuid, FileGuid, FileType, FromDateTime, ToDateTime, UserGuidList, RoleGuidList "ALL" | OuGuidList}. */
	public JsonObject NetHardDisk_SettingShare_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject o = own(r);
		if (o == null) return fail("文件不存在或无权共享");
		boolean all = "ALL".equalsIgnoreCase(r.s("RoleGuidList"));
		if (!all && r.s("OuGuidList").isEmpty()) return fail("请选择共享范围");
		o.addProperty("ShareAll", all ? "1" : "0");
		o.addProperty("ShareOu", all ? "" : split(r.s("OuGuidList")).get(0));
		o.addProperty("ShareFrom", r.s("FromDateTime"));
		o.addProperty("ShareTo", r.s("ToDateTime"));
		return ok();
	}

	/** {UserGuid, FileGuid}: stops sharing; the file stays. */
	public JsonObject NetHardDisk_DeleteShare_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject o = own(r);
		if (o == null || !shared(o)) return fail("共享文件不存在");
		o.addProperty("ShareAll", "0");
		o.addProperty("ShareOu", "");
		return ok();
	}

	/** {UserGuid, FileGuid}: deletes the file, or the folder with all it holds. */
	public JsonObject NetHardDisk_Delete_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		JsonObject o = own(r);
		if (o == null) return fail("文件不存在或无权删除");
		List<JsonObject> gone = new ArrayList<JsonObject>();
		gone.add(o);
		for (int i = 0; i < gone.size(); i++) gone.addAll(d.where("disk", "ParentFolderGuid", Data.s(gone.get(i), "Guid")));
		for (JsonObject x : gone) {
			d.remove("disk", x);
			d.removeFile(Data.s(x, "AttachGuid"));
		}
		return ok(Data.obj("DeleteCount", String.valueOf(gone.size())));
	}
}
