/*
 * Caches app module configuration in the local Frame_AppInfo SQLite table and reads it back,
 * optionally filtered for the home page. setAppInfo replaces the cached rows; getAppConfigList
 * maps each row to a MOAAppConfigModel in the same nine-column order the insert uses.
 * getMainPageAppConfigList builds on getAppConfigList and keeps only modules the current user has
 * not switched off in the config store. All three methods are static synchronized, so they share
 * the class lock and never run at the same time.
 */
package com.quaralia.mobileoa.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 *APP配置类
 */
public class MOAMainPageAction {
    /**
     * 缓存APP配置数据到本地
     * @param list
     */
    public synchronized static void setAppInfo(List<MOAAppConfigModel> list) {
        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();

        // An empty list returns without touching the table, so the existing cache survives an
        // empty server reply.
        if (list.size() > 0) {

            db.execSQL("delete from Frame_AppInfo");
            for (int i = 0; i < list.size(); i++) {
                MOAAppConfigModel m = list.get(i);
                db.execSQL("delete from Frame_AppInfo where ModuleId = ?",
                        new String[] { m.moduleId });
                // Values are bound positionally, so this order must match the table's column order
                // and the SELECT in getAppConfigList.
                db.execSQL("INSERT INTO Frame_AppInfo VALUES(?,?,?,?,?,?,?,?,?)",
                        new String[] { m.moduleId, m.moduleName, m.type, m.className, m.packageName,
                                m.imageUrl, m.webUrl, m.appUrl, m.params });
            }
        }
    }

    /**
     * 获取所有APP配置信息
     * @return
     */
    public synchronized static List<MOAAppConfigModel> getAppConfigList() {
        SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
        String sql = "SELECT ModuleId,ModuleName,Type,ClassName,PackageName,ImageUrl,WebUrl,AppUrl,Params FROM Frame_AppInfo";
        // Column indexes 0 to 8 below follow the order of this SELECT, not the table definition.
        Cursor cursor = db.rawQuery(sql, null);
        List<MOAAppConfigModel> list = new ArrayList<MOAAppConfigModel>();
        while (cursor.moveToNext()) {
            MOAAppConfigModel m = new MOAAppConfigModel();
            m.moduleId = cursor.getString(0);
            m.moduleName = cursor.getString(1);
            m.type = cursor.getString(2);
            m.className = cursor.getString(3);
            m.packageName = cursor.getString(4);
            m.imageUrl = cursor.getString(5);
            m.webUrl = cursor.getString(6);
            m.appUrl = cursor.getString(7);
            m.params = cursor.getString(8);
            list.add(m);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取首页配置的应用信息
     * @return
     */
    public synchronized static List<MOAAppConfigModel> getMainPageAppConfigList() {
        List<MOAAppConfigModel> mainPageList = new ArrayList<MOAAppConfigModel>();
        List<MOAAppConfigModel> list = getAppConfigList();

        for (int i = 0; i < list.size(); i++) {
            MOAAppConfigModel m = list.get(i);
            // The per-user key is the stored user guid followed by the module id, so each user
            // keeps separate visibility settings for the same module.
            String key = FrmDBService.getConfigValue("MOA_KEY_UserGuid") + m.moduleId;
            String appConfigValue = FrmDBService.getConfigValue(key);
            // An unset value ("") counts as shown, so new modules appear by default; only "1" or
            // an empty value passes, so for example "0" hides the module.
            if (appConfigValue.equals("1") || appConfigValue.equals("")) {
                mainPageList.add(m);
            }
        }
        return mainPageList;
    }
}
