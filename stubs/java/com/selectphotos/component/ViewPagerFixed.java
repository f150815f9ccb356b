/*
 * Stand-in for the select-photos module's com.selectphotos.component.ViewPagerFixed (a local module
 * whose source is not part of the project): a support-v4 ViewPager that survives the
 * "pointerIndex out of range" IllegalArgumentException multi-touch zooming can raise.
 */
package com.selectphotos.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览用的ViewPager：多指缩放时 ViewPager 可能抛出的 IllegalArgumentException 被吞掉，事件按未处理返回
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
