/*
 * Supplies the day cells of a schedule calendar. Each cell shows the day of the month, a second
 * line from chineseDay, and a dot when hasSchedule is "1". Its look depends on three string flags.
 * isShowMonth "0" dims days outside the shown month, isSelected "1" gives a filled background with
 * white text, and isToday "1" turns an unselected day red and uses a smaller day number.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;

import java.util.List;

public class MOAScheduleCalendarAdapter extends BaseAdapter {
    public Context context; // 上下文环境
    public List<MOAScheduleCalendarModel> list; // 日历项集合

    public MOAScheduleCalendarAdapter(Context context, List<MOAScheduleCalendarModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.moa_schedule_cal_adapter, null);
            holder.ivPoint = (ImageView) contentView.findViewById(R.id.ivPoint);
            holder.llCal = (RelativeLayout) contentView.findViewById(R.id.llCal);
            holder.tvDay = (TextView) contentView.findViewById(R.id.tvDay);
            holder.tvChineseDay = (TextView) contentView.findViewById(R.id.tvChineseDay);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        MOAScheduleCalendarModel m = list.get(position);
        // This grey is read from resources and used for both labels of days outside the shown
        // month.
        int lightGray = ContextCompat.getColor(context, R.color.noMonth);  // 灰色

        // The dot is shown or hidden on every bind because cells are recycled.
        if ("1".equals(m.hasSchedule)) {
            holder.ivPoint.setVisibility(View.VISIBLE);
        } else {
            holder.ivPoint.setVisibility(View.GONE);
        }
        // 日期数字
        holder.tvDay.setText(m.dayofmonth);
        // Both labels are dimmed first; the branch below may then override their colours.
        if ("0".equals(m.isShowMonth)) {
            holder.tvDay.setTextColor(lightGray);
            holder.tvChineseDay.setTextColor(lightGray);
        }

        holder.tvChineseDay.setText(m.chineseDay);

        // Selection takes priority, giving white text and the selected dot even on a day outside
        // the month or on today.
        if ("1".equals(m.isSelected)) {
            // 被选中
            holder.llCal.setBackgroundResource(R.drawable.moa_schedule_date_bg);
            holder.tvDay.setTextColor(Color.WHITE);
            holder.tvChineseDay.setTextColor(Color.WHITE);
            holder.ivPoint.setImageResource(R.drawable.moa_schedule_point_bg_selected);
        } else {
            holder.ivPoint.setImageResource(R.drawable.moa_schedule_point_bg);
            // An unselected out-of-month cell keeps the grey tvDay colour set above and only sets
            // chineseDay again; an in-month cell gets black and grey.
            if ("0".equals(m.isShowMonth)) {
                holder.tvChineseDay.setTextColor(lightGray);
            } else {
                holder.tvChineseDay.setTextColor(Color.GRAY);
                holder.tvDay.setTextColor(Color.BLACK);
            }

            // Resource 0 clears the background, so a recycled cell drops a previous selection's
            // background.
            holder.llCal.setBackgroundResource(0);
            // Today's red is applied last among the unselected cases, so it overrides both the
            // grey and the black.
            if ("1".equals(m.isToday)) {
                holder.tvDay.setTextColor(Color.RED);
                holder.tvChineseDay.setTextColor(Color.RED);
            }
        }
        // The size is set in sp in both cases, 15 for today and 18 otherwise, so recycled cells do
        // not keep the wrong size.
        if ("1".equals(m.isToday)) {
            holder.tvDay.setTextSize(15);
        } else {
            holder.tvDay.setTextSize(18);
        }
        return contentView;
    }

    public class ViewHolder {
        public ImageView ivPoint;
        public RelativeLayout llCal;
        public TextView tvDay;
        public TextView tvChineseDay;
    }
}
