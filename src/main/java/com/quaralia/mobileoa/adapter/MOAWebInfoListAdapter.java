/*
 * Binds info items to rows of title and date, reusing inflated rows through a ViewHolder kept in
 * the view's tag. The read flag changes only the title's text color. Exactly "1" selects the read
 * color, and any other value, including null, selects the normal color.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAWebInfoModel;

import java.util.List;

/**
 * 信息列表：每行显示标题和日期，已读（IsRead为"1"）的标题显示为灰色
 */
public class MOAWebInfoListAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept by reference from the constructor, and the adapter never replaces it.
	 */
	List<MOAWebInfoModel> mdata;

	public MOAWebInfoListAdapter(Context context, List<MOAWebInfoModel> list) {
		this.context = context;
		this.mdata = list;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_webinfo_adapter, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.webinfo_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.webinfo_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MOAWebInfoModel m = mdata.get(position);
		holder.tvTitle.setText(m.Title);
		holder.tvDate.setText(m.InfoDate);
		// 复用的行要按本行的已读状态重新设置颜色
		if ("1".equals(m.IsRead)) {
			// Colors are looked up from resources on every bind. Calling "1".equals avoids a null
			// check on IsRead.
			holder.tvTitle.setTextColor(context.getResources().getColor(R.color.moa_row_title_read));
		} else {
			holder.tvTitle.setTextColor(context.getResources().getColor(R.color.moa_row_title));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
	}
}
