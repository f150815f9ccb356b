/*
 * Names the keys under which the app stores settings, session data and client information in the
 * FrmDBService config store. All values under these keys are strings. ISLogin holds "1" when the
 * user is logged in. ValidateType selects how MOACommonAction builds a request token, and
 * KEY_Token holds the token it reads in "newtoken" mode. Besides naming the user, UserGuid's
 * stored value prefixes the per-module visibility keys in MOAAppExtendAction. The UNREAD_TODO and
 * UNREAD_MAIL keys are full activity class names. quitLogin clears the identity and credential
 * keys but not the contact, message-push or address keys.
 */
package com.quaralia.mobileoa.action;

/**
 * 保存客户端信息、设置信息和配置文件信息的键
 *
 */

public class MOAConfigKeys {

	public static final String url = "MOA_KEY_URL";

	/**
	 * 保存的登录用户的gUID
	 */
	public static final String UserGuid = "MOA_KEY_UserGuid";

	/**
	 * 存放聊天配置信息
	 */
	public static final String ChatTo = "IMConfigKeys_IsChatTo";

	/**
	 * 保存的登录人员名称
	 */
	public static final String DisplayName = "MOA_KEY_DisplayName";

	/**
	 * 保存的登录人员性别
	 */
	public static final String Sex = "MOA_KEY_Sex";

	/**
	 * 保存的登录人员照片地址
	 */
	public static final String PhotoUrl = "MOA_KEY_PhotoUrl";

	/**
	 * 保存的登录人员联系电话
	 */
	public static final String ContactTel = "MOA_KEY_ContactTel";

	/**
	 * 保存的登录人员手机号码
	 */
	public static final String ContactMobile = "MOA_KEY_ContactMobile";

	/**
	 * 保存的登录人员传真电话
	 */
	public static final String ContactFax = "MOA_KEY_ContactFax";

	/**
	 * 保存的登录人员邮箱地址
	 */
	public static final String ContactMail = "MOA_KEY_ContactMail";

	/**
	 * 保存的OA版本信息
	 */
	public static final String OAVersion = "MOA_KEY_OAVersion";

	/**
	 * 保存的Token值
	 */
	public static final String KEY_Token = "MOA_KEY_Token";

	/**
	 * 机构GUID
	 */
	public static final String OuGuid = "MOA_KEY_OUGuid";

	/**
	 * 机构名称
	 */
	public static final String OuName = "MOA_KEY_OUName";

	/**
	 * 设备ID
	 */
	public static final String SequenceId = "MOAConfigKeys_SequenceId";

	/**
	 * 标识OA是否处于登录状态
	 */
	public static final String ISLogin = "MOA_KEY_ISLogin";

	/**
	 * 保存的登录人员的用户名
	 */
	public static final String LoginId = "MOA_KEY_LoginId";

    /**
     * 保存的登陆人员密码
     */
    public static final String Psw = "MOA_KEY_PSW";

	/**
	 * 保存的接口地址
	 */
	public static final String Interface_Address = "MOA_Interface_Address";

	/**
	 * JAVA后台接口地址
	 */
	public static final String JAVA_Interface_Address = "MOAConfigKeys_JAVA_Interface_Address";

	/**
	 * Token校验类型
	 */
	public static final String ValidateType = "MOA_KEY_ValidateType";

	/**
	 * The four MESSAGEPUSH_SET keys share one prefix and each holds one message-push setting as a
	 * string.
	 */
	public static final String MESSAGEPUSH_SET_NOTIFY = "MOAConfigKeys_MESSAGEPUSH_SET_NOTIFY";

	public static final String MESSAGEPUSH_SET_SOUND = "MOAConfigKeys_MESSAGEPUSH_SET_SOUND";

	public static final String MESSAGEPUSH_SET_VIBA = "MOAConfigKeys_MESSAGEPUSH_SET_VIBA";

	public static final String MESSAGEPUSH_SET_MICRONEWRECEIVE = "MOAConfigKeys_MESSAGEPUSH_SET_MICRONEWRECEIVE";

	/**
	 * MQTT地址
	 */
	public static final String MQTT_URI = "MOA_MQTT_URI";

	/**
	 * 保存系统消息提醒信息的key
	 */
	public static final String SYS_ALERT_MESSAGE = "SYS_ALERT_MESSAGE";

	/**
	 * Holds a saved platform address string. quitLogin leaves it in place, so it survives logout.
	 */
	public static final String SAVED_PLATFORM_ADDRESS = "MOA_PLATFORM_ADDRESS";

	/**
	 * 保存、获取手写签名方式的key
	 */
	public static final String WriteSign = "MOA_Key_WriteSign";

	/**
	 * 最后一次登录的用户的guid
	 */
	public static final String LoginPageUserGuid = "MOAConfigKeys_LoginPageUserGuid";

	/**
	 * WebService类型
	 */
	public static final String WS_TYPE = "MOAConfigKeys_WebService_TYPE";

	/**
	 * 网上信息类型
	 */
	public static final String WXX_TYPE = "MOAConfigKeys_WXX_TYPE";

	/**
	 * 存放未读的文件的关键字
	 */
	// 待办
	public static final String UNREAD_TODO = "com.quaralia.mobileoa.actys.MOATodoListActivity";

	// 邮件
	public static final String UNREAD_MAIL = "com.quaralia.mobileoa.actys.MOAMailListActivity";

    /**
     * Client-level keys stored next to the user keys; quitLogin does not clear them.
     */
    public static final String ClientName = "MOA_KEY_ClientName";

    public static final String ContactPerson = "MOA_KEY_ContactPerson";

	// 身份证
	public static final String IDNumber = "MOA_KEY_IDNumber";

}
