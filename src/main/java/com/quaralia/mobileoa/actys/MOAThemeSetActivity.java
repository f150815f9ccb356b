/*
 * Shows the themes from ThemeConfig.getThemes() as a list of preview images, with a check image
 * visible on the theme ThemeConfig reports as selected. Tapping a preview calls selectTheme, which
 * stores that theme's id, re-renders the rows so the check moves, and rebuilds the navigation bar.
 * itemList is loaded once in onCreate and shared by the adapter and selectTheme, so an adapter
 * position always indexes the same list.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.action.theme.ThemeItem;
import com.quaralia.frame.core.res.ResManager;

import java.util.List;

public class MOAThemeSetActivity extends MOABaseActivity {
	List<ThemeItem> itemList;
	ListView themeListView;
	ThemeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("主题选择");
		setLayout(R.layout.moa_theme);
		themeListView = (ListView) findViewById(R.id.themeListView);
		itemList = ThemeConfig.getThemes();
		adapter = new ThemeListAdapter();
		themeListView
				.setAdapter(adapter);
	}

	/**
	 * Keeps the two image views found in one row so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public ImageView themeBgItem;
		public ImageView isSelectedItem;
	}

	class ThemeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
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
			// Only a fresh row inflates the layout and stores its holder as the tag; a recycled
			// convertView gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater mInflater = LayoutInflater
						.from(MOAThemeSetActivity.this.getContext());
				convertView = mInflater.inflate(
						R.layout.moa_themelist_adapter, null);
				holder.themeBgItem = (ImageView) convertView
						.findViewById(R.id.themeBgItem);

				holder.isSelectedItem = (ImageView) convertView
						.findViewById(R.id.isSelectedItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ThemeItem item = itemList.get(position);
			holder.themeBgItem.setImageResource(ResManager.getDrawableInt(item.showImage));

			// Both branches set visibility because a recycled row may still show the previous
			// row's check mark.
			if(ThemeConfig.isThemeSelected(item.themeId)){
				holder.isSelectedItem.setVisibility(View.VISIBLE);
			}else{
				holder.isSelectedItem.setVisibility(View.GONE);
			}

			// A listener is attached on each bind so it captures this row's current position.
			holder.themeBgItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTheme(position);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * The theme id must be stored before notifyDataSetChanged, because getView reads
	 * ThemeConfig.isThemeSelected to place the check mark.
	 */
	public void selectTheme(int position){
		//设置主题样式
		ThemeConfig.setThemeConfig(itemList.get(position).themeId);
		//更新视图
		adapter.notifyDataSetChanged();
		//重新装载导航条
		initNB();
	}

}
