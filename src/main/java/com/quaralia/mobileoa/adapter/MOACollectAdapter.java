/*
 * Feeds a ListView from the category list passed to the constructor, which the adapter keeps by
 * reference rather than copying. Each row is inflated once. Its two TextViews are cached in a
 * ViewHolder stored as the view's tag, so scrolling reuses rows and only rebinds the text and the
 * visibility.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;

import java.util.List;

/**
 * 收藏夹目录列表：每行显示目录名称和描述（没有描述时不显示）
 */
public class MOACollectAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, so changes to this list appear once notifyDataSetChanged is called
	 * on the adapter.
	 */
	List<MOACollectCategoryInfoModel> mdata;
	Context context;

	public MOACollectAdapter(List<MOACollectCategoryInfoModel> list, Context con) {
		this.mdata = list;
		this.context = con;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_collect_adapter, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.collect_name);
			holder.tvDes = (TextView) convertView.findViewById(R.id.collect_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MOACollectCategoryInfoModel m = mdata.get(position);
		holder.tvName.setText(m.CateGoryName);
		// A reused row may have been hidden for an earlier item, so the other branch must reset
		// VISIBLE as well as set the text.
		if (TextUtils.isEmpty(m.CategoryDes)) {
			holder.tvDes.setVisibility(View.GONE);
		} else {
			holder.tvDes.setVisibility(View.VISIBLE);
			holder.tvDes.setText(m.CategoryDes);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvDes;
	}
}
