/*
 * Static data access over the framework database: a key/value config table and per-user search
 * history. Every call fetches the shared helper's writable database for its query or change.
 */
package com.quaralia.frame.core.db.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.db.FrmDBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置键值存储与搜索记录
 */
public class FrmDBService {

	/**
	 * 读取配置，未设置时返回""
	 */
	public static String getConfigValue(String key) {
		// getWritableDatabase opens or creates the database on first use.
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		Cursor c = db.rawQuery("select ConfigValue from Frame_Config where ConfigKey = ?", new String[] { key });
		String value = "";
		// A missing row and a row whose value is SQL NULL both read as "".
		if (c.moveToNext() && c.getString(0) != null) {
			value = c.getString(0);
		}
		// The cursor is closed before returning.
		c.close();
		return value;
	}

	public static void setConfigValue(String key, String value) {
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("ConfigKey", key);
		cv.put("ConfigValue", value);
		// CONFLICT_REPLACE turns a duplicate ConfigKey into an overwrite, so setting a key twice
		// keeps only the last value.
		db.insertWithOnConflict("Frame_Config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void deleteConfigValue(String key) {
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		db.delete("Frame_Config", "ConfigKey = ?", new String[] { key });
	}

	/**
	 * 用户的搜索记录，最近的在前
	 */
	public static List<String> getSearchRecordByUserGuid(String userGuid) {
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		// Ordering by descending Id puts the newest search first.
		Cursor c = db.rawQuery("select KeyWord from Frame_SearchRecord where UserGuid = ? order by Id desc",
				new String[] { userGuid });
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/**
	 * 记录一次搜索，同一关键字只保留最近一次
	 */
	public static void insertSearchRecord(String keyWord, String userGuid) {
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		// Deleting the same keyword first moves a repeated search to the front. For example,
		// history [b, a] followed by searching "a" becomes [a, b].
		db.delete("Frame_SearchRecord", "KeyWord = ? and UserGuid = ?", new String[] { keyWord, userGuid });
		ContentValues cv = new ContentValues();
		cv.put("KeyWord", keyWord);
		cv.put("UserGuid", userGuid);
		db.insert("Frame_SearchRecord", null, cv);
	}

	public static void deleteAllSearchByUserGuid(String userGuid) {
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		db.delete("Frame_SearchRecord", "UserGuid = ?", new String[] { userGuid });
	}
}
