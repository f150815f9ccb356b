package com.quaralia.mobileoa.action;

import android.app.Fragment;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.task.MOAOnlineMessage_GetSysAlertMessageListTask;
import com.quaralia.mobileoa.task.MOAOnlineMessage_GetSysAlertNumTask;
import com.quaralia.mobileoa.task.MOAOnlineMessage_NoRemindTask;
import com.quaralia.mobileoa.task.MOAUser_GetInfoTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MOANotificationAction extends MOABaseAction {
    /**
     * The ids count up from one base, so all five requests get distinct values the callback can
     * tell apart.
     */
    public static final int MOAUser_GetInfoTaskID = 0x30000;
    public static final int MOAGetSysAlertNumTaskID = MOAUser_GetInfoTaskID + 1;
    public static final int MOAGetSysAlertMessageListTaskID = MOAUser_GetInfoTaskID + 2;
    public static final int MOAOnlineMessage_NoRemindTaskID = MOAUser_GetInfoTaskID + 3;
    public static final int MOAGetSysAlertMessageListUpdateTaskID = MOAUser_GetInfoTaskID + 4;
    
    public static final String Notification_First_Guid = "Notificaton_First_Guid";
   
    /**
     * Receives every task result from this action: the fragment or the activity, whichever
     * constructor was used.
     */
    BaseTask.BaseTaskCallBack callBack;
    public MOANotificationAction(Fragment fragment) {
        // The fragment must be attached to a MOABaseActivity and must implement BaseTaskCallBack,
        // or one of these casts throws ClassCastException.
        super((MOABaseActivity)fragment.getActivity());
        callBack = (BaseTask.BaseTaskCallBack)fragment;
    }
    
    public MOANotificationAction(MOABaseActivity _activity) {
        super(_activity);
        callBack = (BaseTask.BaseTaskCallBack)_activity;
    }
    
    /**
     * 获取用户基本信息
     */
    public void getUserInfo(){
        MOAUser_GetInfoTask getUserInfoTask = new MOAUser_GetInfoTask(MOAUser_GetInfoTaskID,callBack);
        getUserInfoTask.dpid = "";
        getUserInfoTask.dyid = "";
        getUserInfoTask.jbid = "";
        getUserInfoTask.start();
        
        // Both requests start one after the other without waiting, so their results may reach the
        // callback in either order.
        getAlertMsgNum();
    }
    
    public void getAlertMsgNum(){
        MOAOnlineMessage_GetSysAlertNumTask getSysAlertNumTask = new MOAOnlineMessage_GetSysAlertNumTask(MOAGetSysAlertNumTaskID,callBack);
        getSysAlertNumTask.start();
    }
    
    public void setUserInfo(JsonObject obj){
        JsonObject UserAreaObj = obj.getAsJsonObject("UserArea");
        // Missing count fields keep "0".
        String NewWaitHandleCount = "0";
        String NewMailsCount = "0";
        if (UserAreaObj.get("NewWaitHandleCount")!=null) {
            NewWaitHandleCount = UserAreaObj.get("NewWaitHandleCount").getAsString();
        }
        if (UserAreaObj.get("NewMailsCount")!=null) {
            NewMailsCount = UserAreaObj.get("NewMailsCount").getAsString();
        }
        // Counts of three or more characters are capped for display, e.g. "150" becomes "99",
        // while "99" and "7" stay as they are.
        if (NewWaitHandleCount!=null&&NewWaitHandleCount.length()>=3) {
            NewWaitHandleCount = "99";
        }
        if (NewMailsCount!=null&&NewMailsCount.length()>=3) {
            NewMailsCount = "99";
        }
        FrmDBService.setConfigValue("com.quaralia.mobileoa.actys.MOATodoListActivity", NewWaitHandleCount);
        FrmDBService.setConfigValue("com.quaralia.mobileoa.actys.MOAMailListActivity", NewMailsCount);
    }

    public void setSysAlertMessageNum(JsonObject obj){
        // Each step throws if UserArea, SysAlertNum or SystemMessageNum is missing; nothing here
        // catches it.
        String SystemMessageNum = obj.getAsJsonObject("UserArea").getAsJsonObject("SysAlertNum").get("SystemMessageNum").getAsString();
        FrmDBService.setConfigValue("SYS_ALERT_MESSAGE", SystemMessageNum);
        //设置标签栏数字
        FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, SystemMessageNum);
    }
    
    /**
     * 获取系统消息列表
     */
    public void getAlertMsgList(String pageSize, String currentPage){
        MOAOnlineMessage_GetSysAlertMessageListTask getSysAlertMessageListTask = new MOAOnlineMessage_GetSysAlertMessageListTask(MOAGetSysAlertMessageListTaskID,callBack);
        getSysAlertMessageListTask.PageSize = pageSize;
        getSysAlertMessageListTask.CurrentPageIndex =currentPage;
        getSysAlertMessageListTask.start();
    }
    
    /**
     * 系统消息列表更新
     */
    public void getAlertMsgListUpdate(){
        // Asks for one item on page 1, the newest message only; the separate task id keeps this
        // reply apart from normal list pages.
        MOAOnlineMessage_GetSysAlertMessageListTask getSysAlertMessageListTask = new MOAOnlineMessage_GetSysAlertMessageListTask(MOAGetSysAlertMessageListUpdateTaskID,callBack);
        getSysAlertMessageListTask.PageSize = "1";
        getSysAlertMessageListTask.CurrentPageIndex ="1";
        getSysAlertMessageListTask.start();
    }
    
    /**
     * 邮件反馈设置不再提醒
     */
    public void noRemindMailFeedMsg(String[] msgGuids){
        MOAOnlineMessage_NoRemindTask noRemindTask = new MOAOnlineMessage_NoRemindTask(MOAOnlineMessage_NoRemindTaskID,callBack);
        noRemindTask.msgGuids = msgGuids;
        noRemindTask.start();
    }
    
    // 解析系统消息列表
    public ArrayList<MOAMessageInfoModel> getAlertMsgDic(JsonObject obj){
        ArrayList<MOAMessageInfoModel> list = new ArrayList<MOAMessageInfoModel>();
        try {
            JsonObject SystemMessage = obj.get("UserArea").getAsJsonObject().getAsJsonObject("SystemMessage");           
            // The runtime class decides the parse: only a JsonArray is parsed, so a single object
            // or JSON null gives an empty list, and a missing InfoList throws inside the try and
            // is logged.
            Class c = SystemMessage.get("InfoList").getClass();
            if (JsonArray.class == c) {
                JsonArray array = SystemMessage.getAsJsonArray("InfoList");
                list = JsonUtil.DocumentJson(array,MOAMessageInfoModel.class,"Info");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.Log2Storage("getAlertMsgDic_InfoList is Null exceeption msg="+e.getMessage());
        }
        
        return list;
    }


}
