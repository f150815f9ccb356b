/*
 * Builds the Android common-app config XML URL and icon URLs, both under mobileconfig/commonapp at
 * MOABaseInfo.getPlatformURL().
 */
package com.quaralia.mobileoa.action;

import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOAGetCommonAppAction
{

    /**
     * 获取common_apps_android.xml地址
     * 
     * @return
     */
    public static String getCommonAppConfigURL() {
        return String.format( "%s/mobileconfig/commonapp/common_apps_android.xml", MOABaseInfo.getPlatformURL( ) );
    }

    /**
     * 获取CommonAppICON图片地址
     * 
     * @return
     */
    public static String getCommonAppIconURL(String iconName) {
        // iconName is inserted as given, without URL encoding.
        return String.format( "%s/mobileconfig/commonapp/icons/%s", MOABaseInfo.getPlatformURL( ), iconName );
    }

}
