// Stand-in for com.circleprogressbar.CircleProgressbar (the local circle progress bar module):
// a ring that fills clockwise with the given percent and shows "N%" in the middle.
package com.circleprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressbar extends View {
	private int percent;
	private int finishedBorderColor = Color.WHITE;
	private int normalBorderColor = Color.LTGRAY;
	private boolean textVisible = true;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float borderWidth;

	public CircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		borderWidth = 4 * density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(borderWidth);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** percent is clamped to 0..100 */
	public void setPercent(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void setFinishedBorderColor(int color) {
		this.finishedBorderColor = color;
		invalidate();
	}

	public void setNormalBorderColor(int color) {
		this.normalBorderColor = color;
		invalidate();
	}

	public void setTextVisibility(boolean visible) {
		this.textVisible = visible;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (64 * getResources().getDisplayMetrics().density);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = size / 2f - borderWidth / 2f;
		if (r <= 0) {
			return;
		}
		oval.set(cx - r, cy - r, cx + r, cy + r);
		ringPaint.setColor(normalBorderColor);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(finishedBorderColor);
		canvas.drawArc(oval, -90, 360f * percent / 100f, false, ringPaint);
		if (textVisible) {
			textPaint.setColor(finishedBorderColor);
			textPaint.setTextSize(r * 0.6f);
			float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(percent + "%", cx, baseline, textPaint);
		}
	}
}
