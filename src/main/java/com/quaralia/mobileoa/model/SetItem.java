/*
 * Bundles a settings row's text with its own SetItemClickListener, so each row carries its own
 * click action.
 */
package com.quaralia.mobileoa.model;

/**
 * 设置页的一行：标题、右侧提示文字和点击动作
 */
public class SetItem {
	public String title;
	/**
	 * 右侧提示，如版本号、缓存大小
	 */
	public String tips;
	public SetItemClickListener listener;

	public SetItem(String title, String tips, SetItemClickListener listener) {
		this.title = title;
		this.tips = tips;
		this.listener = listener;
	}

	public interface SetItemClickListener {
		void click();
	}
}
