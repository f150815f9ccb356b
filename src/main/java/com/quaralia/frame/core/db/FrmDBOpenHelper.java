/*
 * SQLite helper for the framework database, shared through getInstance and tied to the context
 * registered in AppUtil. onCreate builds all tables in one pass when the database file is first
 * created: config, search history, app modules, downloads, organisation units, users, part-time
 * posts and info categories.
 */
package com.quaralia.frame.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.frame.core.app.AppUtil;

/**
 * 框架数据库：配置、搜索记录、应用配置、下载记录、通讯录、信息分类
 */
public class FrmDBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "frame.db";
	/**
	 * onCreate runs only when the file does not exist yet, so table changes for existing installs
	 * go through onUpgrade with a higher version.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Kept together with the context it was built from, so getInstance can tell when to rebuild.
	 */
	private static FrmDBOpenHelper instance;
	private final Context context;

	private FrmDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so threads calling at the same moment receive the same helper.
	 */
	public static synchronized FrmDBOpenHelper getInstance() {
		Context context = AppUtil.getApplicationContext();
		// 应用重新创建时重新打开数据库
		if (instance == null || instance.context != context) {
			instance = new FrmDBOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ConfigKey is the primary key, which lets setConfigValue replace an existing row in
		// place.
		db.execSQL("CREATE TABLE Frame_Config (ConfigKey TEXT PRIMARY KEY, ConfigValue TEXT)");
		// The AUTOINCREMENT Id increases with each insert and gives search history its recency
		// order.
		db.execSQL("CREATE TABLE Frame_SearchRecord (Id INTEGER PRIMARY KEY AUTOINCREMENT, KeyWord TEXT, UserGuid TEXT)");
		db.execSQL("CREATE TABLE Frame_AppInfo (ModuleId TEXT, ModuleName TEXT, Type TEXT, ClassName TEXT,"
				+ " PackageName TEXT, ImageUrl TEXT, WebUrl TEXT, AppUrl TEXT, Params TEXT)");
		// DownLoadId is the primary key, one row per download ID.
		db.execSQL("CREATE TABLE Frame_DownLoad (DownLoadId INTEGER PRIMARY KEY, Url TEXT, Name TEXT, LocalPath TEXT,"
				+ " FileDir TEXT, FileSize TEXT, FileType TEXT, Type TEXT, Status INTEGER)");
		db.execSQL("CREATE TABLE MOA_OU (OUGuid TEXT, OUName TEXT, ParentOUGuid TEXT, HasChildOu TEXT,"
				+ " HasChildUser TEXT, OrderNum TEXT, NamePYShou TEXT, Mark TEXT)");
		db.execSQL("CREATE TABLE MOA_PartTimeJober (OUGuid TEXT, OrderNumber TEXT, Tel TEXT, Title TEXT,"
				+ " UserGuid TEXT, User_OrderNumber TEXT)");
		db.execSQL("CREATE TABLE MOA_User (UserGuid TEXT, LoginID TEXT, DisplayName TEXT, OUGuid TEXT,"
				+ " OrderNumber TEXT, Title TEXT, TelephoneOffice TEXT, TelephoneHome TEXT, Mobile TEXT, Email TEXT,"
				+ " Sex TEXT, Fax TEXT, PostalAddress TEXT, PostalCode TEXT, PhotoUrl TEXT, Description TEXT,"
				+ " ShortMobile TEXT, QQNumber TEXT, NTXExtNumber TEXT, NamePYShou TEXT, SequenceId TEXT, Mark TEXT)");
		db.execSQL("CREATE TABLE MOA_Webinfo_Category (CategoryGuid TEXT, CategoryName TEXT,"
				+ " ParentCategoryGuid TEXT, IsTongzhiGongGao TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
