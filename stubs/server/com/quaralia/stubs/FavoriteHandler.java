/*
 * Part of the stand-in for the app's servers (see LocalServer): favourites. Data: "favCategories"
 * (CateGoryGuid, CateGoryName, ParentCategoryGuid, CategoryDes, OrderNumber, UserGuid) and
 * "favorites" (UserGuid, CategoryGuid, FavName, FavType 1 mail / 2 web info, FavUrl, RelationGuid,
 * CreatDate).
 */
package com.quaralia.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FavoriteHandler extends Handler {

	private static JsonObject ownCategory(Request r, String guid) {
		JsonObject c = r.data().find("favCategories", "CateGoryGuid", guid);
		return c != null && Data.s(c, "UserGuid").equals(r.s("UserGuid")) ? c : null;
	}

	private static JsonObject ownFavorite(Request r) {
		for (JsonObject f : r.data().where("favorites", "RelationGuid", r.s("RelationGuid")))
			if (Data.s(f, "UserGuid").equals(r.s("UserGuid"))) return f;
		return null;
	}

	/** {UserGuid} -> UserArea.CategoryList[].CategoryInfo. */
	public JsonObject Favorite_GetCategoryList_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : r.data().where("favCategories", "UserGuid", r.s("UserGuid")))
			l.add(pick(c, "CateGoryGuid", "CateGoryName", "ParentCategoryGuid", "CategoryDes", "OrderNumber"));
		return ok(list("CategoryList", "CategoryInfo", l));
	}

	private static String checkCategory(Request r, String self) {
		String name = r.s("CategoryName").trim();
		if (name.isEmpty()) return "目录名称不能为空";
		if (name.length() > 50) return "目录名称不能超过50个字";
		String parent = r.s("ParentCategoryGuid");
		if (!parent.isEmpty() && ownCategory(r, parent) == null) return "上级目录不存在";
		for (JsonObject c : r.data().where("favCategories", "UserGuid", r.s("UserGuid")))
			if (Data.s(c, "CateGoryName").equals(name) && Data.s(c, "ParentCategoryGuid").equals(parent) && !Data.s(c, "CateGoryGuid").equals(self))
				return "同名目录已存在";
		return null;
	}

	/** {UserGuid, txtCatDes, CategoryName, OrderNumber, ParentCategoryGuid}. */
	public JsonObject Favorite_AddCategory_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		String bad = checkCategory(r, "");
		if (bad != null) return fail(bad);
		JsonObject c = Data.obj("CateGoryGuid", Data.newGuid(), "CateGoryName", r.s("CategoryName").trim(), "ParentCategoryGuid",
				r.s("ParentCategoryGuid"), "CategoryDes", r.s("txtCatDes"), "OrderNumber", r.s("OrderNumber"), "UserGuid", r.s("UserGuid"));
		r.data().add("favCategories", c);
		return ok(Data.obj("CategoryGuid", Data.s(c, "CateGoryGuid")));
	}

	/** The same fields plus CategoryGuid. */
	public JsonObject Favorite_EditCategory_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject c = ownCategory(r, r.s("CategoryGuid"));
		if (c == null) return fail("目录不存在");
		String bad = checkCategory(r, r.s("CategoryGuid"));
		if (bad != null) return fail(bad);
		c.addProperty("CateGoryName", r.s("CategoryName").trim());
		c.addProperty("CategoryDes", r.s("txtCatDes"));
		c.addProperty("OrderNumber", r.s("OrderNumber"));
		if (!r.s("ParentCategoryGuid").equals(r.s("CategoryGuid"))) c.addProperty("ParentCategoryGuid", r.s("ParentCategoryGuid"));
		return ok();
	}

	/** {UserGuid, CategoryGuid}: the folder, its sub-folders and their items go. */
	public JsonObject Favorite_DeleteCategory_V6(Request r) {
		Data d = r.data();
		if (r.user() == null) return fail(NO_USER);
		JsonObject c = ownCategory(r, r.s("CategoryGuid"));
		if (c == null) return fail("目录不存在");
		List<JsonObject> gone = new ArrayList<JsonObject>();
		gone.add(c);
		for (int i = 0; i < gone.size(); i++) gone.addAll(d.where("favCategories", "ParentCategoryGuid", Data.s(gone.get(i), "CateGoryGuid")));
		for (JsonObject x : gone) {
			d.remove("favCategories", x);
			for (JsonObject f : d.where("favorites", "CategoryGuid", Data.s(x, "CateGoryGuid"))) d.remove("favorites", f);
		}
		return ok();
	}

	/** {UserGuid, CategoryGuid ("" = all), txtTitle, PageSize, CurrentPageIndex} -> UserArea.InfoList[].Info. */
	public JsonObject Favorite_GetList_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject f : r.data().where("favorites", "UserGuid", r.s("UserGuid")))
			if ((r.s("CategoryGuid").isEmpty() || r.s("CategoryGuid").equals(Data.s(f, "CategoryGuid"))) && matches(r.s("txtTitle"), Data.s(f, "FavName")))
				l.add(pick(f, "FavName", "FavType", "FavUrl", "RelationGuid", "CreatDate", "CategoryGuid"));
		newestFirst(l, "CreatDate");
		JsonObject area = list("InfoList", "Info", page(l, r));
		area.addProperty("TotalCount", String.valueOf(l.size()));
		return ok(area);
	}

	/** {UserGuid, CategoryGuid, CategoryName, FavName, FavUrl, FavType, RelationGuid}. */
	public JsonObject Favorite_Add_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		if (r.s("RelationGuid").isEmpty()) return fail("收藏内容不能为空");
		if (ownCategory(r, r.s("CategoryGuid")) == null) return fail("收藏目录不存在");
		if (ownFavorite(r) != null) return fail("该信息已收藏");
		r.data().add("favorites", Data.obj("UserGuid", r.s("UserGuid"), "CategoryGuid", r.s("CategoryGuid"), "FavName", r.s("FavName"),
				"FavType", r.s("FavType"), "FavUrl", r.s("FavUrl"), "RelationGuid", r.s("RelationGuid"), "CreatDate", now()));
		return ok();
	}

	/** {UserGuid, RelationGuid}. */
	public JsonObject Favorite_Delete_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject f = ownFavorite(r);
		if (f == null) return fail("收藏不存在");
		r.data().remove("favorites", f);
		return ok();
	}

	/** {UserGuid, RelationGuid} -> UserArea.HasCollect "1" | "0". */
	public JsonObject Favorite_HasCollect_V6(Request r) {
		if (r.user() == null) return fail(NO_USER);
		JsonObject f = ownFavorite(r);
		return ok(Data.obj("HasCollect", f == null ? "0" : "1", "CategoryGuid", Data.s(f, "CategoryGuid")));
	}
}
