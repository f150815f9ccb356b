/*
 * Shows a list of schedule entries, one row each with a time range, an importance label, the
 * subject and the location, reusing rows through a holder stored in each view's tag.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAScheduleModel;

import java.util.List;

public class MOAScheduleListAdapter extends BaseAdapter {
    public Context context; // 上下文环境
    public List<MOAScheduleModel> list; // 日程集合

    public MOAScheduleListAdapter(Context context, List<MOAScheduleModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MOAScheduleModel getItem(int position) {
        return list.get(position);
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
            contentView = LayoutInflater.from(context).inflate(R.layout.moa_schedule_list_adapter, null);
            holder.tvTime = (TextView) contentView.findViewById(R.id.tvTime);
            holder.tvImportance = (TextView) contentView.findViewById(R.id.tvImportance);
            holder.tvSubject = (TextView) contentView.findViewById(R.id.tvSubject);
            holder.tvLocation = (TextView) contentView.findViewById(R.id.tvLocation);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        MOAScheduleModel m = getItem(position);
        // Each datetime must contain a space, because the second token is taken; for example, "d
        // 09:00" and "d 10:30" give "09:00-10:30". A value without a space throws
        // ArrayIndexOutOfBoundsException.
        holder.tvTime.setText(m.FromDateTime.split(" ")[1] + "-" + m.ToDateTime.split(" ")[1]);
        // Importance "0", "1" and "2" map to the labels 低, 无 and 高, on blue, green and red
        // backgrounds; any other value leaves both the label and the background as they were.
        if ("0".equals(m.Importance)) {
            holder.tvImportance.setText("低");
            holder.tvImportance.setBackgroundResource(R.drawable.moa_schedule_blue);
        } else if ("1".equals(m.Importance)) {
            holder.tvImportance.setText("无");
            holder.tvImportance.setBackgroundResource(R.drawable.moa_schedule_green);
        } else if ("2".equals(m.Importance)) {
            holder.tvImportance.setText("高");
            holder.tvImportance.setBackgroundResource(R.drawable.moa_schedule_red);
        }
        // Subject and location are copied as-is, with no formatting.
        holder.tvSubject.setText(m.Subject);
        holder.tvLocation.setText(m.Location);
        return contentView;
    }

    public class ViewHolder {
        public TextView tvTime;
        public TextView tvImportance;
        public TextView tvSubject;
        public TextView tvLocation;
    }
}
