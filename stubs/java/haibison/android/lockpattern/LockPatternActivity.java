/*
 * Stand-in for haibison android-lockpattern's haibison.android.lockpattern.LockPatternActivity (the
 * library is not served here). A small working lock-pattern screen written from its callers
 * (MOASecuritySettingActivity, SMPLockPatternTestsFragment): create a pattern, or compare one.
 */
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.quaralia.frame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3x3 的点阵，按顺序连起来的点即图案。点按行编号 1～9（左上为1），
 * 图案为这些编号字符依次组成的 char[]。
 * <ul>
 * <li>创建（newIntentToCreatePattern）：画两次相同的图案（至少4个点），RESULT_OK，
 * extra EXTRA_PATTERN 为图案。</li>
 * <li>验证（newIntentToComparePattern）：画出的图案与给定的相同则 RESULT_OK；连续错 5 次，
 * 或没有给定图案时，结果为 2（验证失败）。</li>
 * <li>取消或返回键：RESULT_CANCELED。</li>
 * </ul>
 * 图案可以一笔划过各点（抬手即提交），也可以逐个点按各点再按“确定”。
 */
public class LockPatternActivity extends Activity {
	public static final String EXTRA_PATTERN = "haibison.android.lockpattern.LockPatternActivity.PATTERN";

	private static final String ACTION_CREATE_PATTERN = "haibison.android.lockpattern.action.CREATE_PATTERN";
	private static final String ACTION_COMPARE_PATTERN = "haibison.android.lockpattern.action.COMPARE_PATTERN";
	/**
	 * 验证失败的结果码
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
	private static final int MIN_CELLS = 4;
	private static final int MAX_RETRIES = 5;

	private TextView tvMsg;
	private PatternGrid grid;
	private boolean createMode;
	private String expected;
	private String firstPattern;
	private int retries = 0;

	public static Intent newIntentToCreatePattern(Activity activity) {
		Intent intent = new Intent(activity, LockPatternActivity.class);
		intent.setAction(ACTION_CREATE_PATTERN);
		return intent;
	}

	public static Intent newIntentToComparePattern(Context context, char[] pattern) {
		Intent intent = new Intent(context, LockPatternActivity.class);
		intent.setAction(ACTION_COMPARE_PATTERN);
		intent.putExtra(EXTRA_PATTERN, pattern);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockpattern_main);
		tvMsg = (TextView) findViewById(R.id.lockpattern_msg);
		grid = (PatternGrid) findViewById(R.id.lockpattern_grid);
		grid.setOnPatternListener(new PatternGrid.OnPatternListener() {
			@Override
			public void onPatternEntered(String pattern) {
				onPattern(pattern);
			}
		});
		findViewById(R.id.lockpattern_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.lockpattern_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grid.submit();
			}
		});

		createMode = !ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
		TextView tvTitle = (TextView) findViewById(R.id.lockpattern_title);
		if (createMode) {
			tvTitle.setText("设置手势密码");
			showMessage("请绘制解锁图案，至少连接" + MIN_CELLS + "个点", false);
		} else {
			tvTitle.setText("验证手势密码");
			char[] pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
			expected = pattern == null ? null : new String(pattern);
			if (expected == null || expected.length() == 0) {
				// 没有可比较的图案，验证不能通过
				setResult(RESULT_FAILED);
				finish();
				return;
			}
			showMessage("请绘制解锁图案", false);
		}
	}

	private void showMessage(String msg, boolean error) {
		tvMsg.setText(msg);
		tvMsg.setTextColor(getResources().getColor(error ? R.color.lockpattern_error_text : R.color.lockpattern_text));
	}

	/**
	 * 点阵提交了一个图案
	 */
	private void onPattern(String pattern) {
		if (createMode) {
			if (pattern.length() < MIN_CELLS) {
				grid.showError();
				showMessage("至少连接" + MIN_CELLS + "个点，请重新绘制", true);
			} else if (firstPattern == null) {
				// In this stub the first matching drawing is kept and the screen asks for the
				// second one straight away, whereas the library's screen waits for a Continue
				// button before the second drawing and then for a Confirm button.
				firstPattern = pattern;
				grid.clearPattern();
				showMessage("请再次绘制解锁图案", false);
			} else if (firstPattern.equals(pattern)) {
				Intent data = new Intent();
				// In this stub the result carries the plain cell digits, for example "1235". With
				// no encrypter set, the library returns the SHA-1 value of the pattern instead.
				data.putExtra(EXTRA_PATTERN, pattern.toCharArray());
				setResult(RESULT_OK, data);
				finish();
			} else {
				firstPattern = null;
				grid.showError();
				showMessage("与第一次绘制的不一致，请重新绘制", true);
			}
		} else {
			// In this stub the given pattern is compared as plain digit text. With no encrypter
			// set, the library expects the SHA-1 value of the pattern in EXTRA_PATTERN.
			if (pattern.equals(expected)) {
				setResult(RESULT_OK);
				finish();
			} else {
				retries++;
				if (retries >= MAX_RETRIES) {
					setResult(RESULT_FAILED);
					finish();
				} else {
					grid.showError();
					showMessage("图案错误，还可以再试" + (MAX_RETRIES - retries) + "次", true);
				}
			}
		}
	}

	/**
	 * 3x3 点阵：触摸经 addCell/submit 输入图案。
	 */
	public static class PatternGrid extends View {
		interface OnPatternListener {
			void onPatternEntered(String pattern);
		}

		private final List<Integer> cells = new ArrayList<Integer>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private OnPatternListener listener;
		/**
		 * 显示的是已提交的图案（错误或等待下一步），下次触摸时清掉
		 */
		private boolean showingResult = false;
		private boolean error = false;
		private boolean dragging = false;
		private float downX, downY, fingerX, fingerY;
		private final int touchSlop;

		public PatternGrid(Context context, AttributeSet attrs) {
			super(context, attrs);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		void setOnPatternListener(OnPatternListener listener) {
			this.listener = listener;
		}

		/**
		 * 加入第 index 个点（0～8），已连过的点不重复加入
		 */
		void addCell(int index) {
			if (showingResult) {
				clearPattern();
			}
			if (index >= 0 && index < 9 && !cells.contains(index)) {
				cells.add(index);
				invalidate();
			}
		}

		/**
		 * 提交当前连起来的点
		 */
		void submit() {
			if (cells.isEmpty() || showingResult) {
				return;
			}
			StringBuilder pattern = new StringBuilder();
			for (int index : cells) {
				pattern.append((char) ('1' + index));
			}
			showingResult = true;
			dragging = false;
			invalidate();
			if (listener != null) {
				listener.onPatternEntered(pattern.toString());
			}
		}

		void clearPattern() {
			cells.clear();
			showingResult = false;
			error = false;
			invalidate();
		}

		void showError() {
			error = true;
			showingResult = true;
			invalidate();
		}

		private float cellSize() {
			return Math.min(getWidth(), getHeight()) / 3f;
		}

		private float centerX(int index) {
			return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
		}

		private float centerY(int index) {
			return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
		}

		/**
		 * 坐标落在哪个点上，不在任何点上为 -1
		 */
		private int hitCell(float x, float y) {
			float radius = cellSize() * 0.35f;
			for (int i = 0; i < 9; i++) {
				float dx = x - centerX(i);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (showingResult) {
					clearPattern();
				}
				downX = x;
				downY = y;
				dragging = false;
				fingerX = x;
				fingerY = y;
				addCell(hitCell(x, y));
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
					dragging = true;
				}
				fingerX = x;
				fingerY = y;
				addCell(hitCell(x, y));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// 一笔划完，抬手即提交；点按则等待继续点或按“确定”
					submit();
				}
				dragging = false;
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float size = cellSize();
			if (size <= 0) {
				return;
			}
			int activeColor = error ? Color.rgb(0xFF, 0x6B, 0x6B) : Color.rgb(0x4C, 0xAF, 0x50);
			paint.setStrokeWidth(size * 0.06f);
			paint.setColor(activeColor);
			paint.setStyle(Paint.Style.STROKE);
			for (int i = 1; i < cells.size(); i++) {
				canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)), centerX(cells.get(i)),
						centerY(cells.get(i)), paint);
			}
			if (dragging && !cells.isEmpty()) {
				int last = cells.get(cells.size() - 1);
				canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
			}
			for (int i = 0; i < 9; i++) {
				boolean selected = cells.contains(i);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(size * 0.03f);
				paint.setColor(selected ? activeColor : Color.WHITE);
				canvas.drawCircle(centerX(i), centerY(i), size * 0.25f, paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), size * (selected ? 0.1f : 0.05f), paint);
			}
		}
	}
}
