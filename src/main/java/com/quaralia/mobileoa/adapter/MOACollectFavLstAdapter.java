/*
 * Shows the favourites list. Each row has an icon and a type label chosen from the favourite's
 * FavType, plus its name and creation date. Rows are reused through a ViewHolder stored as the
 * view tag, and getItem and getItemId both return the position.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.model.MOAFavModel;

import java.util.ArrayList;
import java.util.List;

public class MOACollectFavLstAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial empty list with the caller's list, which the adapter
	 * then reads directly.
	 */
	List<MOAFavModel> mdata = new ArrayList<MOAFavModel>();

	Context context;

	public MOACollectFavLstAdapter(Context con, List<MOAFavModel> _list) {
		this.mdata = _list;
		this.context = con;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.moa_collect_favlist_adapter, null);
			mholder = new ViewHolder();
			mholder.imageView = (ImageView) convertView
					.findViewById(R.id.ivIcoImg);
			mholder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			mholder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			mholder.tvType = (TextView) convertView.findViewById(R.id.tvType);

			convertView.setTag(mholder);
		} else {

			mholder = (ViewHolder) convertView.getTag();
		}

		MOAFavModel fav = mdata.get(position);
		// Example: FavType "2" shows the web info icon and 分类信息, and "1" shows the mail icon and
		// 邮件. Anything else, such as "3", keeps this default icon with the label Url. FavType must
		// not be null.
		int imgid = R.drawable.img_collect_other;

		if (fav.FavType.equals("2")) {
			imgid = R.drawable.img_collect_webinfo;
			mholder.tvType.setText("分类信息");
		} else if (fav.FavType.equals("1")) {
			imgid = R.drawable.img_collect_mail;
			mholder.tvType.setText("邮件");
		} else {
			mholder.tvType.setText("Url");
		}

		mholder.imageView.setImageResource(imgid);

		mholder.tvTitle.setText(fav.FavName);
		mholder.tvDate.setText(fav.CreatDate);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView tvTitle;
		TextView tvDate;
		TextView tvType;
	}
}
