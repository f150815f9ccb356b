/*
 * Wraps an inflated navigation bar layout and exposes its back button, title, right-hand icon and
 * text, and custom areas as public fields. Helper methods set the title, hide the bar, change its
 * background, and put one custom view in place of the title.
 */
package com.quaralia.frame.core.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 导航条：返回、标题、右侧按钮与自定义区域
 */
public class BaseNavigationBar {

	public View root;
	public ImageView nbBack;
	public TextView nbTitle;
	public ImageView nbRight;
	public TextView nbRightText;
	public LinearLayout navLeftCustom;
	public LinearLayout nbCustomLayout;

	/**
	 * root must contain every id looked up below. A missing id leaves that field null, and the
	 * helpers that use it will then throw.
	 */
	public BaseNavigationBar(View root) {
		this.root = root;
		nbBack = (ImageView) root.findViewById(R.id.nbBack);
		nbTitle = (TextView) root.findViewById(R.id.nbTitle);
		nbRight = (ImageView) root.findViewById(R.id.nbRight);
		nbRightText = (TextView) root.findViewById(R.id.nbRightText);
		navLeftCustom = (LinearLayout) root.findViewById(R.id.navLeftCustom);
		nbCustomLayout = (LinearLayout) root.findViewById(R.id.nbCustomLayout);
	}

	public void setNBTitle(String title) {
		nbTitle.setText(title);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}

	public void setNBBackground(int resId) {
		root.setBackgroundResource(resId);
	}

	/**
	 * 自定义视图替换标题位置
	 */
	public void addNBCustomView(View view) {
		// Removing the existing children first keeps at most one custom view in place, which is
		// what getNBCustomView reads back.
		nbCustomLayout.removeAllViews();
		nbCustomLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		nbCustomLayout.setVisibility(View.VISIBLE);
		// The title is hidden and not removed, so callers can show it again by setting it back to
		// VISIBLE.
		nbTitle.setVisibility(View.GONE);
	}

	public View getNBCustomView() {
		// Returns null when no custom view has been added.
		return nbCustomLayout.getChildCount() > 0 ? nbCustomLayout.getChildAt(0) : null;
	}
}
