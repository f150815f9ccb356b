/*
 * Holds the addresses of web pages the app loads. crossPlatformAddress is a base path that
 * HomeFragment extends with a page name. The settings addresses are passed whole to the web loader
 * by SettingActivity.
 */
package com.quaralia.jss12345.constant;

public class JSSDefaultConfig {
    public static final String crossPlatformAddress="http://203.0.113.10:8083/project.dcloud.lianyungang12345app/html/";
    public static final String port ="203.0.113.10:8083";
    public static String JianjieUrl = "http://www.hotline.example/wechat.dcloud.12345stand/html/WNews/JS_CenterInt.html";
    public static String ShowLiUrl = "http://www.hotline.example/wechat.dcloud.12345stand/html/WNews/JS_Acceptancemode.html";
    /**
     * Unlike the first two constants these are not final, so any code may replace them before a
     * settings row is tapped.
     */
    public static String PassWordUrl = "https://203.0.113.10:8083/project.dcloud.lianyungang12345app/html/settings/jiangsu_pwdSafety_modifyPwd.html";
    public static String PhoneUrl = "https://203.0.113.10:8083/project.dcloud.lianyungang12345app/html/settings/jiangsu_modifyPhone.html";
    public static String PersonInfoUrl = "https://203.0.113.10:8083/project.dcloud.lianyungang12345app/html/settings/accountSetting.html";
}
