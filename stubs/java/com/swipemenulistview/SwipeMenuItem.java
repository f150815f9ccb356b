// Stand-in for com.swipemenulistview.SwipeMenuItem (the local SwipeMenuListView module):
// one button of a row's swipe menu (background, optional icon and title, width in pixels).
package com.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private Drawable background;
	private int icon;
	private String title;
	private int titleColor = Color.WHITE;
	private int titleSize = 16;
	private int width;

	/** the context is the row's; the stand-in needs nothing from it */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int iconRes) {
		this.icon = iconRes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	/** in sp */
	public void setTitleSize(int size) {
		this.titleSize = size;
	}

	/** in pixels; 0 means the default width */
	public void setWidth(int width) {
		this.width = width;
	}

	Drawable getBackground() {
		return background;
	}

	int getIcon() {
		return icon;
	}

	String getTitle() {
		return title;
	}

	int getTitleColor() {
		return titleColor;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getWidth() {
		return width;
	}
}
