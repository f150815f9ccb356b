/*
 * Binds a contact list that is expected to be sorted already by sortLetters. Each row shows an
 * optional group letter, a round head photo, the name and an optional subtitle. A row shows its
 * letter only when it is the first row whose letter matches its own, which getView checks through
 * getSectionForPosition and getPositionForSection. Head photos load through the shared ImageLoader
 * with memory and disk caching, and one placeholder covers loading, an empty URL and failure.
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
import com.quaralia.mobileoa.model.MOASortModel;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通讯录人员列表（已按拼音首字母排好序）：每组第一行上方显示分组字母，
 * 并可按字母找到该组第一行的位置，供右侧字母索引条跳转。
 */
public class MOASortAdapter extends BaseAdapter {

	private Context context;
	private List<MOASortModel> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;

	public MOASortAdapter(Context context, List<MOASortModel> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// Built once per adapter and reused on every row, so each displayImage call shares the
		// same cache and placeholder settings.
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_man_head_bg)
				.showImageForEmptyUri(R.drawable.img_man_head_bg)
				.showImageOnFail(R.drawable.img_man_head_bg)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 数据变化（如过滤）后刷新列表
	 */
	public void updateListView(List<MOASortModel> list) {
		// The new list is kept by reference, and notifyDataSetChanged makes the ListView ask again
		// for getCount and getView.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moa_sort_adapter, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.sort_catalog);
			holder.ivHead = (RoundedImageView) convertView.findViewById(R.id.sort_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.sort_name);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.sort_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MOASortModel m = list.get(position);
		// 本行是所在分组的第一行时显示分组字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// Example: with letters A, A, B, row 1 maps to 'A', whose first row is 0, so it takes
			// the GONE branch. Row 2 maps to 'B', which is first found at 2, so it lands here.
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(m.sortLetters);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(m.getName());
		if (TextUtils.isEmpty(m.title)) {
			holder.tvTitle.setVisibility(View.GONE);
		} else {
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(m.title);
		}
		imageLoader.displayImage(m.photoUrl, holder.ivHead, headOptions);
		return convertView;
	}

	/**
	 * 某行所在分组的字母（字符值）
	 */
	private int getSectionForPosition(int position) {
		String letters = list.get(position).sortLetters;
		// A null or empty sortLetters counts as '#', and only the first character is compared, so
		// "AB" and "A" fall into one group.
		return TextUtils.isEmpty(letters) ? '#' : letters.charAt(0);
	}

	/**
	 * 分组字母（如'A'）第一次出现的行位置，没有该分组时返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each getView costs O(n). Rows must be sorted so each
		// group is contiguous, or the later rows of a split group show no header.
		for (int i = 0; i < list.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView tvLetter;
		RoundedImageView ivHead;
		TextView tvName;
		TextView tvTitle;
	}
}
