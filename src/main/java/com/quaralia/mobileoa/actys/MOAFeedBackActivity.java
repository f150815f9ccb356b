/*
 * Collects a feedback text and posts it to either the mail or the web-info feedback service, then
 * lists the earlier feedback for the same guid. The target is fixed in onCreate from
 * fromClassName, or from showNotice when no class name is passed. Every later call branches on
 * isMail to pick the matching get or add task and model type. Task results arrive in refresh,
 * keyed by task id, and the success steps are passed to FrmTaskDealFlow as its deal callback.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.task.MOAEmailAddFeedBackTask;
import com.quaralia.mobileoa.task.MOAEmailGetFeedBackTask;
import com.quaralia.mobileoa.task.MOAWebInfoAddFeedBackTask;
import com.quaralia.mobileoa.task.MOAWebInfoGetFeedBackTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈：写一条反馈并按来源页面提交（邮件Mail_AddFeedBack_V6，网上信息WebInfo_AddFeedBack_V6），
 * 下方列出已有的反馈。参数guid（邮件或信息的Guid）、showNotice（邮件可选通知其他人）、
 * fromClassName（来源页面类名），提交成功以RESULT_OK返回
 */
public class MOAFeedBackActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {

	private static final int AddFeedBackTask_ID = 1, GetFeedBackTask_ID = 2;

	EditText etContent;
	CheckBox cbNotice;
	TextView tvListTitle;
	ListView listView;
	String guid = "";
	boolean showNotice = false;
	/** 是否邮件反馈，否则为网上信息反馈 */
	boolean isMail = false;
	/** 已有反馈：反馈人、时间、内容 */
	List<String[]> feedBackList = new ArrayList<String[]>();
	FeedBackAdapter adapter;
	/**
	 * Set while an add task is in flight, so repeated taps on the send text do not submit twice;
	 * refresh clears it.
	 */
	boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_feedback);
		getNbBar().setNBTitle("反馈");
		getNbBar().nbRightText.setText("发送");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		etContent = (EditText) findViewById(R.id.moa_feedback_et);
		cbNotice = (CheckBox) findViewById(R.id.moa_feedback_notice);
		tvListTitle = (TextView) findViewById(R.id.moa_feedback_list_title);
		listView = (ListView) findViewById(R.id.moa_feedback_lv);

		guid = getIntent().getStringExtra("guid");
		// A missing guid becomes empty, which getFeedBackList treats as nothing to load.
		if (guid == null) {
			guid = "";
		}
		showNotice = getIntent().getBooleanExtra("showNotice", false);
		String fromClassName = getIntent().getStringExtra("fromClassName");
		if (TextUtils.isEmpty(fromClassName)) {
			// With no source class, a caller that allows notices is treated as mail, and any other
			// caller as web info.
			isMail = showNotice;
		} else {
			// The mail detail page means mail and the web-info detail page means web info; any
			// other class counts as mail only if its name contains "Mail", which is a
			// case-sensitive match.
			isMail = MOAMailDetailActivity.class.getName().equals(fromClassName)
					|| (!MOAWebInfoDetailActivity.class.getName().equals(fromClassName) && fromClassName
							.contains("Mail"));
		}
		cbNotice.setVisibility(showNotice ? View.VISIBLE : View.GONE);

		adapter = new FeedBackAdapter();
		listView.setAdapter(adapter);
		getFeedBackList();
	}

	/**
	 * 读取已有的反馈
	 */
	void getFeedBackList() {
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		if (isMail) {
			MOAEmailGetFeedBackTask task = new MOAEmailGetFeedBackTask(GetFeedBackTask_ID, this);
			task.mailGuid = guid;
			task.start();
		} else {
			MOAWebInfoGetFeedBackTask task = new MOAWebInfoGetFeedBackTask(GetFeedBackTask_ID, this);
			task.infoGuid = guid;
			task.start();
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		String content = etContent.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input is rejected like empty input.
		if (content.length() == 0) {
			EpointToast.showShort(getContext(), "请输入反馈内容");
			return;
		}
		if (isSending) {
			return;
		}
		isSending = true;
		showProgress();
		if (isMail) {
			MOAEmailAddFeedBackTask task = new MOAEmailAddFeedBackTask(AddFeedBackTask_ID, this);
			task.mailGuid = guid;
			// The flag is sent as "1" only when the checkbox was offered and is ticked; otherwise
			// it is "0".
			task.notcieOtherUser = showNotice && cbNotice.isChecked() ? "1" : "0";
			task.feedBackContent = content;
			task.start();
		} else {
			MOAWebInfoAddFeedBackTask task = new MOAWebInfoAddFeedBackTask(AddFeedBackTask_ID, this);
			task.infoGuid = guid;
			task.feedBackContent = content;
			task.start();
		}
	}

	@Override
	public void refresh(int taskId, final Object obj) {
		if (taskId == AddFeedBackTask_ID) {
			// The flag is reset and the dialog dismissed before the result is handled, so a failed
			// send leaves the form usable for another try.
			isSending = false;
			hideProgress();
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					EpointToast.showShort(getContext(), "反馈成功");
					setResult(RESULT_OK);
					finish();
				}
			}, null, null, null).dealFlow();
		} else if (taskId == GetFeedBackTask_ID) {
			// A result that is not a JsonObject is ignored, and the list stays as it was.
			if (!(obj instanceof JsonObject)) {
				return;
			}
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					// The clear happens inside deal, so the previous list stays whenever the flow
					// does not call deal.
					feedBackList.clear();
					if (isMail) {
						for (MOAEmailFeedBackModel m : MOAEmailAction.getEmailFeedBackList(obj)) {
							// Each row is stored as {name, time, content}, so the adapter treats
							// both sources the same way.
							feedBackList.add(new String[] { m.DISPNAME, m.BackTime, m.Content });
						}
					} else {
						for (MOAWebInfoFeedBackModel m : MOAWebInfoAction.getFeedBackList(obj)) {
							feedBackList.add(new String[] { m.DispName, m.BackTime, m.FeedBackContent });
						}
					}
					adapter.notifyDataSetChanged();
					tvListTitle.setText("已有反馈（" + feedBackList.size() + "）");
					// The header is hidden when no feedback exists.
					tvListTitle.setVisibility(feedBackList.size() > 0 ? View.VISIBLE : View.GONE);
				}
			}, null, null, null).dealFlow();
		}
	}

	class FeedBackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feedBackList.size();
		}

		@Override
		public Object getItem(int position) {
			return feedBackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because feedback rows carry none.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_feedback_adapter, parent, false);
			}
			// Null fields show as empty text. Newlines in the content become <br> before
			// Html.fromHtml, which would otherwise collapse them like any other whitespace.
			String[] item = feedBackList.get(position);
			((TextView) convertView.findViewById(R.id.moa_feedback_name)).setText(item[0] == null ? "" : item[0]);
			((TextView) convertView.findViewById(R.id.moa_feedback_time)).setText(item[1] == null ? "" : item[1]);
			// 内容可能带HTML标记（邮件反馈为<p>段落）
			String content = item[2] == null ? "" : item[2].replace("\n", "<br>");
			((TextView) convertView.findViewById(R.id.moa_feedback_content)).setText(Html.fromHtml(content));
			return convertView;
		}
	}
}
