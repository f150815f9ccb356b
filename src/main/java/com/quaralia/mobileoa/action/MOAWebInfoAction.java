/*
 * Parses server JSON responses for the information module into model objects, keeps the category
 * tree in the local SQLite table MOA_Webinfo_Category, and builds the detail page as HTML.
 * setWebInfo replaces the stored categories, and getWebInfoFromSql and
 * getParentCategoryGuidFromSql then walk that tree through parent guids. The list, detail and
 * feedback parsers each start from the response's "UserArea" object and, when parsing throws, fall
 * back to an empty list or null. getLoadHtml fills HTML templates from a detail model and its
 * feedback list, looking up each poster's department through MOA_User and MOA_OU.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOAWebInfoDetailActivity;
import com.quaralia.mobileoa.model.MOAWebInfoCateGoryModel;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.model.MOAWebInfoAttachModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息查询功能相关行为
 *
 */
public class MOAWebInfoAction {

    /**
     * 设置信息分类
     *
     * @param jsonObj
     */
    public static void setWebInfo(JsonObject jsonObj) {

        try {
            // 获取信息列表
            JsonObject userArea = jsonObj.getAsJsonObject("UserArea");
            // 是否有信息目录
            Class c = userArea.get("CateGoryList").getClass();
            // Compares the element's runtime class so only a real JSON array is parsed; any other
            // element type leaves the stored categories untouched, and a missing key throws a
            // NullPointerException that the catch below absorbs.
            if (JsonArray.class == c) {
                JsonArray categoryArray = userArea.getAsJsonArray("CateGoryList");

                // Maps each array element to a category model, passing "CateGoryInfo" as the
                // element key JsonUtil expects.
                List<MOAWebInfoCateGoryModel> list = JsonUtil.DocumentJson(categoryArray, MOAWebInfoCateGoryModel.class, "CateGoryInfo");
                SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
                // 先清理掉历史纪录
                if (list != null && list.size() > 0) {
                    // The old rows are deleted only when the new list is non-empty, so an empty or
                    // null parse keeps the previous categories. The delete and the inserts run as
                    // separate statements, not in one transaction.
                    db.execSQL("delete from MOA_Webinfo_Category");

                    for (int i = 0; i < list.size(); i++) {
                        // 添加插入
                        MOAWebInfoCateGoryModel m = list.get(i);
                        // The positional insert relies on the table's column order being guid,
                        // name, parent guid, flag, the same order getWebInfoFromSql selects and
                        // reads by index.
                        db.execSQL("INSERT INTO MOA_Webinfo_Category VALUES(?,?,?,?)",
                                new String[]{
                                        m.CategoryGuid, m.CategoryName, m.ParentCategoryGuid, m.IsTongzhiGongGao});
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取信息分类
     */
    public static List<MOAWebInfoCateGoryModel> getWebInfoFromSql(String parentCategoryGuid) {

        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
        // Returns the direct children of the given parent guid, in whatever order SQLite yields
        // them; no match gives an empty list, never null.
        Cursor cursor = db.rawQuery(
                "SELECT CategoryGuid,CategoryName,ParentCategoryGuid,IsTongzhiGongGao FROM MOA_Webinfo_Category WHERE ParentCategoryGuid=?",
                new String[]{parentCategoryGuid});
        List<MOAWebInfoCateGoryModel> list = new ArrayList<MOAWebInfoCateGoryModel>();
        while (cursor.moveToNext()) {
            MOAWebInfoCateGoryModel m = new MOAWebInfoCateGoryModel();
            m.CategoryGuid = cursor.getString(0);
            m.CategoryName = cursor.getString(1);
            m.ParentCategoryGuid = cursor.getString(2);
            m.IsTongzhiGongGao = cursor.getString(3);
            list.add(m);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据当前点击的分类guid获取它的父类guid
     *
     * @param categoryGuid
     * @return
     */
    public static String getParentCategoryGuidFromSql(String categoryGuid) {
        // An empty guid returns null, while a guid with no stored row returns "" below, so callers
        // can tell the two apart.
        if ("".equals(categoryGuid)) {
            return null;
        } else {
            SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT ParentCategoryGuid FROM MOA_Webinfo_Category WHERE CategoryGuid=?",
                    new String[]{categoryGuid});
            String parentCategoryGuid = "";
            // Only the first matching row is read; the value stays "" when the category is not
            // stored.
            if (cursor.moveToNext()) {
                parentCategoryGuid = cursor.getString(0);
            }
            cursor.close();
            return parentCategoryGuid;
        }
    }

    /**
     * 获取信息落地数据
     *
     * @param object
     * @return
     */
    public static List<MOAWebInfoModel> getWebInfoList(Object object) {
        // Starts as an empty list so the caller gets an empty list when the cast fails, UserArea
        // lacks InfoList, or InfoList is not an array; otherwise the result is whatever
        // DocumentJson returns for the "Info" elements.
        List<MOAWebInfoModel> list = new ArrayList<MOAWebInfoModel>();
        try {
            JsonObject jsonObj = (JsonObject) object;

            // 获取信息列表
            JsonObject userArea = jsonObj.getAsJsonObject("UserArea");
            // 是否有信息目录
            Class c = userArea.get("InfoList").getClass();
            if (JsonArray.class == c) {
                // 遍历目录
                JsonArray infoArray = userArea.getAsJsonArray("InfoList");

                list = JsonUtil.DocumentJson(infoArray, MOAWebInfoModel.class, "Info");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取信息详情落地数据
     *
     * @param object
     * @return
     */
    public static MOAWebInfoDetailModel getWebInfoDetailInfo(Object object) {
        // Stays null unless the "SigleInfoRecord" object parses into a model.
        MOAWebInfoDetailModel detailModel = null;
        try {
            JsonObject jsonObj = (JsonObject) object;
            // 获取信息列表
            JsonObject userArea = jsonObj.getAsJsonObject("UserArea");
            JsonObject singleInfo = userArea.getAsJsonObject("SigleInfoRecord");

            MOAWebInfoDetailModel model = JsonUtil.DocumentJson(singleInfo, MOAWebInfoDetailModel.class);

            if (model != null) {
                detailModel = model;
            }

            // 是否有附件
            Class c = singleInfo.get("AttachFiles").getClass();
            if (JsonArray.class == c) {
                // 遍历目录
                JsonArray attachArray = singleInfo.getAsJsonArray("AttachFiles");
                detailModel.attachList = JsonUtil.DocumentJson(attachArray, MOAWebInfoAttachModel.class, "SingleFile");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailModel;
    }

    /**
     * 获取信息回馈数据
     *
     * @param object
     * @return
     */
    public static List<MOAWebInfoFeedBackModel> getFeedBackList(Object object) {
        // Same fallback as getWebInfoList: an empty list unless UserArea holds a FeedBackList
        // array of "FeedBack" elements.
        List<MOAWebInfoFeedBackModel> list = new ArrayList<MOAWebInfoFeedBackModel>();
        try {
            JsonObject jsonObj = (JsonObject) object;

            // 获取信息反馈列表
            JsonObject userArea = jsonObj.getAsJsonObject("UserArea");
            // 是否有信息目录
            Class c = userArea.get("FeedBackList").getClass();
            if (JsonArray.class == c) {
                // 遍历目录
                JsonArray feedBackArray = userArea.getAsJsonArray("FeedBackList");

                list = JsonUtil.DocumentJson(feedBackArray, MOAWebInfoFeedBackModel.class, "FeedBack");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据用户guid获取用户所在部门
     *
     * @param userGuid
     * @return
     */
    public static String getDepartmentByGuid(String userGuid) {
        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
        // Resolves the user's OUGuid through MOA_User, then the name through MOA_OU; an unknown
        // user or unit gives "".
        Cursor c = db.rawQuery(
                "SELECT OUName FROM MOA_OU WHERE OUGuid = (SELECT OUGuid FROM MOA_User WHERE UserGuid=?)",
                new String[]{userGuid});

        String ouName = "";
        if (c.moveToNext()) {
            ouName = c.getString(0);
        }
        c.close();
        return ouName;
    }

    /**
     * 跳到详情页面
     *
     * @param con
     * @param infoGuid
     */
    public static void goDetailByInfoGuid(Context con, String infoGuid) {
        Intent intent = new Intent(con, MOAWebInfoDetailActivity.class);
        intent.putExtra("viewtitle", "信息详情");
        intent.putExtra("InfoGuid", infoGuid);
        con.startActivity(intent);
    }

    /**
     * 拼接html文本
     *
     * @param feedBackList
     * @param detailInfo
     * @param feedBackItemHtml
     * @param contentHtml
     * @param fontState
     * @return
     */
    public static String getLoadHtml(List<MOAWebInfoFeedBackModel> feedBackList, MOAWebInfoDetailModel detailInfo,
                                     String feedBackItemHtml, String contentHtml, String fontState) {
        // feedBackItemHtml needs five %s slots (photo URL, name, department, content, time) and
        // contentHtml six (stylesheet, title, poster, date, content, feedback block). Names, dates
        // and departments are HTML-encoded, while both contents are inserted as HTML. The passed
        // models are changed in place.
        String feedBackHtml = "";
        if (feedBackList != null) {
            for (MOAWebInfoFeedBackModel feedBackModel : feedBackList) {
                // Tags every plain <p> with the reply-con class; a tag that already has attributes
                // does not match "<p>" and is left as it is.
                feedBackModel.FeedBackContent = feedBackModel.FeedBackContent.replaceAll("<p>",
                        "<p class=\"reply-con\">");
                // Runs one database query per feedback item.
                String dp = MOAWebInfoAction.getDepartmentByGuid(feedBackModel.UserGuid);
                feedBackHtml += String.format(feedBackItemHtml, MOACommonAction.getRealPhotoUrl(feedBackModel.UserGuid),
                        encodeText(feedBackModel.DispName), encodeText(dp), feedBackModel.FeedBackContent,
                        encodeText(feedBackModel.BackTime));
            }
        }
        // Newlines are converted after all items are joined, so breaks from the template and from
        // every encoded field become <br> as well.
        feedBackHtml = feedBackHtml.replace("\n", "<br>");
        detailInfo.content = detailInfo.content.replace("\n", "<br>");

        // fontState must not be null; "1" selects mail2.css, and any other value, e.g. "0",
        // selects mail.css.
        return String.format(contentHtml, fontState.equals("1") ? "mail2.css" : "mail.css",
                encodeText(detailInfo.title), encodeText(detailInfo.postUserName), encodeText(detailInfo.infoDate),
                detailInfo.content, feedBackHtml);
    }

    /**
     * Passes null through unchanged, which String.format then prints as "null".
     */
    private static String encodeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
