/*
 * Lets the user choose a pen width and a color and previews them as a bar whose height in dp
 * equals the width and whose color is the chosen RGB made opaque. Saved values are read from
 * FrmDBService at creation, and a width outside the seek bar's range falls back to the default.
 * The swatches are built before the first refreshPreview so the current color can be marked.
 * Pressing the right navigation text saves both values and returns them to the caller.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 点聚手写笔设置：选粗细（1-10）与颜色，点"确定"以RESULT_OK返回int参数width、color。
 * color为不带透明度的RGB值（黑色为0），上次的选择保存在配置中
 */
public class MOADJSettingActivity extends MOABaseActivity {

	private static final String PenWidthKey = "MOAConfigKeys_DJPenWidth";
	private static final String PenColorKey = "MOAConfigKeys_DJPenColor";
	private static final int DefaultWidth = 3;
	private static final int DefaultColor = 0;
	/**
	 * Seek bar progress 0 maps to this width, so width = progress + MinWidth; for example,
	 * progress 4 gives width 5.
	 */
	private static final int MinWidth = 1;

	/** 可选颜色（RGB） */
	static final int[] Colors = { 0x000000, 0xFF0000, 0x0000FF, 0x008000, 0x800080 };
	static final String[] ColorNames = { "黑", "红", "蓝", "绿", "紫" };

	SeekBar seekWidth;
	TextView tvWidth;
	View preview;
	LinearLayout colorLayout;
	int penWidth = DefaultWidth;
	int penColor = DefaultColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_djsetting);
		getNbBar().setNBTitle("画笔设置");
		getNbBar().nbRightText.setText("确定");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		seekWidth = (SeekBar) findViewById(R.id.moa_djsetting_width_seek);
		tvWidth = (TextView) findViewById(R.id.moa_djsetting_width_text);
		preview = findViewById(R.id.moa_djsetting_preview);
		colorLayout = (LinearLayout) findViewById(R.id.moa_djsetting_colors);

		penWidth = readInt(PenWidthKey, DefaultWidth);
		// The accepted range is MinWidth to MinWidth plus the seek bar's max; with a max of 9 that
		// is 1 to 10, and a saved 0 or 15 resets to the default of 3.
		if (penWidth < MinWidth || penWidth > MinWidth + seekWidth.getMax()) {
			penWidth = DefaultWidth;
		}
		// The color is not range-checked: a saved value that is not in Colors still drives the
		// preview, but no swatch gets marked.
		penColor = readInt(PenColorKey, DefaultColor);

		initColors();
		seekWidth.setProgress(penWidth - MinWidth);
		seekWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				penWidth = progress + MinWidth;
				refreshPreview();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		refreshPreview();
	}

	private int readInt(String key, int def) {
		try {
			// A missing or non-numeric config value makes parseInt throw NumberFormatException,
			// which yields the default.
			return Integer.parseInt(FrmDBService.getConfigValue(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void initColors() {
		int size = DensityUtil.dip2px(getContext(), 40);
		int margin = DensityUtil.dip2px(getContext(), 6);
		for (int i = 0; i < Colors.length; i++) {
			TextView swatch = new TextView(getContext());
			swatch.setGravity(android.view.Gravity.CENTER);
			swatch.setText(ColorNames[i]);
			swatch.setTextColor(0xFFFFFFFF);
			// Colors carry no alpha, so OR-ing in 0xFF000000 makes them opaque; black 0x000000
			// becomes 0xFF000000 rather than transparent.
			swatch.setBackgroundColor(0xFF000000 | Colors[i]);
			// The tag holds the raw RGB value that the click handler copies into penColor and that
			// refreshPreview compares against it.
			swatch.setTag(Colors[i]);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					penColor = (Integer) v.getTag();
					refreshPreview();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = margin;
			colorLayout.addView(swatch, lp);
		}
	}

	void refreshPreview() {
		tvWidth.setText(String.valueOf(penWidth));
		ViewGroup.LayoutParams lp = preview.getLayoutParams();
		// The bar height tracks the width in dp, so width 3 gives a bar 3dp high.
		lp.height = DensityUtil.dip2px(getContext(), penWidth);
		preview.setLayoutParams(lp);
		preview.setBackgroundColor(0xFF000000 | penColor);
		// 选中的颜色文字前加勾
		for (int i = 0; i < colorLayout.getChildCount(); i++) {
			TextView swatch = (TextView) colorLayout.getChildAt(i);
			boolean selected = ((Integer) swatch.getTag()) == penColor;
			swatch.setText(selected ? "✓" + ColorNames[i] : ColorNames[i]);
			swatch.setSelected(selected);
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Both values are saved as decimal strings, so readInt can parse them the next time the
		// page opens.
		FrmDBService.setConfigValue(PenWidthKey, String.valueOf(penWidth));
		FrmDBService.setConfigValue(PenColorKey, String.valueOf(penColor));
		Intent data = new Intent();
		data.putExtra("width", penWidth);
		data.putExtra("color", penColor);
		setResult(RESULT_OK, data);
		finish();
	}
}
