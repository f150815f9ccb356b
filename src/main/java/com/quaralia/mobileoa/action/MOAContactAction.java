/*
 * Keeps a local SQLite copy of the address book (org units, users and part-time postings), answers
 * lookups from it, and drives a full resync from the server. synData empties the three tables and
 * starts a chain that runs through refresh: the OU list is stored, then the part-time list, then
 * users page by page until a short page ends the sync and starts the MQTT service. Each stored
 * user page broadcasts a progress fraction, and any failed step broadcasts -1 instead. The db
 * field, the paging counters and the timing fields are shared state across these callbacks. The
 * methods for groups and books start tasks whose results go to the activity rather than to this
 * class.
 */
package com.quaralia.mobileoa.action;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.HanzhisToPinYin;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAMyAddressBookModel;
import com.quaralia.mobileoa.model.MOAMyAddressGroupModel;
import com.quaralia.mobileoa.model.MOAOUModel;
import com.quaralia.mobileoa.model.MOASecondOUModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOAAddress_GetAllOUListTask;
import com.quaralia.mobileoa.task.MOAAddress_GetAllSecondTask;
import com.quaralia.mobileoa.task.MOAAddress_GetAllUserListTask;
import com.quaralia.mobileoa.task.MOAMyAddressBookListTask;
import com.quaralia.mobileoa.task.MOAMyAddressGroupListTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 通讯录相关请求 Action类
 */
public class MOAContactAction extends MOABaseAction implements BaseTask.BaseTaskCallBack
{

	/**
	 * One-based page number sent to the user list task; synData resets it to 1 and refresh
	 * increments it after each full page.
	 */
	private int currentIndex = 1;
	/**
	 * Total user count taken from the first page that reports a non-blank UserCount; it stays 0
	 * until then and is the denominator for progress.
	 */
	private long allUserCount;
	/**
	 * Running number of user rows stored during the current sync.
	 */
	private long synCount;
	/**
	 * Fraction of users stored so far, for example 2000 of 2500 gives 0.8.
	 */
	private float synPercent;
	/**
	 * Progress broadcasts use this action with a float extra "Percent", which is -1 on failure.
	 */
	public static final String BroadCast_SynPercent_Action = "BroadCast_SynPercent_Action";
	/**
	 * A page that returns exactly this many users means another page may follow.
	 */
	private static final int PageSize = 1000;
	/**
	 * Config key holding the time the last user page was stored.
	 */
	public static final String Key_Syn_Time = "Key_Syn_Time";
	/**
	 * Every query method and each branch of refresh reassigns this field; the set* writers use it
	 * without opening it themselves, so it must be assigned before they run.
	 */
	private SQLiteDatabase db;
	FrmDBOpenHelper dbHelper = FrmDBOpenHelper.getInstance();

	public MOAContactAction(MOABaseActivity _activity)
	{
		super(_activity);
	}

	/**
	 * Copies values by reflection: for each declared field of the model whose name maps to a
	 * non-null value, it sets that value's toString. A field that cannot be accessed prints a
	 * stack trace and keeps its default value.
	 */
	public MOAUserModel getUserModelByMap(HashMap<String, Object> map)
	{
		MOAUserModel m = new MOAUserModel();
		Class c = m.getClass();
		Field[] fields = c.getDeclaredFields();
		for (Field f : fields)
		{
			if (map.get(f.getName()) != null)
			{

				String value = map.get(f.getName()).toString();
				try
				{
					f.set(m, value);
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}

			}
		}
		return m;
	}

	/**
	 * 得到我的通讯录中的组图菜单
	 */
	public void getMyAddressGroup()
	{
		// The activity is passed as the callback, so the result arrives in the activity's refresh
		// under GET_MY_GROUP_ADDRESS_TASKID. The owner and base OU come from stored config.
		MOAMyAddressGroupListTask getMyAddressGroupTask = new MOAMyAddressGroupListTask(GET_MY_GROUP_ADDRESS_TASKID, (BaseTask.BaseTaskCallBack) activity);
		getMyAddressGroupTask.type = "";
		getMyAddressGroupTask.BaseOuGuid = FrmDBService.getConfigValue("MOA_KEY_OUGuid");
		getMyAddressGroupTask.OwnerUserGuid = FrmDBService.getConfigValue("MOA_KEY_UserGuid");
		getMyAddressGroupTask.start();
	}

	public String getNickNameByLoginId(String loginid)
	{
		// Returns the DisplayName of the first matching row, or an empty string when no user has
		// that login.
		String nickname="";
		db = dbHelper.getReadableDatabase();
		Cursor uc = db.rawQuery("select DisplayName from MOA_User where LoginID = ?", new String[]
		{ loginid });
		if(uc.moveToNext()){
			nickname = uc.getString(0);
		}
		uc.close();
		return nickname;
	}

	/**
	 * 得到我的通讯录中的用户列表
	 * 
	 * @param GroupGuid
	 */
	public void getMyAddressBook(String GroupGuid)
	{
		// Same pattern as getMyAddressGroup: the activity receives the result, and this call adds
		// the group to filter by.
		MOAMyAddressBookListTask getMyAddressBookTask = new MOAMyAddressBookListTask(GET_MY_BOOK_ADDRESS_TASKID, (BaseTask.BaseTaskCallBack) activity);
		getMyAddressBookTask.type = "";
		getMyAddressBookTask.OwnerUserGuid = FrmDBService.getConfigValue("MOA_KEY_UserGuid");
		getMyAddressBookTask.GroupGuid = GroupGuid;
		getMyAddressBookTask.BaseOuGuid = FrmDBService.getConfigValue("MOA_KEY_OUGuid");
		getMyAddressBookTask.start();
	}

	/**
	 * 得到我的通讯录中组列表
	 * 
	 * @param obj
	 * @return
	 */
	public ArrayList<MOAMyAddressGroupModel> getGroupListByJson(JsonObject obj)
	{
		// Returns an empty list when GroupList is absent, is not an array, or fails to parse. Only
		// that part is guarded, so a missing UserArea throws out of the method.
		ArrayList<MOAMyAddressGroupModel> ouList = new ArrayList<MOAMyAddressGroupModel>();
		JsonObject userArea = obj.get("UserArea").getAsJsonObject();
		JsonArray groupArray;
		try
		{
			if (userArea.get("GroupList") instanceof JsonArray)
			{
				groupArray = userArea.getAsJsonArray("GroupList");
				ouList = JsonUtil.DocumentJson(groupArray, MOAMyAddressGroupModel.class, "GroupInfo");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ouList;
	}

	public String getUserGuidByLoginId(String loginId)
	{
		db = dbHelper.getWritableDatabase();
		// Returns the first matching row's UserGuid, or an empty string when none matches.
		String userGuid="";
		Cursor uc = db.rawQuery("select * from MOA_User where LoginID = ?", new String[]
		{ loginId });
		if(uc.moveToNext()){
			userGuid = uc.getString(uc.getColumnIndex("UserGuid"));
		}
		uc.close();
		return userGuid;
	}

	/**
	 * 得到我的通讯录中用户列表
	 * 
	 * @param obj
	 * @return
	 */
	public ArrayList<MOAMyAddressBookModel> getBookListByJson(JsonObject obj)
	{
		// Any failure reading or parsing UserList yields an empty list rather than an exception.
		ArrayList<MOAMyAddressBookModel> userList = new ArrayList<MOAMyAddressBookModel>();
		JsonObject userArea = obj.get("UserArea").getAsJsonObject();
		JsonArray bookArray;
		try
		{
			bookArray = userArea.getAsJsonArray("UserList");
			userList = JsonUtil.DocumentJson(bookArray, MOAMyAddressBookModel.class, "UserInfo");
		}
		catch (Exception e)
		{
			userList = new ArrayList<MOAMyAddressBookModel>();
		}

		return userList;
	}

	/**
	 * 本地获得MyAddressBook
	 * 
	 * @param list
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getMyAddressBookList(ArrayList list)
	{
		// Flattens a mixed list into adapter rows. Group models become "ou" maps that reuse the
		// OUName and OUGuid keys of the org tree. Any other element is cast to a book model, and
		// its name and guid fill the user keys.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (Object obj : list)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (obj instanceof MOAMyAddressGroupModel)
			{
				MOAMyAddressGroupModel group = (MOAMyAddressGroupModel) obj;
				map.put("type", "ou");
				map.put("OUName", group.GroupName);
				map.put("OUGuid", group.GroupGuid);
			}
			else
			{
				MOAMyAddressBookModel book = (MOAMyAddressBookModel) obj;
				map.put("type", "user");
				map.put("OUName", "");
				map.put("Title", "");
				map.put("DisplayName", book.ObjectName);
				map.put("UserGuid", book.ObjectGuid);
			}
			data.add(map);
		}
		return data;
	}

	/**
	 * 本地数据库根据OuGuid获得AllUserByOuGuid
	 * 
	 * @param OuGuid
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getAllUserByOuGuid(String OuGuid)
	{
		// Builds one level of the org tree in this order: child OUs, users whose home OU this is,
		// then part-time users posted here. Each row holds every column as a string plus a "type"
		// key.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from MOA_OU where ParentOUGuid= ?", new String[]
		{ OuGuid });
		String[] names = c.getColumnNames();
		while (c.moveToNext())
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "ou");
			for (String name : names)
			{
				map.put(name, c.getString(c.getColumnIndex(name)));
			}
			list.add(map);
		}
		c.close();
		Cursor uc = db.rawQuery("select * from MOA_User where OUGuid = ?", new String[]
		{ OuGuid });
		String[] unames = uc.getColumnNames();
		while (uc.moveToNext())
		{
			HashMap<String, Object> umap = new HashMap<String, Object>();
			umap.put("type", "user");
			for (String name : unames)
			{
				umap.put(name, uc.getString(uc.getColumnIndex(name)));
			}
			// OUName comes from the user's own OUGuid column; a null OUGuid would throw on
			// toString.
			umap.put("OUName", getOuNameByOuGuid(umap.get("OUGuid").toString()));
			list.add(umap);
		}
		uc.close();
		// The part-time guids are collected and the cursor closed before lookup, because each
		// getUserDetailByGuid call reassigns db and opens its own cursor.
		Cursor sc = db.rawQuery("select * from MOA_PartTimeJober where OUGuid = ?", new String[]
		{ OuGuid });
		ArrayList<String> userGuids = new ArrayList<String>();
		while (sc.moveToNext())
		{
			String userGuid = sc.getString(sc.getColumnIndex("UserGuid"));
			userGuids.add(userGuid);
		}
		sc.close();
		for (String userGuid : userGuids)
		{
			// A user GUID with no MOA_User row (a sync stopped part way) gives an empty map and is
			// skipped.
			HashMap<String, Object> map = getUserDetailByGuid(userGuid);
			if (map.isEmpty())
			{
				continue;
			}
			// Part-time rows are labelled with the user's home OU, not with the OU being listed.
			map.put("OUName", getOuNameByOuGuid(map.get("OUGuid").toString()));
			list.add(map);
		}
		return list;
	}

	/**
	 * 本地数据库根据UserGuid获得UserDetail
	 * 
	 * @param userguid
	 * @return
	 */
	public HashMap<String, Object> getUserDetailByGuid(String userguid)
	{
		// Returns an empty map when no row matches; if several rows match, the last one's values
		// win.
		db = dbHelper.getWritableDatabase();
		Cursor uc = db.rawQuery("select * from MOA_User where UserGuid = ?", new String[]
		{ userguid });
		String[] unames = uc.getColumnNames();
		HashMap<String, Object> umap = new HashMap<String, Object>();
		while (uc.moveToNext())
		{
			umap.put("type", "user");
			for (String name : unames)
			{
				umap.put(name, uc.getString(uc.getColumnIndex(name)));
			}
			umap.put("OUName", "");
		}
		uc.close();
		return umap;
	}

	/**
	 * 本地数据库根据OuGuid获得OuName
	 * 
	 * @param ouGuid
	 * @return
	 */
	public String getOuNameByOuGuid(String ouGuid)
	{
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select OUName from MOA_OU where OUGuid= ?", new String[]
		{ ouGuid });
		String ouName="";
		// If several rows match, the last name read wins; an empty string is returned when none
		// matches.
		while (c.moveToNext())
		{
			ouName = c.getString(0);
		}		
		c.close();
		return ouName;
	}

	/**
	 * 获得全部User
	 */
	public ArrayList getAllUser()
	{
		ArrayList list = new ArrayList();
		db = dbHelper.getWritableDatabase();
		// Loads every user and runs one extra OU-name query per user.
		Cursor uc = db.rawQuery("select * from MOA_User", null);
		String[] unames = uc.getColumnNames();
		while (uc.moveToNext())
		{
			HashMap<String, Object> umap = new HashMap<String, Object>();
			umap.put("type", "user");
			for (String name : unames)
			{
				umap.put(name, uc.getString(uc.getColumnIndex(name)));
			}
			umap.put("OUName", getOuNameByOuGuid(umap.get("OUGuid").toString()));
			list.add(umap);				
		}		
		uc.close();
		return list;
	}
	
	/**
	 * 根据关键字得到User
	 */
	public ArrayList getUserByKeyWord(String keyWord)
	{
		ArrayList list = new ArrayList();
		db = dbHelper.getWritableDatabase();
		// Substring match on display name, name initials or mobile; for example "13" matches any
		// mobile containing 13. Because the keyword is bound, any % or _ it contains still acts as
		// a LIKE wildcard.
		Cursor uc = db.rawQuery("select * from MOA_User where DisplayName like ? or NamePYShou like ? or Mobile like ?", new String[]
		{ "%"+keyWord+"%","%"+keyWord+"%","%"+keyWord+"%" });
		String[] unames = uc.getColumnNames();
		while (uc.moveToNext())
		{
			HashMap<String, Object> umap = new HashMap<String, Object>();
			umap.put("type", "user");
			for (String name : unames)
			{
				umap.put(name, uc.getString(uc.getColumnIndex(name)));
			}
			umap.put("OUName", getOuNameByOuGuid(umap.get("OUGuid").toString()));
			list.add(umap);			
		}		
		uc.close();
		return list;
	}
	
	/**
	 * 同步数据
	 */
	public void synData()
	{
		// The tables are wiped before anything is fetched, so a chain that fails part way leaves
		// them partly filled until the next sync. The counters are reset so progress starts from
		// zero, and the rest of the sync continues in refresh.
		db = dbHelper.getWritableDatabase();
		db.delete("MOA_OU", null, null);
		db.delete("MOA_User", null, null);
		db.delete("MOA_PartTimeJober",null,null);
		currentIndex = 1; allUserCount = 0; synCount = 0;
		getAllOUList();
		if(MOABaseInfo.isWxxEnable()==1){
			
		}
	}
	
	/**
	 * 判断是否已经同步过数据
	 */
	public boolean hasSynData(){
		// True as soon as MOA_User holds any row, whether or not the last sync finished.
		boolean flag=false;
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from MOA_User", null);
		if(c.moveToNext()){
			flag = true;
		}
		c.close();
		return flag;
	}
	
	/**
	 * Each fetch method sets startTime and the matching set* method sets endTime, then logs the
	 * elapsed time in whole seconds.
	 */
	long startTime,endTime;
	/**
	 * 获取全部OU
	 */
	private void getAllOUList()
	{
		startTime = System.currentTimeMillis();
		// This object is the callback, so the OU result comes back to refresh below.
		MOAAddress_GetAllOUListTask getAllOUListTask = new MOAAddress_GetAllOUListTask(GET_ALL_OU_LIST_TASKID, this);
		getAllOUListTask.start();
	}

	private void setOuList(ArrayList<MOAOUModel> ouList)
	{
		// Each batch is written in one transaction, which makes bulk inserts much faster than
		// committing row by row.
		db.beginTransaction();
		for (MOAOUModel m : ouList)
		{
			ContentValues cv = new ContentValues();
			cv.put("OUGuid", m.OUGuid);
			cv.put("OUName", m.OUName);
			cv.put("ParentOUGuid", m.ParentOUGuid);
			cv.put("HasChildOu", m.HasChildOu);
			cv.put("HasChildUser", m.HasChildUser);
			cv.put("OrderNum", m.OrderNum);
			cv.put("NamePYShou", m.NamePYShou);
			cv.put("Mark", m.Mark);
			db.insert("MOA_OU", null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("contactsync", "synOuList用时time="+((endTime-startTime)/1000)+"s");
	}

	/**
	 * 获取全部兼职OU
	 */
	private void getSecondOuList()
	{
		startTime = System.currentTimeMillis();
		MOAAddress_GetAllSecondTask getAllSecondOUListTask = new MOAAddress_GetAllSecondTask(GET_ALL_Second_OU_LIST_TASKID, this);		
		getAllSecondOUListTask.start();
	}

	private void setSecondOuList(ArrayList<MOASecondOUModel> ouList)
	{
		db.beginTransaction();
		for(MOASecondOUModel m:ouList){
			ContentValues cv = new ContentValues();
			cv.put("OUGuid", m.OUGuid);
			cv.put("OrderNumber",m.OrderNumber);
			cv.put("Tel", m.Tel);
			cv.put("Title", m.Title);
			cv.put("UserGuid", m.UserGuid);
			cv.put("User_OrderNumber", m.User_OrderNumber);
			db.insert("MOA_PartTimeJober", null, cv);			
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("contactsync", "synSecondOuList用时time="+((endTime-startTime)/1000)+"s");
		
	}

	/**
	 * 获取全部User
	 */
	private void getAllUserList()
	{
		startTime = System.currentTimeMillis();
		MOAAddress_GetAllUserListTask getAllUserListTask = new MOAAddress_GetAllUserListTask(GET_ALL_USER_LIST_TASKID, this);
		// The page index is sent as a string, taken from currentIndex.
		getAllUserListTask.CurrentPageIndex = String.valueOf(currentIndex);
		getAllUserListTask.PageSize = PageSize;
		getAllUserListTask.start();
	}

	private void setUserList(ArrayList<MOAUserModel> userList)
	{
		db.beginTransaction();
		for (MOAUserModel m : userList)
		{
			ContentValues cv = new ContentValues();
			cv.put("UserGuid", m.UserGuid);
			cv.put("LoginID", m.LoginID);
			cv.put("DisplayName", m.DisplayName);
			cv.put("OUGuid", m.OUGuid);
			cv.put("OrderNumber", m.OrderNumber);
			cv.put("Title", m.Title);
			cv.put("TelephoneOffice", m.TelephoneOffice);
			cv.put("TelephoneHome", m.TelephoneHome);
			cv.put("Mobile", m.Mobile);
			cv.put("Email", m.Email);
			cv.put("Sex", m.Sex);
			cv.put("Fax", m.Fax);
			cv.put("PostalAddress", m.PostalAddress);
			cv.put("PostalCode", m.PostalCode);
			cv.put("PhotoUrl", m.PhotoUrl);
			cv.put("Description", m.Description);
			cv.put("ShortMobile", m.ShortMobile);
			cv.put("QQNumber", m.QQNumber);
			cv.put("NTXExtNumber", m.NTXExtNumber);
			try
			{
				// Initials are computed here from DisplayName and replace any value in the model;
				// if the conversion throws, an empty string is stored, and keyword search by
				// initials then misses that user.
				m.NamePYShou = HanzhisToPinYin.cn2FirstSpell(m.DisplayName);
			}
			catch (Exception e)
			{
				m.NamePYShou = "";
			}
			cv.put("NamePYShou", m.NamePYShou);
			cv.put("SequenceId", m.SequenceId);
			cv.put("Mark", m.Mark);
			db.insert("MOA_User", null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		endTime = System.currentTimeMillis();
		Log.i("contactsync", "synUserList用时time="+((endTime-startTime)/1000)+"s");
	}

	

	/**
	 * These ids tell the callbacks apart in refresh; the group and book ids are used by tasks
	 * whose callback is the activity.
	 */
	public static final int GET_ALL_OU_LIST_TASKID = 0x3001;
	public static final int GET_ALL_Second_OU_LIST_TASKID = 0x3006;
	public static final int GET_ALL_USER_LIST_TASKID = 0x3002;
	public static final int GET_MY_GROUP_ADDRESS_TASKID = 0x3003;
	public static final int GET_MY_BOOK_ADDRESS_TASKID = 0x3004;

	@Override
	public void refresh(int taskId, Object obj)
	{
		/**
		 * 全部OU
		 */
		if (taskId == GET_ALL_OU_LIST_TASKID)
		{
			// When checkReturn rejects the result, a failure broadcast is sent and the chain stops
			// because no next task is started.
			if (MOACommonAction.checkReturn(obj, true, activity))
			{
				JsonObject _obj = (JsonObject) obj;
				JsonArray array = _obj.get("UserArea").getAsJsonObject().get("OuList").getAsJsonArray();
				ArrayList<MOAOUModel> ouList = JsonUtil.DocumentJson(array, MOAOUModel.class, "OuInfo");
				db = dbHelper.getWritableDatabase();
				setOuList(ouList);
				getSecondOuList();				
			}
			else
			{
				sendFailBroadcast();
			}
		}
		/**
		 * 全部OU 兼职
		 */
		else if (taskId == GET_ALL_Second_OU_LIST_TASKID)
		{
			if (MOACommonAction.checkReturn(obj, true, activity))
			{
				ArrayList<MOASecondOUModel> secondOuList = (ArrayList) MOACommonAction.getListDataFromJson(obj, MOASecondOUModel.class);
				Log.i("contactsync", "secondOuList.size="+secondOuList.size());
				db = dbHelper.getWritableDatabase();
				setSecondOuList(secondOuList);
				getAllUserList();
			}
			else
			{
				sendFailBroadcast();
			}
		}
		
		// A separate if rather than else-if, which has no effect because the task ids differ.
		if (taskId == GET_ALL_USER_LIST_TASKID)
		{
			if (MOACommonAction.checkReturn(obj, true, activity))
			{
				JsonObject _obj = (JsonObject) obj;
				JsonArray array = _obj.get("UserArea").getAsJsonObject().get("UserList").getAsJsonArray();
				String count = _obj.get("UserArea").getAsJsonObject().get("UserCount").getAsString();
				// The total is read once: later pages do not overwrite it once it is non-zero.
				if (allUserCount == 0 && count != null && !"".equals(count))
				{
					allUserCount = Long.parseLong(count);
				}
				ArrayList<MOAUserModel> userList = JsonUtil.DocumentJson(array, MOAUserModel.class, "UserInfo");
				db = dbHelper.getWritableDatabase();
				setUserList(userList);
				// Paging stops on the first short page. For example, 2500 users give pages of
				// 1000, 1000 and 500, and the third starts MQTT. With exactly 2000 users, a third,
				// empty page is requested and ends the sync.
				if (userList.size() == PageSize)
				{
					currentIndex++;
					getAllUserList();
				}
				else
				{
					//启动Mqtt服务 
					FrmMqttService.startMqttService(activity);
				}
				// Progress is computed after the next page has been requested. If allUserCount is
				// still 0, the float division gives Infinity or NaN.
				synCount += userList.size();
				synPercent = synCount / (allUserCount * 1f);
				Log.i("contactsync", "同步进度＝"+synPercent);
				//获取当前时间
				String synTime = DateUtil.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				// The sync time is rewritten after every stored page, not only at the end.
				FrmDBService.setConfigValue(Key_Syn_Time, synTime);
				Intent intent = new Intent();
				intent.setAction(BroadCast_SynPercent_Action);
				intent.putExtra("Percent", synPercent);
				activity.sendBroadcast(intent);
			}
			else
			{
				sendFailBroadcast();
			}
		}
	}

	/**
	 * A Percent of -1 tells progress listeners that the sync step failed.
	 */
	private void sendFailBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction(BroadCast_SynPercent_Action);
		intent.putExtra("Percent", -1f);
		activity.sendBroadcast(intent);
	}

}
