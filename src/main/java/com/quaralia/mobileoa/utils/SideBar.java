/*
 * onDraw splits the padded height into 27 equal cells and draws one letter per cell, highlighting
 * the index held in choose. dispatchTouchEvent maps the touch's y to a cell with the same split.
 * It reports a newly entered cell once to the listener and the popup TextView, and stores it in
 * choose for onDraw; UP or CANCEL clears choose and hides the popup. Touches never reach
 * onTouchEvent, since dispatchTouchEvent handles them without calling super.
 */
package com.quaralia.mobileoa.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条（A-Z、#）。手指按下或滑动到某个字母时回调监听，
 * 并在设置的TextView上放大显示该字母，抬起后隐藏。
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int TEXT_COLOR = Color.rgb(0x55, 0x55, 0x55);
	private static final int CHOSEN_COLOR = Color.rgb(0x33, 0x99, 0xFF);
	private static final int TOUCH_BG_COLOR = Color.argb(0x40, 0, 0, 0);

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * 当前按住的字母下标，-1表示没有
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * 触摸时用来放大显示当前字母的TextView
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		// Example: 540 px of padded height gives 20 px per letter.
		float singleHeight = (float) height / LETTERS.length;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 文字基线：让字母在每一格中垂直居中
		float baselineOffset = singleHeight / 2 - (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float y = getPaddingTop() + singleHeight * i + baselineOffset;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Kept from before this event so callbacks fire only when the finger enters a different
		// cell.
		final int oldChoose = choose;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// 按触点的纵坐标算出对应的字母
		int c = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);

		// Example for c: top padding 10, height 540 and y 110 give 100 / 540 * 27 = 5, the letter
		// F; values outside 0 to 26 are ignored below.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// With choose back at -1, the next touch reports even the same letter again.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(TOUCH_BG_COLOR);
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true keeps the gesture with this bar, so MOVE and UP keep arriving here.
		return true;
	}
}
