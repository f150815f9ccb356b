/*
 * Footer view for paged lists: a small indeterminate spinner and a grey "loading more" label,
 * centred in one row with 12dp padding all round.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 列表底部的"加载更多"栏：列表还有下一页时挂在底部，滚到这里就在加载下一页，
 * 所以显示转圈和"正在加载更多..."
 */
public class ListFootLoadView extends LinearLayout {
	private ProgressBar progressBar;
	private TextView tvLoad;

	public ListFootLoadView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = DensityUtil.dip2px(context, 12);
		setPadding(pad, pad, pad, pad);

		// progressBarStyleSmall gives the compact spinner that fits a single footer row.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tvLoad = new TextView(context);
		tvLoad.setText("正在加载更多...");
		tvLoad.setTextColor(Color.GRAY);
		// The single-argument setTextSize uses sp units, so the label follows the user's font
		// scale.
		tvLoad.setTextSize(14);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 8dp left margin separates the label from the spinner.
		lp.leftMargin = DensityUtil.dip2px(context, 8);
		addView(tvLoad, lp);
	}
}
