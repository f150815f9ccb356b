/*
 * Navigation-bar icon that drops to half opacity while pressed and returns to full opacity on
 * release.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 导航栏上的图标按钮，按下时变暗以示点中
 */
public class NbImageView extends ImageView {
	private static final float PRESSED_ALPHA = 0.5f;

	public NbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Being clickable lets the view enter the pressed state even before a click listener is
		// set.
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every drawable state change, so the alpha tracks press and release.
		setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
	}
}
