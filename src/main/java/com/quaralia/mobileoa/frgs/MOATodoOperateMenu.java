/*
 * Shows a small popup with a step button and an attach button above an anchor view, and reports
 * taps to an IconClickListener as index 0 for step and 1 for attach. The popup is built once on
 * the first show and reused after that. showOrDismiss toggles it, and a tap on either button
 * closes it before the listener is called.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.utils.DensityUtil;

public class MOATodoOperateMenu implements View.OnClickListener {
	Activity activity;
	PopupWindow pop;
	View anchor;
	Button btn_step,
			btn_attach;
	int xOffset;
	String[] titles;

	IconClickListener iconClickListener;
	int itemHeight;

	public MOATodoOperateMenu(Activity context, View anchor, String[] titles,
			IconClickListener iconClickListener) {
		this.activity = context;
		this.anchor = anchor;
		this.titles = titles;
		this.iconClickListener = iconClickListener;
		// itemHeight is 10dp in pixels and is used only for the vertical offset in show.
		this.itemHeight = DensityUtil.dip2px(context, 10);
		this.xOffset = DensityUtil.dip2px(context, 5);
	}

	public void show() {
		if (pop == null) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.moa_todo_pop, null);
			btn_attach = (Button) contentView
					.findViewById(R.id.btn_operatemenu_attach);
			btn_step = (Button) contentView
					.findViewById(R.id.btn_operatemenu_step);
			btn_attach.setOnClickListener(this);
			btn_step.setOnClickListener(this);
			// 只有一个操作时隐藏附件按钮
			if (titles == null || titles.length == 1) {
				// INVISIBLE keeps the button's space in the layout.
				btn_attach.setVisibility(View.INVISIBLE);
			} else {
				btn_attach.setVisibility(View.VISIBLE);
			}
			// Focusable popup; a background drawable is set so touches outside can close it.
			pop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			pop.setTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
		}
		if (!pop.isShowing()) {
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			// Placed xOffset to the right of the anchor and ten itemHeights (100dp) above its top;
			// at density 2 an anchor at (40, 900) puts the popup at (50, 700).
			pop.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xOffset,
					location[1] - 10 * itemHeight);
		}

	}

	public void dismiss() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Call only after show has created the popup; showOrDismiss checks pop for null first.
	 */
	public boolean isShowing() {
		return pop.isShowing();
	}

	public void showOrDismiss() {
		if (pop != null && isShowing()) {
			dismiss();
		} else {
			show();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == btn_attach) {
			iconClickListener.iconClick(1);
		} else if (v == btn_step) {
			iconClickListener.iconClick(0);
		}
	}

}
