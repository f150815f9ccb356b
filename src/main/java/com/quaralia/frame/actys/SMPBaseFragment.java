/*
 * A base for sample fragments. Its setLayout override only passes the view to the parent and adds
 * no behaviour.
 */
package com.quaralia.frame.actys;

import android.view.View;

import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 框架示例Fragment基类
 */
public class SMPBaseFragment extends MOABaseFragment {

	@Override
	public void setLayout(View view) {
		super.setLayout(view);
	}
}
