/*
 * A button-only modal dialog. Its content setters store values and call bindViews, which copies
 * them into the views only once onCreate has inflated the layout. Values set before show()
 * therefore appear when it opens, and later changes update it live. Which buttons show depends
 * only on whether their texts were set.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 框架的提示对话框：标题、可滚动的正文、"取消"和"确定"两个按钮(只显示设置过的按钮，都没设时给一个只关闭的"确定")。
 * 点按钮先关闭对话框，再执行该按钮的回调。只能通过按钮关闭，返回键和点外面都不关。
 */
public class EpointDialog extends Dialog implements View.OnClickListener {
	private CharSequence title;
	private CharSequence message;
	private String confirmText;
	private String cancelText;
	private ButtonClickListener confirmListener;
	private ButtonClickListener cancelListener;

	private TextView tvTitle;
	private TextView tvMessage;
	private Button btnConfirm;
	private Button btnCancel;
	private View buttonDivider;

	/**
	 * The no-title feature must be requested before onCreate sets the content view. Disabling
	 * cancel and outside touches leaves the buttons as the only way out.
	 */
	public EpointDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_epoint_dialog);
		// A transparent window background lets the layout's own background and shape show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The width is 85% of the screen, for example 918px on a 1080px-wide screen. The height
		// follows the content.
		getWindow().setLayout((int) (dm.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);

		tvTitle = (TextView) findViewById(R.id.frm_dialog_title);
		tvMessage = (TextView) findViewById(R.id.frm_dialog_message);
		btnConfirm = (Button) findViewById(R.id.frm_dialog_confirm);
		btnCancel = (Button) findViewById(R.id.frm_dialog_cancel);
		buttonDivider = findViewById(R.id.frm_dialog_btn_divider);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Fills in everything set before show().
		bindViews();
	}

	/**
	 * Overridden to show the title in the layout's own title view rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		bindViews();
	}

	public void setMessage(String message) {
		this.message = message;
		bindViews();
	}

	public void setConfirmButton(String text, ButtonClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		bindViews();
	}

	public void setCancelButton(String text, ButtonClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
		bindViews();
	}

	private void bindViews() {
		if (tvTitle == null) {
			// 还没建视图，show() 时 onCreate 再填
			return;
		}
		tvTitle.setText(title);
		// An empty or null title or message hides its view entirely.
		tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		tvMessage.setText(message);
		tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

		// Cases: neither button set gives only a confirm button labelled "确定". Only cancel set
		// gives only cancel. Both set gives both buttons and the divider.
		boolean hasCancel = cancelText != null;
		// 一个按钮都没设时保留"确定"，否则对话框关不掉
		boolean hasConfirm = confirmText != null || !hasCancel;
		// A null confirm text falls back to the default label.
		btnConfirm.setText(confirmText != null ? confirmText : "确定");
		btnConfirm.setVisibility(hasConfirm ? View.VISIBLE : View.GONE);
		btnCancel.setText(cancelText);
		btnCancel.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(hasConfirm && hasCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so a listener that opens another
		// dialog does so after this one is gone.
		dismiss();
		if (v == btnConfirm) {
			if (confirmListener != null) {
				confirmListener.onClick(btnConfirm);
			}
		} else if (v == btnCancel) {
			if (cancelListener != null) {
				cancelListener.onClick(btnCancel);
			}
		}
	}

	public interface ButtonClickListener {
		public void onClick(Button button);
	}
}
