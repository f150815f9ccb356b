/*
 * Lists app configuration entries, each shown as an icon loaded through the image loader, a module
 * name and an on/off switch. getView reuses row views through ViewHolder tags. The switch's
 * listener passes the new state to MOAAppExtendAction.changeConfig and stores it in the model's
 * configValue ("1" for on, "0" for off), which is the value that later binding reads to set the
 * switch. getItem returns null and getItemId returns 0.
 */
package com.quaralia.mobileoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.mobileoa.action.MOAAppExtendAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MOAAppListAdapter extends BaseAdapter {
	public Context context;
	public List<MOAAppConfigModel> list;
	ImageLoader imageLoader;

	public MOAAppListAdapter(Context context, List<MOAAppConfigModel> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			int layout = R.layout.moa_appextend_adapter;
			convertView = mInflater.inflate(layout, null);

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvAppTitle = (TextView) convertView.findViewById(R.id.tvAppTitle);
			holder.toggleApp = (Switch) (convertView.findViewById(R.id.toggleApp));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MOAAppConfigModel m = list.get(position);
		// The stored image path is turned into a full icon URL by MOACommonAction before loading.
		String imageUrl = MOACommonAction.getPlatformAppIconUrl(m.imageUrl);
		imageLoader.displayImage(imageUrl, holder.ivIcon,
				FrmAction.getImageLoaderOptions(0, 0, true, true));
		holder.tvAppTitle.setText(m.moduleName);

		// The listener is replaced on every bind, so a recycled switch reports to the model at
		// this row's position.
		holder.toggleApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MOAAppExtendAction.changeConfig(m.moduleId, isChecked);
				m.configValue = isChecked ? "1" : "0";
				list.set(position, m);
			}
		});
		// configValue must not be null. Any value other than "1" shows the switch off.
		if (m.configValue.equals("1")) {
			holder.toggleApp.setChecked(true);
		} else {
			holder.toggleApp.setChecked(false);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvAppTitle;
		public Switch toggleApp;
	}
}
