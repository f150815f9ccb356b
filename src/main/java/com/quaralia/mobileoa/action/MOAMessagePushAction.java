/*
 * Turns pushed XML messages into Android status-bar notifications and keeps the user's push
 * preferences in the config store. messageArrived checks the topic and the notify switch, checks
 * that the message is addressed to the logged-in user, then picks the title, icon and target
 * screen from the message Type. Sound and vibration defaults come from getMessagePushSet, which
 * reads the same keys that setSingleItem writes. Preference values use "1" for off, and anything
 * else for on.
 */
package com.quaralia.mobileoa.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quaralia.frame.R;
import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mobileoa.model.MOASetMessagePushModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 *消息推送，处理推送接收到的消息并显示通知
 */

public class MOAMessagePushAction{

    /**
     * Messages on any other topic are ignored by messageArrived.
     */
    public final static String MessagePushTopic = "EpointAllClientTopic";
    /**
     * Shared notification id counter; it grows by one per shown notification so each new one is
     * added next to earlier ones instead of replacing them.
     */
    private static int MessageID =10;
      
    /**
     * 接收到一条消息
     * @param topicName
     * @param message
     */
    public static void messageArrived(String topicName, String message){
        //判断通知开关是否开启
        MOASetMessagePushModel messagePushModel = getMessagePushSet();
        //通知开关状态
        boolean notifyEnable = messagePushModel.isNotifyEnable();
        //收信人Guid
        String messageUserGuid;
        //消息类型
        String type;
        //消息内容
        String Content;
        //消息Guid
        String MessageGuid;
        
        //过滤消息主题
        if (topicName.equals(MessagePushTopic) && notifyEnable){
            //获取收信人Guid
            messageUserGuid = StringHelp.getXMLInFilterCData(message, "UserGuid");
            //过滤收信user
            if (messageUserGuid.equals(MOABaseInfo.getUserGuid())) {
                //获取消息类型
                type = StringHelp.getXMLInFilterCData(message, "Type");
                //消息内容
                Content = StringHelp.getXMLInFilterCData(message, "Content");
                //消息Guid
                MessageGuid = StringHelp.getXMLInFilterCData(message, "MessageGuid");
                // Icons, ticker and target start with the generic alert values; types other than
                // "1", "2" and "3" keep them and an Intent with no target class.
                Context con = AppUtil.getApplicationContext();
                NotificationManager mNotificationManager;
                String ticker = "新消息";
                int smallIcon = R.drawable.ico_notification_alert;
                int largeIcon = R.drawable.ic_launcher;
                Intent intent = new Intent();
                // A unique action per notification keeps the Intents from matching, so
                // PendingIntent.getActivity below returns a new PendingIntent with this message's
                // extras instead of reusing an earlier one.
                intent.setAction(System.currentTimeMillis() + "");
                if("1".equals(type)){
                    ticker = "待办事宜";
                    intent.setClass(con, MOATodoListActivity.class);
                    smallIcon = R.drawable.ico_notification_todo;
                }else if("2".equals(type)||"3".equals(type)){
                    // Type "2" is a new mail and "3" is mail feedback; both open the mail detail
                    // screen with the message guid as MAILGUID.
                    if("2".equals(type)) ticker ="新邮件";else ticker = "邮件反馈";
                    if("2".equals(type)) smallIcon = R.drawable.ico_notification_mail;
                    else smallIcon = R.drawable.ico_notification_reply;
                    intent.setClass(con, MOAMailDetailActivity.class);
                    intent.putExtra("MAILGUID", MessageGuid);
                }
                //实例化通知管理对象
                mNotificationManager =
                        (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                // Request code 3 is the same for every notification; the unique action set earlier
                // is what separates them.
                PendingIntent pendingIntent = PendingIntent.getActivity(con, 3,intent ,0);
                
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(con);
                // 设置点击后notification 自动被取消，并设置标题
                mBuilder.setAutoCancel(true).setContentTitle(ticker)  
                                                    // 设置PendingIntent， 用于接收者执行  
                                                    .setContentIntent(pendingIntent)    
                                                    // 设置通知内容  
                                                    .setContentText(Content)  
                                                    // 设置Ticker  
                                                    .setTicker(ticker)  
                                                    // 设置自动定义的消息时间  
                                                    .setWhen(System.currentTimeMillis())
                                                    // 设定在收到通知后，状态条上显示的小图片
                                                    .setSmallIcon(smallIcon)
                                                    // 自定义与用户进行消息交互的图片   setLargeIcon / setSmallIcon  
                                                    .setLargeIcon(BitmapFactory.decodeResource(con.getResources(), largeIcon));// 主要用做显示用

                // The defaults set below are applied to the built Notification object, after the
                // builder has run.
                Notification notification = mBuilder.build();  
                //启用声音和震动默认
                if (messagePushModel.isSoundEnable()&&messagePushModel.isVibaEnable()) {
                    //默认声音
                    notification.defaults = Notification.DEFAULT_ALL;  
                }else if (messagePushModel.isSoundEnable()&&!messagePushModel.isVibaEnable()) {
                	//默认铃声
                	notification.defaults = Notification.DEFAULT_SOUND; 
                }else if (messagePushModel.isVibaEnable()&&!messagePushModel.isSoundEnable()) {
                	//震动
                	notification.defaults = Notification.DEFAULT_VIBRATE;
				}
                
                // Auto-cancel here removes the notification from the status bar once it is tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL; 
                // Posts with the current counter value, e.g. the first message uses id 10 and the
                // next uses 11.
                mNotificationManager.notify(MessageID, notification);
                MessageID++;
            }
        }
    }
    
    /**
     * 获取消息推送设置信息
     * @return
     */
    public static MOASetMessagePushModel getMessagePushSet(){
        // Each of the four keys is read on its own; a missing or empty value counts as enabled, so
        // a fresh install has every switch on.
        MOASetMessagePushModel messagePushModel = new MOASetMessagePushModel();
        //配置值为"1"表示关闭，其余均视为开启
        boolean isEnable = true;
        if (FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY").equals("1")) {
            isEnable = false;
        }else isEnable = true;
        messagePushModel.setNotifyEnable(isEnable);
        if (FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_SOUND").equals("1"))
        {
            isEnable = false;
        }else isEnable = true;
        messagePushModel.setSoundEnable(isEnable);
        
        if (FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_VIBA").equals("1"))
        {
            isEnable = false;
        }else isEnable = true;
        
        messagePushModel.setVibaEnable(isEnable);
        
        // The MICRONEWRECEIVE key sets the microBack flag in the model; messageArrived does not
        // read that flag.
        if (FrmDBService.getConfigValue("MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE").equals("1"))
        {
            isEnable = false;
        }else isEnable = true;
        
        messagePushModel.setMicroBackEnable(isEnable);
        return messagePushModel ;
    }
    
    /**
     * 设置某一条消息推送
     * @param key  要传入键值
     * @param isEnable  传入设置值
     */
    public static void setSingleItem(String key,boolean isEnable){
        String value;
        
        // Writes the reverse of the mapping getMessagePushSet reads: enabled becomes "0" and
        // disabled becomes "1".
        if (isEnable) {
            value = "0";
        }else {
            value = "1";
        }
        
        FrmDBService.setConfigValue(key, value);
    }
    
    
}
