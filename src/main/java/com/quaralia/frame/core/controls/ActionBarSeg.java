/*
 * A segmented switch for the navigation bar, built as one bordered row of TextViews. create() must
 * run before any other call. Selecting a segment, whether by click or from code, always goes
 * through clickAction, which updates every segment's look in select() and then notifies the
 * callback. Only the selected segment gets the background drawable and bold text.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 导航栏中间的分段按钮(如"收件箱|发件箱")。create() 建好各段并选中初始段，同时回调一次
 * segAction(初始段)，页面靠这次回调加载首屏数据；点某段或 clickAction(i) 都会选中该段并回调 segAction(i)。
 */
public class ActionBarSeg extends LinearLayout implements View.OnClickListener {
	/**
	 * May be null; segments still switch but nobody is notified.
	 */
	private SegActionCallBack callBack;
	private String[] titles;
	private int bgDrawableRes;
	/**
	 * Holds the requested start index until create() clamps it, then the current selection.
	 */
	private int selectedIndex;
	/**
	 * Null until create(). clickAction treats that state as "nothing to select".
	 */
	private TextView[] segs;

	public ActionBarSeg(Context context, SegActionCallBack callBack, String[] titles, int bgDrawableRes,
			int selectedIndex) {
		super(context);
		this.callBack = callBack;
		// A null title array becomes an empty one: no segments are built and no initial callback
		// fires.
		this.titles = titles == null ? new String[0] : titles;
		this.bgDrawableRes = bgDrawableRes;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 建立各段，返回自身以便直接放进导航栏
	 */
	public ActionBarSeg create() {
		// Clearing the old children lets create() be called again to rebuild from the same titles.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Context context = getContext();

		// 整组外面一圈细边框，未选中段透明，只看得到文字
		LinearLayout group = new LinearLayout(context);
		group.setOrientation(HORIZONTAL);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		// 4dp corners and a 1dp stroke. The 1dp padding below keeps the selected segment's
		// background inside the stroke.
		border.setCornerRadius(DensityUtil.dip2px(context, 4));
		border.setStroke(DensityUtil.dip2px(context, 1), getResources().getColor(R.color.frm_seg_border));
		group.setBackgroundDrawable(border);
		int pad = DensityUtil.dip2px(context, 1);
		group.setPadding(pad, pad, pad, pad);

		segs = new TextView[titles.length];
		int hPad = DensityUtil.dip2px(context, 14);
		int vPad = DensityUtil.dip2px(context, 4);
		for (int i = 0; i < titles.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setMinWidth(DensityUtil.dip2px(context, 64));
			tv.setPadding(hPad, vPad, hPad, vPad);
			// The tag carries the segment index that onClick reads back.
			tv.setTag(i);
			tv.setOnClickListener(this);
			group.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			segs[i] = tv;
		}
		addView(group, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// An out-of-range start index falls back to the first segment. For example, 5 with three
		// titles selects 0.
		if (selectedIndex < 0 || selectedIndex >= titles.length) {
			selectedIndex = 0;
		}
		// The initial selection runs through clickAction, so the callback fires once here with the
		// start index.
		if (titles.length > 0) {
			clickAction(selectedIndex);
		}
		return this;
	}

	/**
	 * 用代码选中第 index 段，效果同点击
	 */
	public void clickAction(int index) {
		// Ignored before create() and for any index outside 0..segs.length-1.
		if (segs == null || index < 0 || index >= segs.length) {
			return;
		}
		select(index);
		if (callBack != null) {
			callBack.segAction(index);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private void select(int index) {
		selectedIndex = index;
		for (int i = 0; i < segs.length; i++) {
			TextView tv = segs[i];
			boolean selected = i == index;
			// Padding is read before the background changes so the existing line below can restore
			// it.
			int l = tv.getPaddingLeft(), t = tv.getPaddingTop(), r = tv.getPaddingRight(), b = tv.getPaddingBottom();
			tv.setSelected(selected);
			if (selected) {
				// 背景图只给选中段(图若是 selector 也按 selected 状态取图)
				Drawable bg = bgDrawableRes != 0 ? getResources().getDrawable(bgDrawableRes).mutate() : null;
				tv.setBackgroundDrawable(bg);
				tv.setTextColor(getResources().getColor(R.color.frm_seg_text_selected));
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				tv.setBackgroundDrawable(null);
				tv.setTextColor(getResources().getColor(R.color.frm_seg_text_normal));
				tv.setTypeface(Typeface.DEFAULT);
			}
			// 九宫格背景会带自己的内边距，这里保持各段大小不变
			tv.setPadding(l, t, r, b);
		}
	}

	@Override
	public void onClick(View v) {
		clickAction((Integer) v.getTag());
	}
}
