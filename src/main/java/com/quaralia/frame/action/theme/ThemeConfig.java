/*
 * Keeps the app's colour themes and the current user's choice. The themes are a fixed list rebuilt
 * on each getThemes call. The chosen theme id is stored through FrmDBService under a key that
 * includes the stored user GUID, so each user keeps a separate choice. getCurrentSelectedTheme
 * turns the stored id back into a ThemeItem, and setDefaultViewConfig applies that item's drawable
 * and colour names to a navigation bar.
 */
package com.quaralia.frame.action.theme;

import android.app.Activity;

import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeConfig {

	/**
	 * 
	 * 初始化默认的主题
	 */
	public static void initDefaultTheme() {
		// Only an empty stored value is replaced, with the first theme's id, theme_default_blue;
		// an existing choice is kept.
		if (FrmDBService.getConfigValue(getThemeKey()).equals("")) {
			FrmDBService.setConfigValue(getThemeKey(), getThemes().get(0).themeId);
		}
	}

	/**
	 * 
	 * 设置当前主题
	 */
	public static void setThemeConfig(String themeId) {
		FrmDBService.setConfigValue(getThemeKey(), themeId);
	}

	/**
	 * 
	 * 获得主题的详细信息
	 */
	public static List<ThemeItem> getThemes() {
		// Order matters: index 0 is the default used by initDefaultTheme, and by
		// getCurrentSelectedTheme when no id matches. The strings are resource names resolved
		// later through ResManager.
		List<ThemeItem> themes = new ArrayList<ThemeItem>();

		ThemeItem defaultItem = new ThemeItem();
		defaultItem.themeId = "theme_default_blue";
		defaultItem.showImage = "moa_nb_blue";
		defaultItem.topbarImage = "moa_nb_blue";
		defaultItem.topbarBackImage = "moa_nav_back_1";
		defaultItem.leftMenuImage = "moa_left_menu_bg";
		defaultItem.topbarFilterColor = "white";
		themes.add(defaultItem);

		ThemeItem blackItem = new ThemeItem();
		blackItem.themeId = "theme_black";
		blackItem.showImage = "img_navbar_black_bg";
		blackItem.topbarImage = "img_navbar_black_bg";
		blackItem.topbarBackImage = "ico_back_style_2";
		blackItem.leftMenuImage = "moa_menu_black_bg";
		blackItem.topbarFilterColor = "white";

		themes.add(blackItem);

		ThemeItem redItem = new ThemeItem();
		redItem.themeId = "theme_red";
		redItem.showImage = "nav_bar1";
		redItem.topbarImage = "nav_bar1";
		redItem.topbarBackImage = "ico_back_style_2";
		redItem.leftMenuImage = "theme_left_menu_1";
		redItem.topbarFilterColor = "white";
		themes.add(redItem);

		ThemeItem skyItem = new ThemeItem();
		skyItem.themeId = "theme_sky";
		skyItem.showImage = "nav_bar2";
		skyItem.topbarImage = "nav_bar2";
		skyItem.topbarBackImage = "ico_back_style_2";
		skyItem.leftMenuImage = "theme_left_menu_2";
		skyItem.topbarFilterColor = "white";
		themes.add(skyItem);

		ThemeItem waterItem = new ThemeItem();
		waterItem.themeId = "theme_water";
		waterItem.showImage = "nav_bar3";
		waterItem.topbarImage = "nav_bar3";
		waterItem.topbarBackImage = "ico_back_style_2";
		waterItem.leftMenuImage = "theme_left_menu_3";
		waterItem.topbarFilterColor = "white";
		themes.add(waterItem);

		ThemeItem mountItem = new ThemeItem();
		mountItem.themeId = "theme_mount";
		mountItem.showImage = "nav_bar4";
		mountItem.topbarImage = "nav_bar4";
		mountItem.topbarBackImage = "ico_back_style_2";
		mountItem.leftMenuImage = "theme_left_menu_4";
		mountItem.topbarFilterColor = "white";
		themes.add(mountItem);

		return themes;
	}

	/**
	 * 
	 * 获取当前用户的主题配置键
	 */
	public static String getThemeKey() {
		// The key is rebuilt on every call, so after the stored user GUID changes, the same calls
		// read and write a different theme entry.
		return "FrmConfigKeys_ThemeId:" + FrmDBService.getConfigValue("MOA_KEY_UserGuid");
	}

	/**
	 * 
	 * 比较ThemeId是否相同
	 */
	public static boolean isThemeSelected(String themeId) {
		// A null or empty id is never reported as selected, even if the stored value is empty.
		if (themeId != null && !themeId.equals("")) {
			if (FrmDBService.getConfigValue(getThemeKey()).equals(themeId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 获取当前主题
	 */
	public static ThemeItem getCurrentSelectedTheme() {
		String themeId = FrmDBService.getConfigValue(getThemeKey());
		// Starts from the first theme, so an unknown or empty stored id falls back to it; the loop
		// keeps the last match.
		ThemeItem currentTheme = getThemes().get(0);
		for (ThemeItem theme : getThemes()) {
			if (theme.themeId.equals(themeId)) {
				currentTheme = theme;
			}
		}
		return currentTheme;
	}

	/**
	 * 
	 * 设置默认的界面显示
	 */
	public static void setDefaultViewConfig(BaseNavigationBar nbBar, Activity activity) {
		// Each getCurrentSelectedTheme call here rereads the stored id and rebuilds the list; the
		// image names become drawable ids via ResManager.
		nbBar.nbBack.setImageResource(ResManager.getDrawableInt(getCurrentSelectedTheme().topbarBackImage));
		nbBar.setNBBackground(ResManager.getDrawableInt(getCurrentSelectedTheme().topbarImage));
		// The colour name, e.g. white, is mapped to a colour resource id and then read from the
		// activity's resources; the same value tints the back and right icons and the title and
		// right text.
		int topFilterColor = activity.getResources()
				.getColor(ResManager.getColorInt(getCurrentSelectedTheme().topbarFilterColor));
		nbBar.nbRight.setColorFilter(topFilterColor);
		nbBar.nbBack.setColorFilter(topFilterColor);
		nbBar.nbRightText.setTextColor(topFilterColor);
		nbBar.nbTitle.setTextColor(topFilterColor);
	}

	public static String getNetStatusInfo() {
		return "网络不给力啊";
	}

	public static int getNetStatusIcon() {
		return ResManager.getDrawableInt("ico_wifi_round");
	}
	
	
	/**
	 * 获取服务器连接错误时的图标
	 *
	 */
	public static int getServerStatusIcon(){
		return ResManager.getDrawableInt("ico_server");
	}

}
