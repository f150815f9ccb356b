/*
 * Builds a bottom-anchored dialog in code: a rounded group of option rows above a separate bold
 * cancel button. The constructor reads colours and sizes from the calling activity's theme and
 * falls back to the field defaults. Items, titles and listeners must be set before the first
 * showMenu, because onCreate builds the panel once from the current items and title. Tapping a row
 * clears isCancel, dismisses, then reports the row index. The cancel button, the Back key and
 * outside touches all go through cancel(), which sets isCancel, so a dismiss listener can call
 * getIsCancel() to tell the two cases apart.
 */
package com.quaralia.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * iOS7 风格的底部操作表：一组选项加一个分开的取消按钮，外观取自当前主题
 * (调用页面先 setTheme(R.style.ActionSheetStyleIOS7))。点选项时关闭并把选项下标交给
 * MenuItemClickListener；点取消、返回键或(允许时)点外面都算取消，getIsCancel() 为 true，
 * 调用方在 OnDismissListener 里据此区分。
 */
public class ActionSheet extends Dialog {
	/**
	 * Kept only so showMenu can skip showing once the owning activity is finishing.
	 */
	private Activity activity;
	/**
	 * Option titles in display order. The index passed to the listener is the position in this
	 * list, and duplicate titles are kept as separate rows.
	 */
	private List<String> items = new ArrayList<String>();
	private String cancelTitle = "取消";
	private MenuItemClickListener itemClickListener;
	private boolean cancelableOnTouchOutside = true;
	/**
	 * True unless the latest dismissal came from tapping a row. showMenu resets it before each
	 * show.
	 */
	private boolean isCancel = true;

	/** 外观(主题里没有时用这些默认值) */
	private int itemBg = Color.WHITE;
	/**
	 * The pressed colour is shared by the option rows and the cancel button, because makeButton
	 * uses it for every button it creates.
	 */
	private int itemPressedBg = 0xFFD9D9D9;
	private int cancelBg = Color.WHITE;
	private int itemTextColor = 0xFF007AFF;
	private int cancelTextColor = 0xFF007AFF;
	private int dividerColor = 0xFFD0D0D5;
	/**
	 * Pixel values filled in by readTheme. Without theme overrides they are 18sp text, 50dp rows,
	 * 10dp corners and an 8dp margin; on a density-2 screen that gives 100px rows, 20px corners
	 * and a 16px margin.
	 */
	private float textSize;
	private int itemHeight;
	private float cornerRadius;
	private int margin;

	public ActionSheet(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readTheme(activity);
	}

	/**
	 * The dp and sp defaults are computed first so that each theme lookup below has a fallback
	 * when the attribute is missing. The TypedArray is recycled in finally, even if a lookup
	 * throws.
	 */
	private void readTheme(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		// The int casts truncate: at density 1.33, the 8dp margin becomes 10px, not 11.
		itemHeight = (int) (50 * density);
		cornerRadius = 10 * density;
		margin = (int) (8 * density);
		TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
		try {
			itemBg = a.getColor(R.styleable.ActionSheet_asItemBackground, itemBg);
			itemPressedBg = a.getColor(R.styleable.ActionSheet_asItemPressedBackground, itemPressedBg);
			cancelBg = a.getColor(R.styleable.ActionSheet_asCancelBackground, cancelBg);
			itemTextColor = a.getColor(R.styleable.ActionSheet_asItemTextColor, itemTextColor);
			cancelTextColor = a.getColor(R.styleable.ActionSheet_asCancelTextColor, cancelTextColor);
			dividerColor = a.getColor(R.styleable.ActionSheet_asDividerColor, dividerColor);
			textSize = a.getDimension(R.styleable.ActionSheet_asTextSize, textSize);
			itemHeight = a.getDimensionPixelSize(R.styleable.ActionSheet_asItemHeight, itemHeight);
			cornerRadius = a.getDimension(R.styleable.ActionSheet_asCornerRadius, cornerRadius);
			margin = a.getDimensionPixelSize(R.styleable.ActionSheet_asMargin, margin);
		} finally {
			a.recycle();
		}
	}

	public void setCancelButtonTitle(String title) {
		this.cancelTitle = title;
	}

	/**
	 * Calls add to the list rather than replacing it. A null array is ignored. Items added after
	 * the first show do not appear, because the panel is built only once, in onCreate.
	 */
	public void addItems(String... titles) {
		if (titles == null) {
			return;
		}
		items.addAll(Arrays.asList(titles));
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * This setting is only stored here. showMenu applies it, so it must be set before showMenu
	 * runs.
	 */
	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		this.cancelableOnTouchOutside = cancelable;
	}

	/**
	 * 最近一次关闭是否为取消(取消按钮、返回键、点外面)，点了选项则为 false
	 */
	public boolean getIsCancel() {
		return isCancel;
	}

	public void showMenu() {
		if (activity != null && activity.isFinishing()) {
			return;
		}
		// Reset so that a row tap from an earlier showing does not make this showing look like a
		// selection.
		isCancel = true;
		setCanceledOnTouchOutside(cancelableOnTouchOutside);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window setup runs after the content is set. The background is transparent so only
		// the rounded button drawables show, the sheet sits at the bottom at full width, and a 40%
		// dim covers what is behind it.
		setContentView(buildPanel());
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.getAttributes().dimAmount = 0.4f;
	}

	/**
	 * Returns a vertical root padded by margin on every side. It holds the option group, added
	 * only when there is at least one item, followed by the cancel button.
	 */
	private LinearLayout buildPanel() {
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin, margin, margin, margin);

		// 选项组：圆角白底，项与项之间细分隔线
		LinearLayout group = new LinearLayout(context);
		group.setOrientation(LinearLayout.VERTICAL);
		int n = items.size();
		for (int i = 0; i < n; i++) {
			// A 1px divider goes before every row except the first, so n rows get n-1 dividers.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(dividerColor);
				group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// Only the first row gets top corners and only the last row gets bottom corners. With
			// a single item both apply, so that row is fully rounded like the cancel button.
			float top = i == 0 ? cornerRadius : 0;
			float bottom = i == n - 1 ? cornerRadius : 0;
			TextView tv = makeButton(items.get(i), itemTextColor, itemBg, top, bottom);
			// Copied to a final local so the anonymous listener captures this row's index.
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCancel is cleared before dismiss so that a dismiss listener sees a
					// selection. The item listener is called only after dismiss() has been
					// requested.
					isCancel = false;
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(index);
					}
				}
			});
			group.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// With no items the group is left out entirely and the cancel button stands alone.
		if (n > 0) {
			root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// 取消按钮单独一块，字加粗
		TextView cancel = makeButton(cancelTitle, cancelTextColor, cancelBg, cornerRadius, cornerRadius);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through the overridden cancel() so that isCancel ends up true, the same
				// as for the Back key.
				cancel();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		// The gap above the cancel button exists only when the option group is present.
		lp.topMargin = n > 0 ? margin : 0;
		root.addView(cancel, lp);
		return root;
	}

	private TextView makeButton(String text, int textColor, int bgColor, float topRadius, float bottomRadius) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextColor(textColor);
		// Pixel units are used because textSize already holds a resolved pixel value from
		// readTheme.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setClickable(true);
		StateListDrawable bg = new StateListDrawable();
		// Order matters here. StateListDrawable uses the first state set that matches, and the
		// empty set matches everything, so the pressed state must be added first.
		bg.addState(new int[] { android.R.attr.state_pressed }, roundRect(itemPressedBg, topRadius, bottomRadius));
		bg.addState(new int[0], roundRect(bgColor, topRadius, bottomRadius));
		tv.setBackgroundDrawable(bg);
		return tv;
	}

	private Drawable roundRect(int color, float top, float bottom) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		// The radii are four x/y pairs, clockwise from the top-left corner, so top sets both upper
		// corners and bottom sets both lower corners.
		d.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
		return d;
	}

	/**
	 * Every cancel path ends here, so isCancel is already true when the framework dismisses the
	 * dialog.
	 */
	@Override
	public void cancel() {
		// 取消按钮、返回键、点外面都走这里
		isCancel = true;
		super.cancel();
	}

	/**
	 * Receives the zero-based position of the tapped row among the added items.
	 */
	public interface MenuItemClickListener {
		public void onItemClick(int itemPosition);
	}
}
