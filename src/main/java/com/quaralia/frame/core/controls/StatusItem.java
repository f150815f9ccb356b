/*
 * Wraps a status layout holding an icon and a text. show() fills both and reveals the layout;
 * hide() removes it from layout.
 */
package com.quaralia.frame.core.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 状态页（空数据、网络异常等）：图标与文字
 */
public class StatusItem {

	private final View root;
	private final ImageView ivStatus;
	private final TextView tvStatus;

	/**
	 * root must contain ivStatus and tvStatus. Otherwise the getters return null and show()
	 * throws.
	 */
	public StatusItem(View root) {
		this.root = root;
		ivStatus = (ImageView) root.findViewById(R.id.ivStatus);
		tvStatus = (TextView) root.findViewById(R.id.tvStatus);
	}

	public ImageView getIvStatus() {
		return ivStatus;
	}

	public TextView getTvStatus() {
		return tvStatus;
	}

	/**
	 * Content is set before the view becomes visible, so stale content is never shown.
	 */
	public void show(int iconRes, String text) {
		ivStatus.setImageResource(iconRes);
		tvStatus.setText(text);
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}
}
