/*
 * Shows a list of attachment sources and opens a list screen for the one tapped. onCreate sets the
 * layout and hides the tab row and its line. initData then picks four or five title and icon
 * pairs, depending on MOABaseInfo.isWxxEnable(), and attaches AttachAdapter, which draws row i
 * from titles[i] and iconRes[i]. A tap starts MOAChooseAttachListActivity with that row's title
 * and type under request code 1000, and a result of 1000 from it closes this screen as well.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOAChooseAttachManagerActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Default entries; index i here must match index i in iconRes and case i in onItemClick.
	 */
	String[] titles = { "待办", "邮件", "分类信息", "网络硬盘" };
	int[] iconRes = new int[] { R.drawable.moa_attacth_icon_todo,
			R.drawable.moa_attacth_icon_mail,
			R.drawable.moa_attacth_icon_classify,
			R.drawable.moa_attacth_icon_netdisk };

	@InjectView(R.id.moa_attach_manager_listview)
	ListView listView;

	@InjectView(R.id.moa_attach_manager_tab_layout)
	LinearLayout tabLayout;

	@InjectView(R.id.moa_attach_manager_tab_layout_line)
	LinearLayout tabLayoutLine;

	AttachAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_attach_manager);
		getNbBar().setNBTitle("附件库");

		listView.setOnItemClickListener(this);
		tabLayout.setVisibility(View.GONE);
		tabLayoutLine.setVisibility(View.GONE);

		initData();
	}

	private void initData() {
		// Only the value 1 adds the fifth entry, and both arrays are replaced together so they
		// stay the same length, because getView indexes iconRes with a position bounded by
		// titles.length.
		if (MOABaseInfo.isWxxEnable() == 1) {
			titles = new String[] { "待办", "邮件", "分类信息", "网络硬盘", "微消息" };
			iconRes = new int[] { R.drawable.moa_attacth_icon_todo,
					R.drawable.moa_attacth_icon_mail,
					R.drawable.moa_attacth_icon_classify,
					R.drawable.moa_attacth_icon_netdisk,
					R.drawable.moa_attacth_icon_other
			};
		}
		adapter = new AttachAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view,
			final int position, long id) {
		Intent intent = new Intent(MOAChooseAttachManagerActivity.this,
				MOAChooseAttachListActivity.class);
		// The position is the row index, so it picks the same entry as titles[position]; case 4 is
		// reachable only when initData built five rows, and the default case launches the intent
		// without extras.
		switch (position) {
		case 0: {// 待办
			intent.putExtra("viewtitle", "待办");
			intent.putExtra("type", "TODO");
		}
			break;
		case 1: {
			intent.putExtra("viewtitle", "邮件");
			intent.putExtra("type", "MAIL");
		}
			break;
		case 2: {
			intent.putExtra("viewtitle", "分类信息");
			intent.putExtra("type", "CLASSITFY");
		}
			break;
		case 3: {
			intent.putExtra("viewtitle", "网络硬盘");
			intent.putExtra("type", "NETDISK");
		}
			break;
		case 4: {
			intent.putExtra("viewtitle", "微消息");
			intent.putExtra("type", "IM");
		}
			break;
		default:
			break;
		}
		startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An attachment was chosen in the list screen, so close this one too
		if (requestCode == 1000 && resultCode == 1000) {
			finish();
		}
	}

	public class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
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
			ViewHolder mholder = null;
			// Rows are recycled: a view is inflated and its ViewHolder stored as the tag only
			// once, and a reused view takes its holder back from the tag instead of calling
			// findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.moa_netdisk_rootfolder_adapter, null);
				mholder = new ViewHolder();
				mholder.iv = (ImageView) convertView.findViewById(R.id.iv);
				mholder.tv = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(mholder);
			} else {
				mholder = (ViewHolder) convertView.getTag();
			}
			String title = titles[position];
			mholder.tv.setText(title);
			mholder.iv.setImageResource(iconRes[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv;
		}
	}

}
