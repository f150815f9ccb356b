/*
 * Shows a mail list with the subject, sender, send time and an attachment icon for each message.
 * The box type set through setBoxType picks the colouring rule in getView. In box types "100000",
 * "1" and "Mail_GetUnreadList_V6" an unread subject is red, in "100001" a subject not fully signed
 * is red, and in other boxes the colour is left as it is.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAEmailListModel;

import java.util.List;

public class MOAEmailListAdapter extends BaseAdapter {

	public Context context;
	public List<MOAEmailListModel> list;
	private String boxType;

	public MOAEmailListAdapter(Context context, List<MOAEmailListModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * This must be called with a non-null value before rows are drawn, because getView calls
	 * equals on the box type.
	 */
	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public String getBoxType() {
		return boxType;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			int layout = R.layout.moa_email_adapter;
			convertView = mInflater.inflate(layout, null);

			holder.ivAttach = (ImageView) convertView.findViewById(R.id.ivAttach);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MOAEmailListModel m = list.get(position);
		holder.tvTitle.setText(m.Subject);
		holder.tvSender.setText(m.FROMDISPNAME);
		holder.tvTime.setText(m.SENDTIME);
		// set font color
		if (getBoxType().equals("100000") || this.getBoxType().equals("1")
				|| this.getBoxType().equals("Mail_GetUnreadList_V6")) {
			// Example: haveread "1" gives black, while "0" or null gives red.
			holder.tvTitle.setTextColor("1".equals(m.haveread) ? Color.BLACK : Color.RED);
		} else if (this.getBoxType().equals("100001")) {
			// 签收
			holder.tvTitle.setTextColor("1".equals(m.IsAllSign) ? Color.BLACK : Color.RED);
		}
		// Only the exact value "1" shows the attachment icon, and null or any other value hides
		// it.
		if ("1".equals(m.HasAttach)) {
			holder.ivAttach.setVisibility(View.VISIBLE);
		} else {
			holder.ivAttach.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView ivAttach;
		public TextView tvTitle;
		public TextView tvSender;
		public TextView tvTime;
	}
}
