/*
 * Shows a contact picker list that mixes departments and users. Each entry is a map whose "type"
 * key is "ou" for a department. Department rows show only the OUName and an arrow, with wider
 * padding. User rows show a name, a department-and-title subtitle and a photo, and in multi-choice
 * mode a check mark driven by the "check" key. setData swaps the backing list and redraws,
 * setSingleChoose hides check marks, and itemClickFlag stops user rows from starting photo loads
 * while it is set.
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
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MOAContactOuAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * When true, user rows skip starting a photo load and leave whatever the head view already
	 * shows.
	 */
	public boolean itemClickFlag = false;
	Context context;
	ImageLoader imageLoader;
	/**
	 * Vertical padding in pixels, converted in the constructor from 15 dp for department rows and
	 * 5 dp for user rows.
	 */
	float deptPadding;
	float userPadding;
	boolean isSingleChoose;

	public MOAContactOuAdapter(ArrayList<HashMap<String, Object>> list,
			Context ctxt) {
		mData = list;
		context = ctxt;
		imageLoader = ImageLoader.getInstance();
		deptPadding = DensityUtil.dip2px(context, 15);
		userPadding = DensityUtil.dip2px(context, 5);
	}

	public void setData(ArrayList<HashMap<String, Object>> list) {
		mData = list;
		notifyDataSetChanged();
	}

	/**
	 * Once this is set there is no way back to multi-choice, and every row bound afterwards hides
	 * its check view.
	 */
	public void setSingleChoose() {
		isSingleChoose = true;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewHolder mholder;
		if (convertView == null) {
			mholder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.moa_contact_ou_adapter,
					null);
			mholder.tvTitle = (TextView) convertView
					.findViewById(R.id.dept_title);
			mholder.tvSubTitle = (TextView) convertView
					.findViewById(R.id.dept_subtitle);
			mholder.ivHead = (RoundedImageView) convertView
					.findViewById(R.id.dept_headImageView);
			mholder.ivArrow = (ImageView) convertView
					.findViewById(R.id.dept_arrow);
			mholder.ivCheck = (ImageView) convertView
					.findViewById(R.id.dept_check);
			if (isSingleChoose) {
				mholder.ivCheck.setVisibility(View.GONE);
			}
			convertView.setTag(mholder);

		} else {
			mholder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = mData.get(position);
		// Each branch sets the visibility of every view it shows or hides, because a recycled row
		// may last have been the other kind.
		if ("ou".equals(map.get("type"))) {
			mholder.tvSubTitle.setVisibility(View.GONE);
			mholder.tvTitle.setText(map.get("OUName").toString());
			mholder.ivHead.setVisibility(View.GONE);
			mholder.ivArrow.setVisibility(View.VISIBLE);
			mholder.ivCheck.setVisibility(View.GONE);
			convertView.setPadding(0, (int) deptPadding, 0, (int) deptPadding);
		} else {
			mholder.tvSubTitle.setVisibility(View.VISIBLE);
			mholder.ivHead.setVisibility(View.VISIBLE);
			mholder.ivArrow.setVisibility(View.GONE);
			convertView.setPadding(0, (int) userPadding, 0, (int) userPadding);

			if (map.get("DisplayName") != null)
				mholder.tvTitle.setText(map.get("DisplayName").toString());
			// Example: OUName "Sales" with Title "Manager" gives "Sales:Manager". An empty or
			// missing title gives just "Sales", and a missing OUName gives an empty subtitle.
			String title = map.get("Title") == null ? null : map.get("Title").toString();
			if (map.get("OUName") != null) {
				if (title == null || "".equals(title))
					mholder.tvSubTitle.setText(map.get("OUName").toString());
				else
					mholder.tvSubTitle.setText(map.get("OUName").toString()
							+ ":" + title);

			} else
				mholder.tvSubTitle.setText("");

			if (map.get("UserGuid") != null && !itemClickFlag) {
				String url = MOACommonAction.getRealPhotoUrl(map
						.get("UserGuid").toString());
				imageLoader.displayImage(
						url,
						mholder.ivHead,
						FrmAction.getImageLoaderOptions(0,
								R.drawable.img_man_head_bg, true, true));
			}
			if (!isSingleChoose && map.get("check") != null) {
				// The "check" value must be a Boolean. Its presence alone is what makes the check
				// view visible.
				boolean check = (Boolean) map.get("check");
				mholder.ivCheck.setVisibility(View.VISIBLE);
				if (check) {
					mholder.ivCheck.setImageResource(R.drawable.moa_checked_btn);
				} else {
					mholder.ivCheck
							.setImageResource(R.drawable.moa_unchecked_btn);
				}
			} else {
				mholder.ivCheck.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvSubTitle;
		RoundedImageView ivHead;
		ImageView ivArrow;
		ImageView ivCheck;
	}
}
