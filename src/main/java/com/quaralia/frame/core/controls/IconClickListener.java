/*
 * Callback for clicks on popup menu items, identified by index.
 */
package com.quaralia.frame.core.controls;

/**
 * 弹出菜单(EpointGridPopView、EpointSideMenu)的点击回调，index 为被点中项在标题数组里的下标
 */
public interface IconClickListener {
	public void iconClick(int index);
}
