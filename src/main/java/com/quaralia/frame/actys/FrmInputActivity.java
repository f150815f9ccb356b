/*
 * Collects feedback text and an optional contact, then sends them in a background task when the
 * right-hand navigation-bar button is pressed. The result comes back through refresh, which clears
 * the in-flight flag, hides the progress indicator and routes the response through
 * FrmTaskDealFlow. Only the success branch is custom, so network, server and business failures get
 * that class's default toasts. On success the screen thanks the user and closes.
 */
package com.quaralia.frame.actys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAConfigKeys;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 意见反馈：输入意见和联系方式（选填）后提交到服务端（Setting_AddFeedBack_V6）
 */
public class FrmInputActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {

	private static final String FeedBackMethod = "Setting_AddFeedBack_V6";
	/**
	 * Used only in the counter text shown under the input.
	 */
	private static final int MaxLength = 500;
	/**
	 * The id that refresh checks to recognise this request's result.
	 */
	private static final int SubmitTask_ID = 1;

	EditText etInput;
	EditText etContact;
	TextView tvCount;
	/**
	 * Blocks a second submit while a request is outstanding. Only refresh resets it.
	 */
	boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_input);
		String title = getIntent().getStringExtra("viewtitle");
		getNbBar().setNBTitle(TextUtils.isEmpty(title) ? "意见反馈" : title);
		getNbBar().nbRightText.setText("提交");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		etInput = (EditText) findViewById(R.id.frm_input_et);
		tvCount = (TextView) findViewById(R.id.frm_input_count);
		etContact = (EditText) findViewById(R.id.frm_input_contact);
		// 联系方式默认用登录时保存的手机号
		etContact.setText(FrmDBService.getConfigValue(MOAConfigKeys.ContactMobile));
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows characters typed against the limit; for example, 12 characters displays
				// 12/500.
				tvCount.setText(s.length() + "/" + MaxLength);
			}
		});
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Both fields are trimmed, so whitespace-only content counts as empty and is rejected
		// before any request is made.
		final String content = etInput.getText().toString().trim();
		final String contact = etContact.getText().toString().trim();
		if (content.length() == 0) {
			EpointToast.showShort(getContext(), "请输入反馈内容");
			return;
		}
		// Checked after validation, so a repeat tap while a request is running is ignored
		// silently.
		if (isSubmitting) {
			return;
		}
		isSubmitting = true;
		showProgress();
		// The request is built and sent inside execute, so it runs in the task rather than in this
		// click handler.
		new BaseTask(SubmitTask_ID, this) {
			@Override
			public Object execute() {
				JsonObject paras = new JsonObject();
				paras.addProperty("UserGuid", MOABaseInfo.getUserGuid());
				paras.addProperty("FeedBackContent", content);
				paras.addProperty("Contact", contact);
				return MOACommonAction.request(paras, FeedBackMethod);
			}
		}.start();
	}

	@Override
	public void refresh(int taskId, Object obj) {
		if (taskId == SubmitTask_ID) {
			isSubmitting = false;
			hideProgress();
			// The cast expects a JsonObject or null. A null result leads to the flow's
			// network-error toast.
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					EpointToast.showShort(getContext(), "提交成功，感谢您的反馈");
					finish();
				}
			}, null, null, null).dealFlow();
		}
	}
}
