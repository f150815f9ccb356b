/*
 * Callback for segment changes in ActionBarSeg, identified by index.
 */
package com.quaralia.frame.core.controls;

/**
 * ActionBarSeg 的切换回调，index 为选中段在标题数组里的下标
 */
public interface SegActionCallBack {
	public void segAction(int index);
}
