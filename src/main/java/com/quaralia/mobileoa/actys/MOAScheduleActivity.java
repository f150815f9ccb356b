/*
 * Shows a month calendar grid above a list of the selected day's schedules, with add, edit,
 * swipe-delete and back-to-today actions. The string selectedDate drives everything: initCalData
 * builds the grid cells for its month, adds lunar labels, then posts a delayed fetch over the
 * grid's full date range. refresh receives each task's result, stores the range's schedules in
 * monthScheduleData, marks grid cells that have schedules and refilters the day list. The title
 * TextView's tag carries a newly chosen date, and each change of its text runs textWatcher, which
 * moves the highlight within the month or rebuilds the grid for another month.
 */
package com.quaralia.mobileoa.actys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.NbImageView;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.action.MOAScheduleAction;
import com.quaralia.mobileoa.adapter.MOAScheduleCalendarAdapter;
import com.quaralia.mobileoa.adapter.MOAScheduleListAdapter;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.MOAScheduleDeleteTask;
import com.quaralia.mobileoa.task.MOAScheduleGetListTask;
import com.quaralia.mobileoa.utils.ChineseCalendar;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MOAScheduleActivity extends MOABaseActivity implements
		View.OnClickListener, BaseTask.BaseTaskCallBack {

	NbImageView ivAdd, ivBacktoday;
	TextView tvCurrentDate;

	@InjectView(R.id.gvCalendar)
	GridView gvCalendar;
	@InjectView(R.id.lv)
	SwipeMenuListView lv;
	/**
	 * Day in yyyy-MM-dd form; its month decides the grid and its day decides the list contents.
	 */
	private String selectedDate;
	private List<MOAScheduleCalendarModel> calData = new ArrayList<MOAScheduleCalendarModel>();
	/**
	 * monthScheduleData holds every schedule fetched for the visible grid range; dayScheduleData
	 * is the subset for selectedDate and is the list adapter's own backing list.
	 */
	private List<MOAScheduleModel> monthScheduleData = new ArrayList<MOAScheduleModel>(),
			dayScheduleData = new ArrayList<MOAScheduleModel>();
	private MOAScheduleCalendarAdapter calAdapter;
	private MOAScheduleListAdapter lvAdapter;
	/**
	 * Task ids let refresh tell callbacks apart; Edit_RequestCode tags launches of the edit
	 * screen.
	 */
	private final int ScheduleGetListTask_ID = 0, ScheduleDeleteTask_ID = 1,
			Edit_RequestCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_schedule_layout);
		// initViews must run first because initData uses tvCurrentDate, which initViews looks up
		// in the custom nav bar view.
		initViews();
		initData();
	}

	private void initViews() {
		View customView = LayoutInflater.from(this).inflate(
				R.layout.moa_schedule_navbar, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(50, 0, 0, 0);
		getNbBar().nbCustomLayout.setLayoutParams(layoutParams);
		getNbBar().addNBCustomView(customView);
		tvCurrentDate = (TextView) customView.findViewById(R.id.title);
		ivAdd = (NbImageView) customView.findViewById(R.id.rightAdd);
		ivBacktoday = (NbImageView) customView.findViewById(R.id.rightBacktoday);
		tvCurrentDate.setOnClickListener(this);
		// Any setText on the title runs textWatcher, which acts only when the tag differs from
		// selectedDate.
		tvCurrentDate.addTextChangedListener(textWatcher);
		ivAdd.setOnClickListener(this);
		ivBacktoday.setOnClickListener(this);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the single delete item that the creator adds.
				switch (index) {
				case 0:
					showLoading();
					deleteSchedule(dayScheduleData.get(position).ActivityID);
					// Kept so refresh can remove this model from monthScheduleData once the delete
					// task succeeds.
					prepareDeleteModel = dayScheduleData.get(position);
					break;
				}
			}
		});
		gvCalendar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A horizontal swipe over 50 px pages the month: down at x 300 and up at x 200
				// gives x1 - x2 = 100, so updateTitle gets true; returning false lets the grid
				// still handle the touch, so item clicks keep working.
				if (event.getAction() == MotionEvent.ACTION_DOWN) // 按下
					x1 = event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起
					x2 = event.getX();
					if (x1 - x2 > 50) {
						MOAScheduleAction.updateTitle(tvCurrentDate,
								selectedDate, true);
					} // left
					else if (x2 - x1 > 50) {
						MOAScheduleAction.updateTitle(tvCurrentDate,
								selectedDate, false);
					} // right
				}
				return false;
			}

		});
	}

	private float x1 = 0;
	private float x2 = 0;

	private void initData() {
		// The tag is set equal to selectedDate before setText, so the watcher does nothing and
		// initCalData rebuilds the grid explicitly.
		selectedDate = DateUtil.convertDate(new Date(), "yyyy-MM-dd");
		tvCurrentDate.setTag(selectedDate);
		tvCurrentDate.setText(DateUtil.convertDate(new Date(), "yyyy年MM月"));
		// Adapters keep these same list objects, so later clear, add and notify calls update the
		// views.
		calAdapter = new MOAScheduleCalendarAdapter(getContext(), calData);
		gvCalendar.setAdapter(calAdapter);
		lvAdapter = new MOAScheduleListAdapter(getContext(), dayScheduleData);
		lv.setAdapter(lvAdapter);
		initCalData();
	}

	@Override
	public void onClick(View v) {
		if (v == tvCurrentDate) {
			MOAScheduleAction.chooseDate(getContext(), tvCurrentDate,
					DateUtil.convertString2Date(selectedDate, "yyyy-MM-dd"));
		}
		if (v == ivAdd) {
			Intent intent = new Intent(getActivity(),
					MOAScheduleEditActivity.class);
			intent.putExtra("viewtitle", "添加日程");
			// A new schedule is pre-filled with the selected day plus the current hour and minute.
			intent.putExtra("date", selectedDate + " "
					+ DateUtil.getCurrentTimeHM());
			startActivityForResult(intent, Edit_RequestCode);
		} else if (v == ivBacktoday) {
			showLoading();
			// Resets the selection to today and rebuilds the grid, whose delayed fetch ends in
			// refresh, which hides the loading indicator.
			initData();
		}
	}

	@OnItemClick(R.id.lv)
	public void onLVItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), MOAScheduleEditActivity.class);
		intent.putExtra("viewtitle", "修改日程");
		// position indexes dayScheduleData, the list's backing list.
		intent.putExtra("scheduleModel", dayScheduleData.get(position));
		startActivityForResult(intent, Edit_RequestCode);
	}

	@OnItemClick(R.id.gvCalendar)
	public void onGVItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedDate = calData.get(position).dateStr;
		// Cells marked "0" are padding days from an adjacent month; tapping one switches the grid
		// to that month, with the tag already equal to selectedDate so only the explicit
		// initCalData rebuilds.
		if ("0".equals(calData.get(position).isShowMonth)) {
			String[] dates = selectedDate.split("-");
			tvCurrentDate.setTag(selectedDate);
			tvCurrentDate.setText(dates[0] + "年" + dates[1] + "月");
			initCalData();
		} else {
			// Within the shown month only the highlight moves and the list is refiltered from data
			// already fetched, with no new request.
			for (MOAScheduleCalendarModel calModel : calData) {
				if ("1".equals(calModel.isSelected)) {
					calModel.isSelected = "0";
				}
			}
			calData.get(position).isSelected = "1";
			calAdapter.notifyDataSetChanged();
			updateLvAdapter();
		}
	}

	/**
	 * 获取日程列表
	 * 
	 * @param fromDate
	 * @param toDate
	 */
	private void getListTask(String fromDate, String toDate) {
		MOAScheduleGetListTask task = new MOAScheduleGetListTask(
				ScheduleGetListTask_ID, this);
		task.fromDateTime = fromDate;
		task.toDateTime = toDate;
		task.start();
	}

	private MOAScheduleModel prepareDeleteModel;

	/**
	 * 删除日程
	 * 
	 * @param activityID
	 */
	private void deleteSchedule(String activityID) {
		MOAScheduleDeleteTask task = new MOAScheduleDeleteTask(
				ScheduleDeleteTask_ID, this);
		task.activityID = activityID;
		task.start();
	}

	/**
	 * Builds whole Sunday-first weeks around the month of selectedDate: a 30-day month starting
	 * Wednesday (DAY_OF_WEEK 4) gives startPos 3, ends Thursday (5) giving endPos 2, so 35 cells.
	 */
	public void initCalData() {
		Calendar c = Calendar.getInstance();
		Date date = DateUtil.convertString2Date(selectedDate, "yyyy-MM-dd");
		c.setTime(date);
		c.set(Calendar.DATE, 1);
		int month = c.get(Calendar.MONTH);// 日历的月份。
		int days = DateUtil.getMonthLastDay(c.get(Calendar.YEAR), month + 1);// 日历月份天数
		int week = c.get(Calendar.DAY_OF_WEEK);// 日历月第一天的星期.
		int startPos = week - 1;// 需要显示上个月的天数
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));// 设置成该月最后一天
		int lastWeek = c.get(Calendar.DAY_OF_WEEK);// 日历月最后一天的星期.
		int endPos = 7 - lastWeek;// 需要显示下个月的天数
		calData.clear();
		// From the last day, stepping back startPos + days lands one day before the first cell,
		// since the loop advances before using each date.
		c.add(Calendar.DATE, -(startPos + days));
		for (int i = 0; i < startPos + days + endPos; i++) {
			c.add(Calendar.DATE, 1);
			MOAScheduleCalendarModel data = new MOAScheduleCalendarModel();
			data.dateStr = DateUtil.convertDate(c.getTime(), "yyyy-MM-dd");
			String dayofmonthString = data.dateStr.split("-")[2];
			if (dayofmonthString.startsWith("0")) {
				dayofmonthString = dayofmonthString.substring(1);
			}
			data.dayofmonth = dayofmonthString;
			// Leading and trailing padding cells are marked "0"; cells of the month itself keep
			// the model's default.
			if (i < startPos || i >= (startPos + days)) {
				data.isShowMonth = "0";
			}
			// Today matches when the current time string contains the cell's yyyy-MM-dd date.
			if (DateUtil.getCurrentTime().contains(
					DateUtil.convertDate(c.getTime(), "yyyy-MM-dd"))) {
				data.isToday = "1";
				data.dayofmonth = "今天";
			}
			// The selected cell index is day of month + startPos - 1, e.g. day 15 with startPos 3
			// gives index 17.
			if (i == Integer.parseInt(selectedDate.split("-")[2]) + startPos
					- 1) {
				data.isSelected = "1";
			}
			calData.add(data);
		}
		getChineseDate();
		// Dropping any pending message before the 500 ms post merges rapid rebuilds into one
		// fetch.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 获取农历
	 */
	private void getChineseDate() {
		for (MOAScheduleCalendarModel calModel : calData) {
			ChineseCalendar cc = new ChineseCalendar(calModel.dateStr);
			String chinaDate;
			// A solar term, when present, replaces the lunar day; on a lunar month's first day the
			// first two characters of the month-day string stand in.
			if (!"".equals(cc.getSolarTerm())) {
				chinaDate = cc.getSolarTerm();
			} else {
				chinaDate = cc.getChineseDay();
				if ("初一".equals(chinaDate)) {
					chinaDate = cc.getChineseMonthDay().substring(0, 2);
				}
			}
			calModel.chineseDay = chinaDate;
		}
		calAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showLoading();
			// The range spans the first to the last grid cell, so padding days also get schedule
			// marks.
			getListTask(calData.get(0).dateStr, calData.get(calData.size() - 1).dateStr);
		}
	};

	private void updateCalAdapter() {
		// Each cell is reset to "0", then set to "1" at the first schedule whose from-to span
		// covers its date.
		for (MOAScheduleCalendarModel calModel : calData) {
			calModel.hasSchedule = "0";
			for (MOAScheduleModel scheduleModel : monthScheduleData) {
				if (MOAScheduleAction.isIn2Dates(scheduleModel.FromDateTime,
						scheduleModel.ToDateTime, calModel.dateStr)) {
					calModel.hasSchedule = "1";
					break;
				}
			}
		}
		calAdapter.notifyDataSetChanged();
	}

	private void updateLvAdapter() {
		// Refilled in place because lvAdapter holds this list object.
		dayScheduleData.clear();
		dayScheduleData.addAll(MOAScheduleAction.refreshDaySchedule(
				monthScheduleData, selectedDate));
		lvAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(int taskId, Object obj) {
		// Loading is hidden whatever the outcome; data changes only when checkReturn accepts the
		// result.
		hideLoading();
		if (MOACommonAction.checkReturn(obj, true, getActivity())) {
			switch (taskId) {
			case ScheduleGetListTask_ID:
				monthScheduleData.clear();
				monthScheduleData.addAll(MOAScheduleAction.getScheduleList(obj));
				updateCalAdapter();
				updateLvAdapter();
				break;
			case ScheduleDeleteTask_ID:
				// The day list is derived from monthScheduleData, so refiltering drops the deleted
				// item from the list as well.
				monthScheduleData.remove(prepareDeleteModel);
				updateCalAdapter();
				updateLvAdapter();
				prepareDeleteModel = null;
				break;
			default:
				break;
			}
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (tvCurrentDate.getTag() != null) {
				String newSelectedDate = tvCurrentDate.getTag().toString();
				if (!selectedDate.equals(newSelectedDate)) {
					// The first seven characters are yyyy-MM: inside the same month only the
					// highlight moves, otherwise the grid is rebuilt and a new fetch is scheduled.
					if (selectedDate.startsWith(newSelectedDate.substring(0, 7))) {
						selectedDate = newSelectedDate;
						for (MOAScheduleCalendarModel calModel : calData) {
							if (calModel.dateStr.equals(selectedDate)) {
								calModel.isSelected = "1";
							} else {
								calModel.isSelected = "0";
							}
						}
						calAdapter.notifyDataSetChanged();
					} else {
						selectedDate = newSelectedDate;
						initCalData();
					}
					updateLvAdapter();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only edits that report RESULT_OK refetch, over the same range as the current grid.
		if (requestCode == Edit_RequestCode && resultCode == Activity.RESULT_OK) {
			getListTask(calData.get(0).dateStr, calData.get(calData.size() - 1).dateStr);
		}
	}
}
