/*
 * Checks whether a file has a document extension the external office app handles and builds an
 * explicit view intent that opens the file in that app. getOpenIntent probes a fixed list of app
 * packages in priority order with checkPackage, targets the first installed one, and fills a
 * Bundle of options whose keys and values come from the Define constants. When no package is
 * installed or the file does not exist, it shows a toast through the activity held by
 * MOABaseAction and returns null. IsWPSFile is static and needs no activity.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.File;

public class MOAZWBJAction extends MOABaseAction {

    public MOAZWBJAction(MOABaseActivity _activity) {
        super(_activity);
    }

    /**
     * Holds the extra keys, values and package names understood by the external app; only its
     * static constants are read, so no instance is ever needed.
     */
    public class Define {

        // 空值
        public static final int INVALID_EDITPARAM = -1;
        public static final String WPS_OPEN_MODE = "WPSOPENMODE";
        public static final String WPS_OPEN_THIRD = "THIRD";
        public static final String WPS_OPEN_AIDL = "AIDL";
        public static final String OPEN_MODE = "OpenMode";
        public static final String NORMAL = "Normal";

        public static final String READ_ONLY = "ReadOnly";

        public static final String SAVE_ONLY = "SaveOnly";

        public static final String READ_MODE = "ReadMode";

        public static final String ENCRYPT_FILE = "EncrptFile";

        public static final String VIEW_SCROLL_X = "ViewScrollX";

        public static final String VIEW_SCROLL_Y = "ViewScrollY";

        // XLS only
        public static final String VIEW_PROGRESS = "ViewProgress";

        // 工作组
        public static final String USER_NAME = "UserName";

        // 隐藏最近列表
        public static final String IS_SHOW_VIEW = "IsShowView";

        public static final String CHECK_PACKAGE_NAME = "CheckPackageName";

        // 清缓存
        public static final String CLEAR_TRACE = "ClearTrace";

        public static final String CLEAR_FILE = "ClearFile";

        public static final String CLEAR_BUFFER = "ClearBuffer";

        public static final String IS_CLEAR_TRACE = "IsClearTrace";

        public static final String IS_CLEAR_FILE = "IsClearFile";

        public static final String IS_CLEAR_BUFFER = "IsClearBuffer";

        // 发送广播
        public static final String SEND_SAVE_BROAD = "SendSaveBroad";

        public static final String SEND_CLOSE_BROAD = "SendCloseBroad";

        public static final String THIRD_PACKAGE = "ThirdPackage";

        public static final String CACHE_FILE_INVISIBLE = "CacheFileInvisible";

        public static final String HOME_KEY_DOWN = "HomeKeyDown";

        public static final String BACK_KEY_DOWN = "BackKeyDown";

        public static final String SAVE_PATH = "SavePath";

        public static final String FAIR_COPY = "FairCopy";

        public static final String FAIR_COPY_PW = "FairCopyPw";

        // 广播action
        public static final String CLOSE_FILE = "CloseFile";

        public static final String OPEN_FILE = "OpenFile";

        public static final String IS_VIEW_SCALE = "IsViewScale";

        public static final String VIEW_SCALE = "ViewScale";


        public static final String ENTER_REVISE_MODE = "EnterReviseMode";

        public static final String AUTO_JUMP = "AutoJump";

        // 第三方包名关键字
        public static final String KEY = "PackageName";

        // 各个模块的宏定义
        // 工具栏项定义
        public static final String AT_PATH = "at_path"; // 文件路径
        /**
         * Toolbar item identifiers; the trailing comments note which document kinds each one
         * applies to.
         */
        public static final String AT_SAVE = "AT_SAVE"; // 保存 doc,xls,ppt
        public static final String AT_CUT = "AT_CUT"; // 剪切 doc,xls,ppt
        public static final String AT_COPY = "AT_COPY"; // 拷贝 doc,xls,ppt
        public static final String AT_PASTE = "AT_PASTE"; // 粘贴 doc,xls,ppt
        public static final String AT_SHARE = "AT_SHARE"; // 分享 xls
        public static final String AT_SAVEAS = "AT_SAVEAS"; // 另存为 doc,xls,ppt
        public static final String AT_SPELLCHECK = "AT_SPELLCHECK"; //拼写检查 doc
        public static final String AT_PRINT = "AT_PRINT"; // 打印 doc,ppt
        public static final String AT_QUICK_CLOSE_REVISEMODE = "AT_QUICK_CLOSE_REVISEMODE"; // 快速关闭修订模式 doc,xls
        public static final String AT_EDIT_REVISION = "AT_EDIT_REVISION"; // 编辑修订 doc
        public static final String AT_CURSOR_MODEL = "AT_CURSOR_MODEL"; // 文中阅读模式 doc,xls
        public static final String AT_MULTIDOCCHANGE = "AT_MULTIDOCCHANGE"; // 多文档切换 doc

        // 任务barAI借口包名
        public static final String OFFICE_SERVICE_ACTION = "cn.wps.moffice.service.OfficeService";
        // 商用版本包名
        public static final String PRO_OFFICE_SERVICE_ACTION = "cn.wps.moffice.service.ProOfficeService";

        //测试json数据
        public static final String JSON_DATA = "[{ \"name\" : "
                + "\"cn.wps.moffice.client.OfficeServiceClient\", "
                + "\"type\" : \"Package-ID\"," + "\"id\" : "
                + "\"cn.wps.moffice.client\", "
                + "\"Security-Level\" : \"Full-access\", "
                + "\"Authorization\"  : \"YOUR_AUTHORIZATION_KEY\" }," + "]";

        /**
         * getOpenIntent probes these in its own order, starting with PACKAGENAME_ENT rather than
         * in declaration order.
         */
        public static final String PACKAGENAME = "cn.wps.moffice";
        public static final String PACKAGENAME_ENG = "cn.wps.moffice_eng";
        public static final String PACKAGENAME_ENT = "cn.wps.moffice_ent";
        public static final String PACKAGENAME_KING_ENT = "com.kingsoft.moffice_ent";
        public static final String PACKAGENAME_KING_PRO = "com.kingsoft.moffice_pro";
        public static final String PACKAGENAME_KING_PRO_HW = "com.kingsoft.moffice_pro_hw";

        /**
         * The same activity class is targeted whichever package is chosen.
         */
        public static final String CLASSNAME = "cn.wps.moffice.documentmanager.PreStartActivity2";

        /**
         * Sharepreference文件名
         */
        public static final String PREFS_NAME = "MyPrefsFile";

    }

    /**
     * 判断是否是WPS文件
     */
    public static boolean IsWPSFile(File file) {
        // Takes the text after the last dot and lowercases it: "Report.DOCX" gives "docx" and
        // returns true. With no dot, lastIndexOf gives -1 and the whole name is used, so "readme"
        // returns false but a file named just "pdf" returns true; a trailing dot gives "" and
        // returns false.
        String end = file
                .getName()
                .substring(file.getName().lastIndexOf(".") + 1,
                        file.getName().length()).toLowerCase();
        if (end.equals("doc") || end.equals("docx") || end.equals("wps")
                || end.equals("dot") || end.equals("wpt") || end.equals("xls")
                || end.equals("xlsx") || end.equals("et") || end.equals("ppt")
                || end.equals("pptx") || end.equals("dps") || end.equals("txt") || end.equals("pdf")) {
            return true;
        }

        return false;
    }

    /**
     * WPS 文件打开意图配置
     */
    public Intent getOpenIntent(String FilePath) {
        Intent intent = new Intent();

        // 编辑参数初始化
        Bundle bundle = new Bundle();
        // Opens in normal mode, asks the app to send save and close broadcasts, keeps its buffer,
        // trace and files, hides cache files, and leaves revision mode off.
        bundle.putString(Define.OPEN_MODE, Define.NORMAL);
        bundle.putBoolean(Define.SEND_SAVE_BROAD, true);
        bundle.putBoolean(Define.SEND_CLOSE_BROAD, true);
        bundle.putBoolean(Define.CLEAR_BUFFER, false);
        bundle.putBoolean(Define.CLEAR_TRACE, false);
        bundle.putBoolean(Define.CLEAR_FILE, false);
        bundle.putBoolean(Define.AUTO_JUMP, false);
        bundle.putBoolean(Define.CACHE_FILE_INVISIBLE, true);
        bundle.putBoolean(Define.ENTER_REVISE_MODE, false);
        // The user name shown in the app comes from the MOA_KEY_DisplayName config value, and
        // THIRD_PACKAGE passes this app's own package name.
        bundle.putString(Define.USER_NAME,
                FrmDBService.getConfigValue("MOA_KEY_DisplayName"));
        bundle.putString(Define.THIRD_PACKAGE, activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须的
        intent.setAction(Intent.ACTION_VIEW);
        // The first installed package wins; with both cn.wps.moffice and cn.wps.moffice_eng
        // present, the former is chosen because it is checked earlier.
        if (checkPackage(Define.PACKAGENAME_ENT)) {
            intent.setClassName(Define.PACKAGENAME_ENT,
                    Define.CLASSNAME);
        } else if (checkPackage(Define.PACKAGENAME)) {
            intent.setClassName(Define.PACKAGENAME,
                    Define.CLASSNAME);
        } else if (checkPackage(Define.PACKAGENAME_ENG)) {
            intent.setClassName(Define.PACKAGENAME_ENG,
                    Define.CLASSNAME);
        } else if (checkPackage(Define.PACKAGENAME_KING_ENT)) {
            intent.setClassName(Define.PACKAGENAME_KING_ENT,
                    Define.CLASSNAME);
        } else if (checkPackage(Define.PACKAGENAME_KING_PRO)) {
            intent.setClassName(Define.PACKAGENAME_KING_PRO,
                    Define.CLASSNAME);
        } else if (checkPackage(Define.PACKAGENAME_KING_PRO_HW)) {
            intent.setClassName(Define.PACKAGENAME_KING_PRO_HW,
                    Define.CLASSNAME);
        } else {
            // Returns before the file is checked, so a missing app is reported even when the file
            // also does not exist.
            EpointToast.showShort(activity, "文件打开失败，移动wps可能未安装");
            return null;
        }

        File file = new File(FilePath);
        // The option bundle is attached only when the file exists; otherwise the partly built
        // intent is discarded and null is returned.
        if (file != null && file.exists()) {
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            intent.putExtras(bundle);
        } else {
            EpointToast.showShort(activity, "打开失败，文件不存在！");
            intent = null;
        }
        return intent;
    }

    public boolean checkPackage(String packageName) {
        // Null or empty names return false without querying the package manager.
        if (packageName != null && !"".equals(packageName)) {
            try {
                // A NameNotFoundException means the package is not known, so execution falls
                // through to false.
                activity.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return false;

    }
}
