/*
 * Renders a list of message models as rows showing the sender's display name, a rich-text body, a
 * subject line and a feedback time. Each getView call inflates a fresh row layout, collects its
 * four views in a ViewHolder and binds the item at that position. The time text is parsed with the
 * shared pattern field and then rewritten by format into a relative label (seconds, minutes or
 * hours ago, or yesterday), falling back to the stored text for anything two days or older. remove
 * edits the backing list and refreshes the list view.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.RichText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAlertAdapter extends BaseAdapter {
    public Context context;
    public List<MOAMessageInfoModel> list;
    /**
     * Shared by every getView call; a FeedBackTime string must match this pattern, or parsing
     * throws and the row keeps the layout's default time text.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public MessageAlertAdapter(Context context, List<MOAMessageInfoModel> list) {
        super();
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    public void remove(Object object) {
        // Removes by equality from the same list that getCount and getView read, then notifies so
        // the list redraws with one fewer row.
        list.remove(object);
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater mInflater = LayoutInflater.from(context);
        convertView = mInflater.inflate(R.layout.moa_message_alert_adapter,
                null);
        holder.userNameTv = (TextView) convertView
                .findViewById(R.id.moa_message_alert_adapter_userName);
        holder.feedContentTv = (RichText) convertView
                .findViewById(R.id.moa_message_alert_adapter_feedContentTv);
        holder.feedDateTime = (TextView) convertView
                .findViewById(R.id.moa_message_alert_adapter_feedDateTime);

        holder.feedFromTv = (TextView) convertView.findViewById(R.id.moa_message_alert_adapter_from);

        // The model is read by position from the backing list, so position must be below getCount.
        MOAMessageInfoModel msg = list.get(position);
        holder.userNameTv.setText(msg.DisplayName);
        Date date = null;
        try {
            date = format.parse(msg.FeedBackTime);
            holder.feedDateTime.setText(format(date, msg.FeedBackTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Wrapping the body in a black font tag sets its colour before RichText renders it, and
        // the next lines cap the body at five lines.
        String content = "<font color=black>" + msg.Content + "</font>";
        holder.feedContentTv.setRichText(content);
        holder.feedContentTv.setMaxLines(5);

        holder.feedFromTv.setText(msg.Subject);

        return convertView;
    }

    public class ViewHolder {
        public TextView userNameTv;
        public RichText feedContentTv;
        public TextView feedDateTime;
        public TextView feedFromTv;
    }


    private final static long ONE_SECOND = 1000;
    private final static long ONE_MINUTE = ONE_SECOND * 60;
    private final static long ONE_HOUR = ONE_MINUTE * 60;
    private final static long ONE_DAY = ONE_HOUR * 24;
    private final static long ONE_WEEK = ONE_DAY * 7;
    private final static String ONE_SECOND_AGO = "秒前";
    private final static String ONE_MINUTE_AGO = "分钟前";
    private final static String ONE_HOUR_AGO = "小时前";
    private final static String ONE_DAY_AGO = "天前";
    private final static String ONE_MONTH_AGO = "月前";
    private final static String ONE_YEAR_AGO = "年前";

    /**
     * Picks a label from the elapsed milliseconds: under a minute gives seconds, under 45 minutes
     * gives minutes, under a day gives hours, under two days gives the yesterday word, and
     * anything else returns the passed-in dateStr unchanged. A count of zero is raised to 1, so 50
     * minutes elapsed gives toHours = 0 and shows as 1 hour ago, while a future time has a
     * negative difference and shows as 1 second ago.
     */
    public String format(Date date, String dateStr) {
        Date now = new Date();
        long diffMils = now.getTime() - date.getTime();
        if (diffMils < ONE_MINUTE) {
            long secs = toSeconds(diffMils);
            dateStr = (secs <= 0 ? 1 : secs) + ONE_SECOND_AGO;
        } else if (diffMils < ONE_HOUR - ONE_MINUTE * 15) {
            long mins = toMinutes(diffMils);
            dateStr = (mins <= 0 ? 1 : mins) + ONE_MINUTE_AGO;
        } else if (diffMils < ONE_DAY) {
            long hours = toHours(diffMils);
            dateStr = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        } else if (diffMils < ONE_DAY * 2) {
            dateStr = "昨天";
        }
        return dateStr;
    }

    /**
     * Each converter truncates by integer division, so 119999 ms gives 119 seconds and 1 minute.
     */
    private long toSeconds(long millis) {
        return millis / 1000L;
    }

    private long toMinutes(long millis) {
        return toSeconds(millis) / 60L;
    }

    private long toHours(long millis) {
        return toMinutes(millis) / 60L;
    }

    private long toDays(long millis) {
        return toHours(millis) / 24L;
    }

    private long toMonths(long millis) {
        return toDays(millis) / 30L;
    }

    private long toYears(long millis) {
        return toMonths(millis) / 365L;
    }
}
