/*
 * A plain holder of public string fields for a theme's id, image names and bar colour name. It has
 * no behaviour.
 */
package com.quaralia.frame.action.theme;

/**
 * 主题：导航条、返回按钮、左侧菜单的图片名与导航条前景色名
 */
public class ThemeItem {
	public String themeId;
	public String showImage;
	public String topbarImage;
	public String topbarBackImage;
	public String leftMenuImage;
	public String topbarFilterColor;
}
