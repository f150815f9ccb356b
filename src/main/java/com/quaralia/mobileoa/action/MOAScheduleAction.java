/*
 * Holds static helpers for the schedule screens: date and date-time pickers that write into views,
 * mapping a JSON response into schedule models, filtering a month's schedules down to one day,
 * stepping a month title forward or back, looking up and cleaning a user's phone number, and
 * converting or comparing date-time strings. Dates travel as strings: the pickers show Chinese
 * year, month and day labels, formatDateTime turns those back into hyphenated form, and isIn2Dates
 * and the two-argument formatDateTime compare such strings as digit-only numbers.
 */
package com.quaralia.mobileoa.action;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MOAScheduleAction
{

	/**
	 * 选择日期
	 * 
	 * @param con
	 *              当前上下文
	 * @param v
	 *              触发回调的View
	 */
	static public void chooseDate(final Context con, final View v, Date date)
	{

		// 得到日历实例，主要是为了或者年、月、日
		Calendar calendar = Calendar.getInstance();

		// The dialog opens on the year, month and day of the given date, so a null date cannot be
		// used here.
		calendar.setTime(date);

		DatePickerDialog dialog = new DatePickerDialog(con,
				new DatePickerDialog.OnDateSetListener()
				{

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth)
					{
						// DatePicker months are zero-based, so monthOfYear 2 becomes month 3,
						// which is then written as "03".
						int month = monthOfYear + 1;
						// 存进去yyyy-mm-dd，所以用setTag这里面暂存着
						v.setTag(year + "-"
								+ (month < 10 ? ("0" + month) : month) + "-"
								+ (dayOfMonth < 10 ? ("0" + dayOfMonth)
										: dayOfMonth));
						// TextView for look date
						((TextView) v).setText(year + "年"
								+ (month < 10 ? ("0" + month) : month) + "月");
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.setTitle("选择日期");
		dialog.show();

	}

	/**
	 * 选择日期和时间
	 * 
	 * @param con
	 *              当前上下文
	 * @param views
	 *              显示所选日期时间的View
	 */
	static public void chooseDateAndTime(final Context con, final View[] views,
			Date date)
	{

		// 得到日历实例，主要是为了或者年、月、日
		final Calendar calendar = Calendar.getInstance();

		// A one-element array lets the anonymous listener change the flag, because captured locals
		// must be final.
		final boolean[] isShowTime = new boolean[] { false };

		calendar.setTime(date);

		DatePickerDialog dialog = new DatePickerDialog(con,

				new DatePickerDialog.OnDateSetListener()
				{

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth)
					{

						// A fresh Calendar keeps the current time of day until the chosen hour and
						// minute overwrite it. Its seconds are left as they are, but the display
						// format drops them.
						final Calendar cal = Calendar.getInstance();

						cal.set(year, monthOfYear, dayOfMonth);

						// Only the first onDateSet call on this dialog opens the time picker. Any
						// later call is ignored.
						if (!isShowTime[0])
						{

							isShowTime[0] = true;

							// The time picker starts at the hour and minute of the passed date, in
							// 24-hour mode.
							TimePickerDialog timePick = new TimePickerDialog(
									con, new TimePickerDialog.OnTimeSetListener()
							{

								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute)
								{
									cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
									cal.set(Calendar.MINUTE, minute);



									// This "yyyy年MM月dd日 HH:mm" text can be turned back into
									// hyphenated form with formatDateTime(String).
									String chooseDate = DateUtil.convertDate(
											cal.getTime(), "yyyy年MM月dd日 HH:mm");
									// Every view in the array must be a TextView, or the cast
									// throws.
									for (View tv : views)
									{
										// TextView for look date
										((TextView) tv).setText(chooseDate);
									}
								}
							}, calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE), true);
							timePick.setTitle("选择时间");
							timePick.show();

						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.setTitle("选择日期");
		dialog.show();

	}

	/**
	 * 日程主界面，日程数据映射
	 * 
	 * @param result
	 * @return
	 */
	static public List<MOAScheduleModel> getScheduleList(Object result)
	{
		List<MOAScheduleModel> list = new ArrayList<MOAScheduleModel>();

		try
		{
			JsonObject jsonObj = (JsonObject) result;

			JsonObject userArea = jsonObj.getAsJsonObject("UserArea");
			// Comparing the element's class means a JSON null or an object under ScheduleList
			// leaves the list empty instead of being converted.
			Class c = userArea.get("ScheduleList").getClass();
			if (JsonArray.class == c)
			{
				JsonArray scheduleArray = userArea.getAsJsonArray("ScheduleList");
				list = JsonUtil.DocumentJson(scheduleArray,
						MOAScheduleModel.class, "ScheduleInfo");
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a result that is not a JsonObject or a missing UserArea, is
			// only printed, and the empty list is returned.
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 从现有的月份日程信息中分离出当天的日程信息
	 * 
	 * @param monthScheduleData
	 *              月份日程信息
	 * @param selectedDate
	 * @return 当天的月份日程数据
	 */
	static public List<MOAScheduleModel> refreshDaySchedule(
			List<MOAScheduleModel> monthScheduleData, String selectedDate)
	{
		List<MOAScheduleModel> dayScheduleData = new ArrayList<MOAScheduleModel>();

		// Both end points are inclusive, so a schedule that spans several days is listed on each
		// of them.
		for (MOAScheduleModel scheduleModel : monthScheduleData)
		{
			if (isIn2Dates(scheduleModel.FromDateTime,scheduleModel.ToDateTime,selectedDate))
			{
				dayScheduleData.add(scheduleModel);
			}
		}
		return dayScheduleData;
	}

	/**
	 * 计算日期是否在两个日期直接
	 * 
	 * @param startDate
	 * @param endDate
	 * @param tagDate
	 *              待比较日期
	 * @return
	 */
	static public boolean isIn2Dates(String startDate, String endDate,
			String tagDate)
	{
		boolean result = false;
		try
		{
			// 格式化日程开始日期
			long startDateLong = Long.parseLong(startDate.split(" ")[0].replaceAll("-", ""));
			long endDateLong = Long.parseLong(endDate.split(" ")[0].replaceAll("-", ""));
			long tagDateLong = Long.parseLong(tagDate.split(" ")[0].replaceAll("-", ""));
			if (tagDateLong <= endDateLong && tagDateLong >= startDateLong)
			{
				result= true;
			}
		}
		catch (NumberFormatException e)
		{
			Log.e("Schedule", "date format error");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 点击上一月或者下一月，刷新title和该月1号的date
	 * 
	 * @param view
	 *              标题View
	 * @param date
	 *              目标日期
	 * @param isNextMonth
	 *              是否是下一月
	 */
	static public void updateTitle(TextView view, String date,
			boolean isNextMonth)
	{
		// The date must begin with yyyy-MM. Only the year and the month are read.
		String[] dates = date.split("-");
		int year = Integer.parseInt(dates[0]);
		int month = Integer.parseInt(dates[1]);

		if (isNextMonth)
		{
			// Stepping forward from month 12 wraps to month 1 of the next year.
			if (month == 12)
			{
				month = 1;
				year++;
			}
			else
			{
				month++;
			}
		}
		else
		{
			// Stepping back from month 1 wraps to month 12 of the previous year.
			if (month == 1)
			{
				month = 12;
				year--;
			}
			else
			{
				month--;
			}
		}
		// The tag always points at the first day of the new month, in the same zero-padded form
		// that isIn2Dates can parse.
		view.setTag(year + "-" + (month < 10 ? ("0" + month) : month) + "-01");
		view.setText(year + "年" + (month < 10 ? ("0" + month) : month) + "月");
	}

	// 根据userGuid获取电话号码
	static public String getMobileByUserGuid(String userGuid)
	{
		SQLiteDatabase db = FrmDBOpenHelper.getInstance().getWritableDatabase();
		Cursor c = db.rawQuery(
				"select Mobile,TelephoneHome,TelephoneOffice from MOA_User where UserGuid= ?",
				new String [] { userGuid });
		String mobile = "";
		// Only the first matching row is read. The first non-empty value wins, checked in the
		// order mobile, home phone, office phone. If there is no row or all three are empty, the
		// result is an empty string.
		if (c.moveToNext())
		{
			if (!TextUtils.isEmpty(c.getString(0)))
			{
				mobile = c.getString(0);
			}
			else if (!TextUtils.isEmpty(c.getString(1)))
			{
				mobile = c.getString(1);
			}
			else if (!TextUtils.isEmpty(c.getString(2)))
			{
				mobile = c.getString(2);
			}
		}
		c.close();
		return mobile;
	}

	/**
	 * 格式化号码，除数字以外的全部转化为分号，然后遍历，去掉连续分号
	 * 
	 * @param mobile
	 * @return
	 */
	static public String formatMobile(String mobile)
	{
		// Outer whitespace is trimmed first. After that, every other non-digit character, inner
		// spaces included, is turned into a separator.
		String s = mobile.trim();
		char[] mobileChars = s.toCharArray();
		for (int i = 0; i < mobileChars.length; i++)
		{
			// Run against a single character, "[0-9]*" matches only when that character is a
			// digit.
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(String.valueOf(mobileChars[i]));
			if (!m.matches()){
				// replace swaps every occurrence of the character, so "12 34-56" becomes
				// "12;34;56".
				s = s.replace(String.valueOf(mobileChars[i]), ";");
			}
		}
		// Runs of separators collapse to one, so "12--34" ends up as "12;34". A leading or
		// trailing separator is kept.
		while(s.contains(";;")){
			s = s.replaceAll(";;", ";");
		}

		// Input that has no digits at all shrinks to a lone ";", which is returned as an empty
		// string.
		if(";".equals(s)){
			return "";
		}
		return s;
	}


	/**
	 * Turns the picker's "yyyy年MM月dd日 HH:mm" text back into "yyyy-MM-dd HH:mm".
	 */
	static  public  String formatDateTime(String date){
		date = date.replace("年", "-");
		date = date.replace("月", "-");
		date = date.replace("日", "");
		return date;
	}

	/**
	 *
	 * @param date1  日程开始时间
	 * @param date2  现在的时间
	 * @return  0表示 输入错误,1表示 date1的时间大  ,-1表示date2的时间大或两者相等
	 */
	static public int formatDateTime(String date1,String date2){
		int lag = 0;
		try {
			// With hyphens, colons and spaces removed, "yyyy-MM-dd HH:mm" becomes a twelve-digit
			// number that fits easily in a long. Both inputs need the same layout for the numeric
			// order to match time order.
			long num1 = Long.parseLong(date1.replaceAll("-","").replace(":","").replace(" ",""));
			long num2 = Long.parseLong(date2.replaceAll("-","").replace(":","").replace(" ",""));
			// Equal values give -1, the same as an earlier date1. A 0 result happens only when
			// parsing fails.
			if (num1-num2>0){
				lag = 1;
			}else {
				lag = -1;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return  lag;
	};

}
