/*
 * Stores the logged-in user's profile from a login response in the configuration store through
 * FrmDBService. setUserInfo needs seven fields under UserArea, takes userToken and ValidateType
 * only when present, writes each value under a fixed key, and finally marks the user as logged in.
 */
package com.quaralia.mobileoa.action;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.google.gson.JsonObject;

/**
 * 
 * 此类描述的是：处理登陆时业务逻辑，主要是对用户信息的存储的处理
 * 
 */
public class MOALoginAction
{
    public static void setUserInfo(Object object, String loginID, String psw) {
        // All reads happen before any write, so a missing UserArea or required field throws
        // NullPointerException and leaves the stored configuration untouched.
        JsonObject UserArea = ((JsonObject) object).getAsJsonObject( "UserArea" );
        String UserGuid = UserArea.get( "UserGuid" ).getAsString( );
        String DisplayName = UserArea.get( "DisplayName" ).getAsString( );
        String OUGuid = UserArea.get( "OUGuid" ).getAsString( );
        String OUName = UserArea.get( "OUName" ).getAsString( );
        String OAVersion = UserArea.get( "OAVersion" ).getAsString( );
        String PhotoUrl = UserArea.get( "PhotoUrl" ).getAsString( );
        String SequenceId = UserArea.get( "SequenceId" ).getAsString( );
        String userToken = null;
        if (UserArea.has( "userToken" ))
        {
            userToken = UserArea.get( "userToken" ).getAsString( );
        }
        String validateType = null;
        if (UserArea.has( "ValidateType" ))
        {
            validateType = UserArea.get( "ValidateType" ).getAsString( );
        }

        // 表示之前登陆的用户
        FrmDBService.setConfigValue( "MOA_KEY_UserGuid", UserGuid );
        // 表示在同一个登陆界面上不用用户更换登陆
        FrmDBService.setConfigValue( "MOAConfigKeys_LoginPageUserGuid", UserGuid );
        FrmDBService.setConfigValue( "MOAConfigKeys_SequenceId", SequenceId );
        FrmDBService.setConfigValue( "MOA_KEY_DisplayName", DisplayName );
        FrmDBService.setConfigValue( "MOA_KEY_OUGuid", OUGuid );
        FrmDBService.setConfigValue( "MOA_KEY_OUName", OUName );
        FrmDBService.setConfigValue( "MOA_KEY_OAVersion", OAVersion );
        FrmDBService.setConfigValue( "MOA_KEY_PhotoUrl", PhotoUrl );
        // A null or empty loginID, psw, token or validate type leaves any previously stored value
        // in place rather than clearing it.
        if (!TextUtils.isEmpty( loginID ))
        {
            FrmDBService.setConfigValue( "MOA_KEY_LoginId", loginID );
        }
        if (!TextUtils.isEmpty( psw ))
        {
            // The stored value is the result of MDUtil.authPassword for psw, not psw itself.
            FrmDBService.setConfigValue( "MOA_KEY_PSW", MDUtil.authPassword( psw ) );
        }
        if (!TextUtils.isEmpty( userToken ))
        {
            FrmDBService.setConfigValue( "MOA_KEY_Token", userToken );
        }
        if (!TextUtils.isEmpty( validateType ))
        {
            FrmDBService.setConfigValue( "MOA_KEY_ValidateType", validateType );
        }
        // This is written last, so the login flag is set only after every other key has been
        // stored.
        FrmDBService.setConfigValue( "MOA_KEY_ISLogin", "1" );
    }
}
