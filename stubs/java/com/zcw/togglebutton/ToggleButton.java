// Stand-in for com.zcw.togglebutton.ToggleButton (zcw's iOS-style switch): a rounded switch
// that flips on tap and reports the new state through OnToggleChanged.onToggle(boolean).
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
	private boolean toggleOn;
	private OnToggleChanged listener;

	/**
	 * These colours are fixed in this stub, and the constructor reads none of the XML attributes
	 * for colours or border width that the library's own ToggleButton takes from its layout
	 * attributes.
	 */
	private int onColor = Color.parseColor("#4EBB7F");
	private int offBorderColor = Color.parseColor("#DADBDA");
	private int offColor = Color.WHITE;
	private int spotColor = Color.WHITE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	/** Turns the switch on without reporting it (used to show a stored state). */
	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	/** A user tap: flip the state and report it. */
	private void toggle() {
		// In this stub the switch changes state and repaints at once, whereas the library's
		// ToggleButton animates the spot sliding across.
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2f;
		float border = Math.max(1f, h / 15f);
		rect.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(toggleOn ? onColor : offBorderColor);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (!toggleOn) {
			rect.set(left + border, top + border, left + w - border, top + h - border);
			paint.setColor(offColor);
			canvas.drawRoundRect(rect, radius - border, radius - border, paint);
		}
		float spotR = radius - border;
		float cx = toggleOn ? left + w - radius : left + radius;
		paint.setColor(spotColor);
		canvas.drawCircle(cx, top + radius, spotR, paint);
		if (!toggleOn) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border / 2f);
			paint.setColor(offBorderColor);
			canvas.drawCircle(cx, top + radius, spotR, paint);
		}
	}
}
