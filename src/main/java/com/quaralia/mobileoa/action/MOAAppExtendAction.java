/*
 * Keeps an on/off flag for each main-page module and user in the config store, under a key made of
 * the stored user guid followed by the module id. For example, user guid u1 and module m2 give the
 * key u1m2. The value "1" means shown and "0" means hidden.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.List;

public class MOAAppExtendAction {
    /**
     * 初始化默认的方式
     */
    public static void initDefaultConfig(){
        List<MOAAppConfigModel> list = MOAMainPageAction.getAppConfigList();
        for (MOAAppConfigModel m:list){
            String key = FrmDBService.getConfigValue(MOAConfigKeys.UserGuid) + m.moduleId ;
            // Only keys with no value yet are set to "1", so a flag already set by changeConfig
            // keeps its value.
            if (FrmDBService.getConfigValue(key).equals("")){
                FrmDBService.setConfigValue(key,"1"); //默认进来都是允许显示
            }
        }
    }

    /**
     * 从数据库读取相应的配置信息，展示所有的配置项
     * @return
     */
    public static List<MOAAppConfigModel> getAppExtendList(){
        List<MOAAppConfigModel> list = MOAMainPageAction.getAppConfigList();

        for (int i = 0 ; i < list.size() ;i ++){
            MOAAppConfigModel m = list.get(i);
            String key = FrmDBService.getConfigValue(MOAConfigKeys.UserGuid) + m.moduleId ;
            // Any stored value other than "1" is reported as "0".
            if (FrmDBService.getConfigValue(key).equals("1")){
                m.configValue = "1" ;
            }
            else {
                m.configValue = "0";
            }
            list.set(i,m);
        }
        // The last module is always left out of the returned list; on an empty list this call
        // throws IndexOutOfBoundsException.
        list.remove(list.size()-1);
        return list;
    }

    /**
     * 点击改变主页信息的屏蔽与启用信息
     * @param moduleId
     */
    public static void changeConfig(String moduleId, boolean isOn){
        String key = FrmDBService.getConfigValue(MOAConfigKeys.UserGuid) + moduleId ;
        FrmDBService.setConfigValue(key,isOn ? "1" : "0");
    }
}
