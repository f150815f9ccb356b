/*
 * Checks a user's login with the server, first going through a platform web service when
 * MOABaseInfo.needPlatform() is true. The platform call sends device and app details. On a
 * successful status it saves the handwriting flag, MQTT address and business service address to
 * config, then runs the normal UserLogin_V6 request. A platform rejection becomes a JSON reply
 * carrying the platform's description, and a reply with an empty data body gives null.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.WebServiceUtilDAL;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAPlatformLoginModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 检查登录信息
 */
public class MOACheckLoginTask extends BaseRequestor
{
    /**
     * Only read when MOACommonAction.isLogin() is false; in that case psw is passed through
     * MDUtil.authPassword before it is sent.
     */
    public String loginId;
    public String psw;


    @Override
    public Object execute()
    {
        return MOABaseInfo.needPlatform() ? checkPlatform() : checkLogin();
    }

    private Object checkPlatform()
    {
        String deviceId = MOABaseInfo.getAppDeviceId();
        String userType = MOABaseInfo.getUserType();
        String interfaceFlag = MOABaseInfo.getInterfaceFlag();
        String appguid = MOABaseInfo.getAppGuid();

        String method = "checkLoginInfo";
        String url = MOABaseInfo.getPlatformWebservice();
        String namespace = "http://server.service.axis2";
        WebServiceUtilDAL ws = new WebServiceUtilDAL(url, method, namespace);
        ws.addProperty("IMEI", deviceId);
        // A user who is already logged in is checked again with the stored login id. Otherwise the
        // typed loginId is trimmed, so it must not be null here.
        ws.addProperty("LoginId", MOACommonAction.isLogin() ? MOABaseInfo.getUserLoginId() : loginId.trim());


        ws.addProperty("MobileVersion", MOABaseInfo.getMobileVersion());
        ws.addProperty("InterfaceFlag", interfaceFlag);
        ws.addProperty("appguid", appguid);
        ws.addProperty("userType", userType);
        ws.addProperty("VersionName", MOABaseInfo.getAppVersionInfo());

        String bs = ws.start();
        Object returnObj = null;

        // An empty data body element counts as a failed request: the method ends with null and
        // checkLogin is never tried.
        boolean isRequestOK = !StringHelp.getXMLAtt(bs, "EpointDataBody").equals("");

        if (!isRequestOK)
        {

            return null;
        }
        else
        { // 请求成功

            MOAPlatformLoginModel model = new MOAPlatformLoginModel();
            String ReturnInfo = StringHelp.getAttOut(bs, "ReturnInfo");
            model.Status = StringHelp.getXMLAtt(ReturnInfo, "Status");
            model.Description = StringHelp.getXMLAtt(ReturnInfo, "Description");
            // The status is lower-cased before comparing, so "True" and "TRUE" also count as
            // success.
            if (model.Status.toLowerCase().equals("true"))
            {// 返回结果的状态为成功
                String UserArea = StringHelp.getXMLAtt(bs, "UserArea");
                model.BusinessWebServiceUrl = StringHelp.getXMLAtt(UserArea, "BusinessWebServiceUrl");
                model.needHandwrite = StringHelp.getXMLAtt(UserArea, "needHandwrite");
                model.mqttServer = StringHelp.getXMLAtt(UserArea, "mqttServer");
                // Stored as "1" when needHandwrite reads true in any letter case, otherwise as
                // "0".
                FrmDBService.setConfigValue("MOA_Key_WriteSign",
                        model.needHandwrite.toLowerCase().equals("true") ? "1" : "0");

                //保存mqtt存放地址
                FrmDBService.setConfigValue("MOA_MQTT_URI", model.mqttServer);

                FrmDBService.setConfigValue("MOA_Interface_Address", model.BusinessWebServiceUrl);

                // Runs only after the three config values are written; its result becomes the
                // task's result.
                returnObj = checkLogin();
            }
            else
            { // 返回结果的状态为失败
                returnObj = createPlatformMessageJson(model.Description);
            }
        }
        return returnObj;
    }

    /**
     * Shaped like a server reply, with ReturnInfo Code "1" and BusinessInfo Code "0" plus the
     * message. These are the same two-level codes the upload task checks.
     */
    private JsonObject createPlatformMessageJson(String message)
    {
        JsonObject jsonObject = new JsonObject();
        JsonObject ReturnInfoJson = new JsonObject();
        ReturnInfoJson.addProperty("Code", "1");
        ReturnInfoJson.addProperty("Description", "");
        jsonObject.add("ReturnInfo", ReturnInfoJson);
        JsonObject BusinessInfoJson = new JsonObject();
        BusinessInfoJson.addProperty("Code", "0");
        BusinessInfoJson.addProperty("Description", message);
        jsonObject.add("BusinessInfo", BusinessInfoJson);
        return jsonObject;
    }

    private Object checkLogin()
    {
        JsonObject paras = new JsonObject();
        // When already logged in, the stored id and password are sent unchanged, without calling
        // MDUtil.authPassword.
        if (MOACommonAction.isLogin())
        {
            paras.addProperty("LoginID", MOABaseInfo.getUserLoginId());
            paras.addProperty("Password", MOABaseInfo.getUserPassword());
        }
        else
        {
            paras.addProperty("LoginID", loginId);
            paras.addProperty("Password", MDUtil.authPassword(psw));
        }

        // The software version is fixed at 6.0.0 and is not read from the app.
        paras.addProperty("SoftVersion", "6.0.0");
        paras.addProperty("DeviceNum", PhoneUtil.getDeviceId(AppUtil.getApplicationContext()));
        return MOACommonAction.request(paras, "UserLogin_V6");

    }

}
