/*
 * Lets the user create a new schedule entry or edit one passed in, then starts a task that saves
 * it. onCreate loads the layout, wires the listeners in initViews and fills scheduleModel in
 * initData, and every later handler reads and writes that model. Times are kept in the model as
 * "yyyy-MM-dd HH:mm" and shown on screen as "yyyy年MM月dd日 HH:mm". Tapping a time field opens a
 * picker seeded from the text it shows. Tapping the right nav text validates the form, copies it
 * into the model and starts MOAScheduleAddOrUpdateTask, whose callback refresh closes the screen
 * with RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.mobileoa.action.MOAScheduleAction;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.MOAScheduleAddOrUpdateTask;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;
import java.util.Date;

public class MOAScheduleEditActivity extends MOABaseActivity implements
		BaseTask.BaseTaskCallBack, View.OnClickListener {
	/**
	 * Task id passed to the save task and matched in refresh to identify its result.
	 */
	private final int ScheduleAddTask_ID = 0;
	@InjectView(R.id.etSubject)
	EditText etSubject;
	@InjectView(R.id.etLocation)
	EditText etLocation;
	@InjectView(R.id.tvStartTime)
	TextView tvStartTime;
	@InjectView(R.id.tvEndTime)
	TextView tvEndTime;
	@InjectView(R.id.tvNoticeTime)
	TextView tvNoticeTime;
	@InjectView(R.id.etContent)
	EditText etContent;
	@InjectView(R.id.tvImportance_low)
	TextView tvImportance_low;
	@InjectView(R.id.tvImportance_middle)
	TextView tvImportance_middle;
	@InjectView(R.id.tvImportance_high)
	TextView tvImportance_high;
	@InjectView(R.id.tbNotice)
	ToggleButton tbNotice;
	@InjectView(R.id.ivLine1)
	ImageView ivLine1;
	@InjectView(R.id.tvNoticeText)
	TextView tvNoticeText;
	@InjectView(R.id.tvNoticeMobileText)
	TextView tvNoticeMobileText;
	@InjectView(R.id.ivLine2)
	ImageView ivLine2;
	@InjectView(R.id.etNoticeMobile)
	EditText etNoticeMobile;

	/**
	 * Model shared by all handlers. The toggle listener and the importance taps write into it
	 * directly, while the text fields are copied in only when a save passes validation.
	 */
	private MOAScheduleModel scheduleModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_schedule_edit_layout);
		initViews();
		initData();
	}

	private void initViews() {
		// Shows the right nav bar text as the save button; tapping it calls onNBRight.
		getNbBar().nbRightText.setText("保存");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		// The listener writes scheduleModel, so it relies on initData having assigned the model
		// before the user can toggle. Turning notice on shows the notice time, the mobile entry
		// and their divider lines; turning it off hides them with GONE so they take no space.
		tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					scheduleModel.IFNotice = "1";
					tvNoticeTime.setVisibility(View.VISIBLE);
					ivLine1.setVisibility(View.VISIBLE);
					tvNoticeText.setVisibility(View.VISIBLE);
					tvNoticeMobileText.setVisibility(View.VISIBLE);
					ivLine2.setVisibility(View.VISIBLE);
					etNoticeMobile.setVisibility(View.VISIBLE);
				} else {
					scheduleModel.IFNotice = "0";
					tvNoticeTime.setVisibility(View.GONE);
					ivLine1.setVisibility(View.GONE);
					tvNoticeText.setVisibility(View.GONE);
					tvNoticeMobileText.setVisibility(View.GONE);
					ivLine2.setVisibility(View.GONE);
					etNoticeMobile.setVisibility(View.GONE);
				}
			}
		});

		// All six taps go to this activity's onClick, which tells them apart by view id.
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		tvImportance_low.setOnClickListener(this);
		tvImportance_middle.setOnClickListener(this);
		tvImportance_high.setOnClickListener(this);
		tvNoticeTime.setOnClickListener(this);
	}

	private void initData() {
		// A model in the intent extra means edit mode; no model means a new schedule.
		scheduleModel = (MOAScheduleModel) getIntent().getSerializableExtra(
				"scheduleModel");

		/** 编辑日程 **/
		if (scheduleModel != null) {
			etSubject.setText(scheduleModel.Subject);
			etLocation.setText(scheduleModel.Location);
			// Turns the stored "yyyy-MM-dd HH:mm" form into the display form by replacing the
			// first two hyphens with 年 and 月 and the first space with 日 plus a space. This gives
			// exactly the "yyyy年MM月dd日 HH:mm" pattern that onClick parses back.
			tvStartTime
					.setText(scheduleModel.FromDateTime.replaceFirst("-", "年")
							.replaceFirst("-", "月").replaceFirst(" ", "日 "));
			tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年")
					.replaceFirst("-", "月").replaceFirst(" ", "日 "));
			etContent.setText(scheduleModel.ActivityDescription);

			if ("1".equals(scheduleModel.IFNotice)) {
				tbNotice.setToggleOn();
				tvNoticeTime.setVisibility(View.VISIBLE);
				ivLine1.setVisibility(View.VISIBLE);
				tvNoticeText.setVisibility(View.VISIBLE);
				tvNoticeMobileText.setVisibility(View.VISIBLE);
				ivLine2.setVisibility(View.VISIBLE);
				etNoticeMobile.setVisibility(View.VISIBLE);
			} else {
				// With notice off, empty notice fields get defaults: the send time equals the
				// start, and the mobile is looked up from the stored user guid. Switching notice
				// on later then shows usable values.
				if (TextUtils.isEmpty(scheduleModel.SendTime)) {
					scheduleModel.SendTime = scheduleModel.FromDateTime;
				}
				if (TextUtils.isEmpty(scheduleModel.TXMobile)) {
					scheduleModel.TXMobile = MOAScheduleAction
							.getMobileByUserGuid(FrmDBService
									.getConfigValue("MOA_KEY_UserGuid"));
				}
			}

			// In both modes the mobile number goes through formatMobile before it reaches the text
			// field.
			scheduleModel.TXMobile = MOAScheduleAction
					.formatMobile(scheduleModel.TXMobile);
			tvNoticeTime
					.setText(scheduleModel.SendTime.replaceFirst("-", "年")
							.replaceFirst("-", "月").replaceFirst(" ", "日 "));
			etNoticeMobile.setText(scheduleModel.TXMobile);

			// Colours the importance buttons from the loaded Importance code.
			updateImportanceBg();
			/** 新建日程 **/
		} else {
			// New schedule defaults: importance code "1" (the low button), notice off, and the
			// current user's mobile number.
			scheduleModel = new MOAScheduleModel();
			scheduleModel.Importance = "1";
			scheduleModel.IFNotice = "0";
			scheduleModel.TXMobile = MOAScheduleAction
					.getMobileByUserGuid(FrmDBService
							.getConfigValue("MOA_KEY_UserGuid"));
			scheduleModel.TXMobile = MOAScheduleAction
					.formatMobile(scheduleModel.TXMobile);

			String date = getIntent().getStringExtra("date");
			Calendar calendar = Calendar.getInstance();

			// The start time is the optional "date" extra parsed as "yyyy-MM-dd HH:mm", or the
			// current time when the extra is missing or empty. The notice time copies the start.
			if (TextUtils.isEmpty(date)) {
				calendar.setTime(new Date());
			} else {
				calendar.setTime(DateUtil.convertString2Date(date,
						"yyyy-MM-dd HH:mm"));
			}

			scheduleModel.FromDateTime = DateUtil.convertDate(
					calendar.getTime(), "yyyy-MM-dd HH:mm");
			scheduleModel.SendTime = scheduleModel.FromDateTime;

			// The end is the start plus one hour through Calendar, so a start at 23:30 ends at
			// 00:30 on the following day.
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			scheduleModel.ToDateTime = DateUtil.convertDate(
					calendar.getTime(), "yyyy-MM-dd HH:mm");

			tvStartTime
					.setText(scheduleModel.FromDateTime.replaceFirst("-", "年")
							.replaceFirst("-", "月").replaceFirst(" ", "日 "));
			tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年")
					.replaceFirst("-", "月").replaceFirst(" ", "日 "));
			tvNoticeTime
					.setText(scheduleModel.SendTime.replaceFirst("-", "年")
							.replaceFirst("-", "月").replaceFirst(" ", "日 "));
			etNoticeMobile.setText(scheduleModel.TXMobile);
		}
	}

	@Override
	public void onClick(View v) {
		// Each time field is parsed back from its display text with the display pattern and used
		// as the picker's starting value.
		switch (v.getId()) {
		case R.id.tvStartTime:
			Date startDate = DateUtil.convertString2Date(tvStartTime.getText()
					.toString(), "yyyy年MM月dd日 HH:mm");
			// The start picker gets both the start and notice views, so choosing a start also
			// moves the notice time to it. The end and notice pickers update only their own view.
			MOAScheduleAction.chooseDateAndTime(getContext(), new View[] {
					tvStartTime, tvNoticeTime }, startDate);
			break;
		case R.id.tvEndTime:
			Date endDate = DateUtil.convertString2Date(tvEndTime.getText()
					.toString(), "yyyy年MM月dd日 HH:mm");
			MOAScheduleAction.chooseDateAndTime(getContext(),
					new View[] { tvEndTime }, endDate);
			break;
		case R.id.tvNoticeTime:
			Date noticeDate = DateUtil.convertString2Date(
					tvNoticeTime.getText().toString(), "yyyy年MM月dd日 HH:mm");
			MOAScheduleAction.chooseDateAndTime(getContext(), new View[] { tvNoticeTime },
					noticeDate);
			break;
		case R.id.tvImportance_low:
			// Importance codes do not follow button order: low is "1", middle "0", high "2".
			// updateImportanceBg maps the same codes to green, blue and red.
			scheduleModel.Importance = "1";
			updateImportanceBg();
			break;
		case R.id.tvImportance_middle:
			scheduleModel.Importance = "0";
			updateImportanceBg();
			break;
		case R.id.tvImportance_high:
			scheduleModel.Importance = "2";
			updateImportanceBg();
			break;
		default:
			break;
		}
	}

	/**
	 * 右上角保存操作
	 */
	@Override
	public void onNBRight() {
		super.onNBRight();

		// All values are read from the views, not the model, because the time pickers write only
		// to the TextViews.
		String subject = etSubject.getText().toString().trim();
		String location = etLocation.getText().toString().trim();
		String content = etContent.getText().toString().trim();
		String mobile = MOAScheduleAction
				.formatMobile(etNoticeMobile.getText().toString());

		// formatDateTime with one argument turns display text back into the stored form. The
		// two-argument overload returns an int that the messages below treat as positive when the
		// first time is later than the second.
		String fromDateTime = MOAScheduleAction.formatDateTime(tvStartTime
				.getText().toString());
		String toDateTime = MOAScheduleAction.formatDateTime(tvEndTime
				.getText().toString());
		String sendTime = MOAScheduleAction.formatDateTime(tvNoticeTime
				.getText().toString());

		int startEndLag = MOAScheduleAction.formatDateTime(
				fromDateTime, toDateTime);
		int noticeStartLag = MOAScheduleAction.formatDateTime(sendTime,
				fromDateTime);

		// Checks run in order and only the first failure is shown: subject, location, start not
		// after end, a valid mobile when notice is on, then notice not after start. The notice
		// checks are skipped unless IFNotice is "1".
		if ("".equals(subject)) {
			EpointToast.showShort(getContext(), "请输入主题!");
		} else if ("".equals(location)) {
			EpointToast.showShort(getContext(), "请输入地点!");
		} else if (startEndLag > 0) {
			EpointToast.showShort(getContext(), "开始时间不能晚于结束时间!");
		} else if ("1".equals(scheduleModel.IFNotice)
				&& "".equals(mobile)) {
			// formatMobile gives an empty string for both empty and malformed input, so the raw
			// trimmed text decides which message is shown.
			if (TextUtils.isEmpty(etNoticeMobile.getText().toString()
					.trim())) {
				EpointToast.showShort(getContext(), "请输入号码!");
			} else {
				EpointToast.showShort(getContext(), "号码格式不正确!");
			}
		} else if ("1".equals(scheduleModel.IFNotice)
				&& !"".equals(mobile) && noticeStartLag > 0) {
			EpointToast.showShort(getContext(), "提醒时间不能晚于开始时间!");
		} else {

			// The model is written only after every check passes, so a rejected save leaves it
			// unchanged apart from toggle and importance changes.
			scheduleModel.FromDateTime = fromDateTime;
			scheduleModel.ToDateTime = toDateTime;
			scheduleModel.SendTime = sendTime;
			scheduleModel.Subject = subject;
			scheduleModel.Location = location;
			scheduleModel.ActivityDescription = content;
			scheduleModel.TXMobile = mobile;
			addOrUpdateScheduleTask();
		}
	}

	@Override
	public void refresh(int taskId, Object obj) {
		// Hides the spinner shown by addOrUpdateScheduleTask, then FrmTaskDealFlow handles the
		// JSON result. Its deal step, for the save task, returns RESULT_OK to the caller and
		// closes the screen.
		hideLoading();
		new FrmTaskDealFlow(MOAScheduleEditActivity.this,
				(JsonObject) obj,
				new FrmTaskDealFlow.BusinessOperation() {
					@Override
					public void deal() {
						switch (taskId) {
						case ScheduleAddTask_ID:
							setResult(RESULT_OK);
							finish();
							break;
						}
					}
				}, null, null, null).dealFlow();
	}

	/**
	 * 新增或修改日程
	 */
	private void addOrUpdateScheduleTask() {
		showLoading();
		MOAScheduleAddOrUpdateTask scheduleAddTask = new MOAScheduleAddOrUpdateTask(
				ScheduleAddTask_ID, this);
		// The task receives the same model instance this activity holds.
		scheduleAddTask.scheduleModel = scheduleModel;
		scheduleAddTask.start();
	}

	private void updateImportanceBg() {
		// An Importance value other than "0", "1" or "2" leaves all three backgrounds unchanged.
		if ("1".equals(scheduleModel.Importance)) {
			tvImportance_low
					.setBackgroundResource(R.drawable.moa_schedule_green);
			tvImportance_middle
					.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_high
					.setBackgroundResource(R.drawable.moa_schedule_grey);

		} else if ("0".equals(scheduleModel.Importance)) {
			tvImportance_low
					.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_middle
					.setBackgroundResource(R.drawable.moa_schedule_blue);
			tvImportance_high
					.setBackgroundResource(R.drawable.moa_schedule_grey);

		} else if ("2".equals(scheduleModel.Importance)) {
			tvImportance_low
					.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_middle
					.setBackgroundResource(R.drawable.moa_schedule_grey);
			tvImportance_high
					.setBackgroundResource(R.drawable.moa_schedule_red);
		}
	}
}
