/*
 * Looks up resource ids by name in the app's own package for drawable, color, layout and id
 * resources, using the application context from AppUtil.
 */
package com.quaralia.frame.core.res;

import android.content.Context;

import com.quaralia.frame.core.app.AppUtil;

/**
 * 按名称取资源id
 */
public class ResManager {

	private static int getResInt(String name, String type) {
		Context context = AppUtil.getApplicationContext();
		// getIdentifier returns 0 when no resource with that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableInt(String name) {
		return getResInt(name, "drawable");
	}

	public static int getColorInt(String name) {
		return getResInt(name, "color");
	}

	public static int getLayoutInt(String name) {
		return getResInt(name, "layout");
	}

	public static int getIdInt(String name) {
		return getResInt(name, "id");
	}
}
