/*
 * Static helpers that build and immediately show Android AlertDialog, DatePickerDialog and
 * TimePickerDialog instances on the given Context, with fixed Chinese button labels unless the
 * caller passes its own. Each method creates its own builder or dialog, so no state is shared
 * between calls. Results reach the caller only through its listeners, or as formatted text written
 * into its TextViews. The date-and-time helpers chain two dialogs: the date picker's callback
 * stores the chosen date in a Calendar shared with the callback, then opens a time picker seeded
 * from that same Calendar.
 */
package com.quaralia.frame.core.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.frame.core.date.DateUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

//对话框操作工具类
public class DialogUtil {

	/**
	 * 显示对话框
	 * 
	 * @param con
	 *            上下文
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param cancelable
	 *            是否可以按back退出
	 * @param btnPosListener
	 *            确定按钮的监听器
	 * @param btnNegListener
	 *            取消按钮
	 */
	public static void showDialog(Context con, String title, String message,
			boolean cancelable,
			DialogInterface.OnClickListener btnPosListener,
			DialogInterface.OnClickListener btnNegListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setCancelable(cancelable);

		// A null title or message is skipped rather than set, so the dialog simply shows no title
		// text or body in that case.
		if (title != null)
			builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);

		// Both buttons are always added here, even when a listener is null; a button with a null
		// listener still closes the dialog when pressed.
		builder.setPositiveButton("确定", btnPosListener);
		builder.setNegativeButton("取消", btnNegListener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 弹出普通输入框
	 * 
	 * @param con
	 *            上下文
	 * @param title
	 *            标题
	 * @param hint
	 *            提示
	 * @param cancelable
	 *            是否可以按BACK键退出
	 * @param et
	 *            EditText实例
	 * @param btnPosListener
	 *            肯定按钮
	 * @param btnNegListener
	 *            否定按钮
	 */
	public static void showEditTextDialog(Context con, String title,
			String hint, boolean cancelable, EditText et,
			DialogInterface.OnClickListener btnPosListener,
			DialogInterface.OnClickListener btnNegListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setCancelable(cancelable);

		if (title != null)
			builder.setTitle(title);

		// The caller's EditText becomes the dialog's content view, so the caller reads the typed
		// text from its own reference inside btnPosListener; et must be non-null and should not
		// already sit inside another parent view.
		et.setHint(hint);

		builder.setView(et);

		builder.setPositiveButton("确定", btnPosListener);
		builder.setNegativeButton("取消", btnNegListener);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 显示对话框
	 * 
	 * @param con
	 *            上下文
	 * @param title
	 *            标题
	 * @param message
	 *            消息
	 * @param cancelable
	 *            是否可以按back退出
	 * @param button1
	 *            确定按钮的标题
	 * @param button2
	 *            取消按钮标题
	 * @param btnPosListener
	 *            确定按钮的监听器
	 * @param btnNegListener
	 *            取消按钮
	 */
	public static void showDialog(Context con, String title, String message,
			boolean cancelable, String button1, String button2,
			DialogInterface.OnClickListener btnPosListener,
			DialogInterface.OnClickListener btnNegListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setCancelable(cancelable);

		if (title != null)
			builder.setTitle(title);
		if (message != null)
			builder.setMessage(message);

		// Unlike the first overload, a button is shown only when its listener is non-null, so
		// passing null for btnNegListener gives a single-button dialog and button2 is then
		// ignored.
		if (btnPosListener != null)
			builder.setPositiveButton(button1, btnPosListener);
		if (btnNegListener != null)
			builder.setNegativeButton(button2, btnNegListener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Writes false into the private mShowing field declared on the direct superclass of the
	 * dialog's runtime class, found by reflection; this only works when that superclass is the one
	 * declaring mShowing. Any lookup or access failure is printed and otherwise ignored, leaving
	 * the dialog untouched.
	 */
	public static void Keep(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of Keep with the same lookup and error handling, but it writes true into mShowing.
	 */
	public static void Hide(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，表示对话框未关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示一个ActionMenu
	 * 
	 * @param con
	 *            上下文
	 * @param title
	 *            标题
	 * @param cancelable
	 *            是否可以用back键退出
	 * @param menuitems
	 *            菜单项
	 * @param listener
	 *            监听器 可以用if语句包裹以搞定指定菜单项的操作
	 */
	public static void showAlertMenu(Context con, String title,
			boolean cancelable, String[] menuitems,
			DialogInterface.OnClickListener listener) {
		// title is passed straight through, so null gives no title; the listener's which argument
		// is the index of the tapped entry in menuitems.
		AlertDialog.Builder builder = new AlertDialog.Builder(con);

		builder.setTitle(title);
		builder.setItems(menuitems, listener);
		builder.setCancelable(cancelable);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示菜单
	 * 
	 * @param con
	 * @param title
	 *            标题
	 * @param cancelable
	 *            是否可以取消
	 * @param items
	 *            菜单项
	 * @param isCheckeds
	 *            是否选中，需要和菜单项数量一致
	 * @param multiChoiceClickListener
	 *            选择监听
	 * @param btnPosListener
	 *            确定按钮的监听器
	 * @param btnNegListener
	 *            取消按钮
	 */
	public static void showAlertMultiMenu(Context con, String title,
			boolean cancelable, String[] items, boolean[] isCheckeds,
			DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
			DialogInterface.OnClickListener btnPosListener,
			DialogInterface.OnClickListener btnNegListener) {

		// Returns without showing anything when either array is null or their lengths differ, for
		// example three items with two flags; the caller gets no signal that nothing appeared.
		if (items == null || isCheckeds == null
				|| items.length != isCheckeds.length) // 健壮性检查
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle(title);
		builder.setCancelable(cancelable);
		builder.setMultiChoiceItems(items, isCheckeds, multiChoiceClickListener);

		builder.setPositiveButton("确定", btnPosListener);
		builder.setNegativeButton("取消", btnNegListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 选择年，月日，时间
	 * 
	 * @param con
	 *            上下文
	 * @param v
	 *            当前时间填入的视图
	 */
	public static void chooseDateAndTime(Context con, View v) {
		// Starts from the current moment and writes the result into a single view.
		chooseDateAndTime(con, v, new Date());
	}

	public static void chooseDateAndTime(Context con, View v, Date date) {
		chooseDateAndTime(con, new View[] { v }, date);
	}

	public static void chooseTime(Context con, String title,
			OnTimeSetListener listener) {
		// Seeds the picker with the current hour and minute.
		Calendar cal = Calendar.getInstance();
		chooseTime(con, title, listener, cal);
	}

	public static void chooseTime(Context con, String title,
			OnTimeSetListener listener, Calendar cal) {
		// The final true selects 24-hour mode; only HOUR_OF_DAY and MINUTE are read from cal, and
		// cal itself is not changed here.
		TimePickerDialog timePick = new TimePickerDialog(con, listener,
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
		timePick.setTitle(title);
		timePick.show();
	}

	public static void chooseDateAndTime(Context con, View[] views, Date date) {
		final Calendar calendar = Calendar.getInstance();

		// 标志时间选择框是否已显示，保证只弹出一次
		final boolean[] isShowTime = new boolean[1];

		// A null date leaves the calendar at the current time, so the pickers open on now.
		if (date != null)
			calendar.setTime(date);

		OnDateSetListener dateSetListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Months are zero-based both from the picker and in Calendar.set, so the value
				// passes through unchanged (March arrives as 2). This store runs on every date
				// callback, even when no new time picker opens.
				calendar.set(year, monthOfYear, dayOfMonth);

				// The one-element array is a mutable flag the anonymous listener can change; if
				// onDateSet fires a second time for this dialog, the new date is still stored but
				// no second time picker opens.
				if (!isShowTime[0]) {
					isShowTime[0] = true;
					TimePickerDialog timePick = new TimePickerDialog(con,
							new OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// Only hour and minute are set; seconds and milliseconds keep
									// whatever the calendar held when it was created.
									calendar.set(Calendar.HOUR_OF_DAY,
											hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									String chooseTime = DateUtil.convertDate(
											calendar.getTime(),
											"yyyy-MM-dd HH:mm");
									// Every target is cast to TextView, so passing any other View
									// type throws ClassCastException when the time is confirmed.
									if (views != null) {
										for (View target : views) {
											((TextView) target)
													.setText(chooseTime);
										}
									}
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar
									.get(Calendar.MINUTE), true);
					timePick.setTitle("选择时间");
					timePick.show();
				}
			}
		};

		// The picker opens on the calendar's date, which is the given date or today.
		DatePickerDialog dialog = new DatePickerDialog(con, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		dialog.setTitle("选择日期");
		dialog.show();
	}

	/**
	 * Writes the picked date into the caller's own Calendar and hands hour and minute to
	 * timeSetListener; this code never stores the chosen time, so the listener must set it on the
	 * calendar itself.
	 */
	public static void chooseDateAndTime(Context con, final Calendar calendar,
			final OnTimeSetListener timeSetListener, final String title1,
			final String title2) {

		// 标志时间选择框是否已显示，保证只弹出一次
		final boolean[] isShowTime = new boolean[1];
		OnDateSetListener dateSetListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Mutates the caller's calendar; the time picker below is then seeded with
				// whatever hour and minute that calendar already held.
				calendar.set(year, monthOfYear, dayOfMonth);
				if (!isShowTime[0]) {
					isShowTime[0] = true;
					TimePickerDialog timePick = new TimePickerDialog(con,
							timeSetListener,
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE), true);
					timePick.setTitle(title2);
					timePick.show();
				}
			}
		};

		// title1 heads the date picker and title2 the later time picker.
		DatePickerDialog dialog = new DatePickerDialog(con, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		dialog.setTitle(title1);
		dialog.show();
	}

	/**
	 * 选择年，月日
	 * 
	 * @param con
	 *            上下文
	 * @param v
	 *            当前时间填入的视图
	 */
	public static void chooseDate(Context con, View v) {
		// Used only for the picker's initial date; the callback builds its own Calendar.
		final Calendar calendar = Calendar.getInstance();

		DatePickerDialog dialog = new DatePickerDialog(con, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The fresh Calendar keeps the current time of day, but only the date part reaches
				// the text, formatted as yyyy-MM-dd; v must be a TextView.
				Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth);
				String chooseDate = DateUtil.convertDate(cal.getTime(),
						"yyyy-MM-dd");

				((TextView) v).setText(chooseDate);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		dialog.setTitle("选择日期");
		dialog.show();
	}

	/**
	 * 自定义回调接口的选择日期
	 * 
	 * @param con
	 * @param onDateSetListener
	 *            接口实现
	 * @param title
	 *            对话框标题
	 */
	public static void showDatePickDialog(Context con,
			DatePickerDialog.OnDateSetListener onDateSetListener, String title) {
		Calendar calendar = Calendar.getInstance();
		showDatePickDialog(con, onDateSetListener, title, calendar);
	}

	/**
	 * 自定义回调接口的选择日期
	 * 
	 * @param con
	 * @param onDateSetListener
	 *            接口实现
	 * @param title
	 *            对话框标题
	 * @param calendar
	 *            初始日期
	 */
	public static void showDatePickDialog(Context con,
			DatePickerDialog.OnDateSetListener onDateSetListener,
			String title, Calendar calendar) {
		DatePickerDialog dialog = new DatePickerDialog(con, onDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));

		// Null and empty titles both skip setTitle, leaving the dialog's default title in place.
		if (title == null)
			title = "";
		if (!title.equals(""))
			dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * 显示文件属性
	 * 
	 * @param con
	 *            上下文
	 * @param f
	 *            文件实例
	 */
	public static void showFileAttribute(Context con, File f) {

		// Formats the file's last-modified time, in milliseconds, through Android's DateFormat.
		String timestr = DateFormat.format("yyyy/MM/dd kk:mm:ss",
				f.lastModified()).toString();

		// Integer division truncates, so 1500 bytes gives "1K" and 2048 gives "2K"; below 1024
		// bytes the quotient is 0 and the size is shown in bytes instead, for example "500B".
		String lengthinfo = f.length() / 1024 + "K";

		if (f.length() / 1024 == 0L)
			lengthinfo = f.length() + "B";

		// Built as HTML and parsed with Html.fromHtml so the labels render grey; the file name and
		// path are inserted without escaping.
		String msg = "<font color=grey>名称：</font>" + f.getName()
				+ "<br/><font color=grey>大小：</font>" + lengthinfo
				+ "<br/><font color=grey>时间：</font>" + timestr
				+ "<br/><font color=grey>位置：</font>" + f.getAbsolutePath();

		AlertDialog ad = new AlertDialog.Builder(con).setTitle("属性")
				.setPositiveButton("确定", null)
				.setMessage(Html.fromHtml(msg)).create();
		ad.show();
	}

	public static void showMesRemind(Context con, String title, String msg,
			String btnText) {
		// msg is parsed as HTML; the button has no listener, so pressing it only closes the
		// dialog.
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(title)
				.setPositiveButton(btnText, null)
				.setMessage(Html.fromHtml(msg)).create();
		ad.show();
	}

	public static void showMsgClose(Context con, String title, String msg) {
		// Same as showMesRemind, but with a fixed close label on the single button.
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(title)
				.setPositiveButton("关闭", null)
				.setMessage(Html.fromHtml(msg)).create();
		ad.show();
	}

	/**
	 * 检查编辑文本框是否为空
	 * 
	 * @param et
	 *            EditText实例
	 * @return 编辑框是否为空
	 */
	public static boolean Check_EditText_Blank_Warning(EditText et, String msg) {
		boolean blank = false;
		// TextUtils.isEmpty is true only for null or zero-length text, so a field holding only
		// spaces counts as filled and returns false.
		if (TextUtils.isEmpty(et.getText())) {
			// Shows msg as the field's error marker and moves focus there, so the user sees which
			// field is blank.
			et.setError(msg);
			et.requestFocus();
			et.setText("");
			blank = true;
		}
		return blank;
	}
}
