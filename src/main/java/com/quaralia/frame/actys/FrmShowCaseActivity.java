/*
 * Lists the framework's demo screens and opens the one tapped. initItemList fills itemList with
 * CaseItem entries, and ListAdapter draws each as a numbered text row. onItemClick builds an
 * Intent from the entry at the tapped position: entries with an activity class start that
 * activity, and the rest open FrmCaseContentActivity with the fragment class name.
 */
package com.quaralia.frame.actys;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.frame.smp.SMPCommonListViewActivity;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.webloader.view.EJSFragment;

import java.util.ArrayList;
import java.util.List;

public class FrmShowCaseActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Rows are matched to itemList entries by position.
	 */
	ListView listCase;
	/** 各个Demo标题 */
	List<CaseItem> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_showcase);
		listCase = (ListView) findViewById(R.id.listCase);
		listCase.setOnItemClickListener(this);
		// Must run before setAdapter, because the adapter reads itemList for its count and row
		// titles.
		initItemList();
		listCase.setAdapter(new ListAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent();
		// Every target receives the entry title under viewtitle.
		intent.putExtra("viewtitle", itemList.get(position).title);

		if (EJSFragment.class.getName().equals(itemList.get(position).fragment)) {
			// 自定义EJS API相关界面加载本地HTML页面
			intent.putExtra("PAGE_URL", itemList.get(position).description);
		}

		// 如果是Activity的定义方式
		if (itemList.get(position).activity != null) {
			// A non-null activity takes precedence over the fragment name; only the
			// SMPCommonListViewActivity entry sets it.
			intent.setClass(getActivity(), itemList.get(position).activity);
		} else {
			intent.setClass(getActivity(), FrmCaseContentActivity.class);
			intent.putExtra("fragment", itemList.get(position).fragment);
		}
		startActivity(intent);
	}

	public void initItemList() {
		// A new list is built on each call; entries keep the order they are added in, and rows are
		// numbered from that order.
		itemList = new ArrayList<CaseItem>();
		CaseItem itemRefresh = new CaseItem("下拉刷新与加载更多", null,
				"com.quaralia.frame.smp.SMPListLoadRefreshFragment");
		itemList.add(itemRefresh);

		CaseItem itemPullMenu1 = new CaseItem("下拉菜单（一）", null, "com.quaralia.frame.smp.SMPPullMenuFragment");
		itemList.add(itemPullMenu1);

		CaseItem itemPullMenu2 = new CaseItem("下拉菜单（二）", null, "com.quaralia.frame.smp.SMPPullMenu2Fragment");
		itemList.add(itemPullMenu2);

		CaseItem itemNavBarTab = new CaseItem("导航栏切换按钮", null,
				"com.quaralia.frame.smp.SMPNavBarTabButtonFragment");
		itemList.add(itemNavBarTab);

		CaseItem itemIOSToggleButton = new CaseItem("iOS风格ToggleButton", null,
				"com.quaralia.frame.smp.SMPIOSToggleButton");
		itemList.add(itemIOSToggleButton);

		CaseItem itemLockPattern = new CaseItem("LockPattern", null,
				"com.quaralia.frame.smp.SMPLockPatternTestsFragment");
		itemList.add(itemLockPattern);

		CaseItem itemCustomDialog = new CaseItem("自定义Dialog", null,
				"com.quaralia.frame.smp.SMPCustomDialogFragment");
		itemList.add(itemCustomDialog);

		CaseItem itemCustomToast = new CaseItem("自定义Toast", null,
				"com.quaralia.frame.smp.SMPCustomToastFragment");
		itemList.add(itemCustomToast);

		CaseItem itemIOSActionSheet = new CaseItem("iOS风格ActionSheet", null,
				"com.quaralia.frame.smp.SMPActionSheetFragment");
		itemList.add(itemIOSActionSheet);

		CaseItem itemSwipeMenuListView = new CaseItem("侧滑菜单ListView", null,
				"com.quaralia.frame.smp.SMPSwipeMenuListViewFragment");
		itemList.add(itemSwipeMenuListView);

		CaseItem itemCircleProgressbar = new CaseItem("加载进度条", null,
				"com.quaralia.frame.smp.SMPCircleProgressbarFragment");
		itemList.add(itemCircleProgressbar);

		CaseItem itemShapeLoadingView = new CaseItem("仿58同城loading控件", null,
				"com.quaralia.frame.smp.SMPShapeLoadingViewFragment");
		itemList.add(itemShapeLoadingView);

		CaseItem itemRoundImageCase = new CaseItem("圆角图片控件与异步加载", null,
				"com.quaralia.frame.smp.SMPRoundImageCaseFragment");
		itemList.add(itemRoundImageCase);

		CaseItem itemEpointProgressCase = new CaseItem("弹出加载对话框", null,
				"com.quaralia.frame.smp.SMPEpointProgressFragment");
		itemList.add(itemEpointProgressCase);

		CaseItem itemShowStatusCase = new CaseItem("显示状态提示页面", null,
				"com.quaralia.frame.smp.SMPShowStatusFragment");
		itemList.add(itemShowStatusCase);

		CaseItem itemCommonSearch = new CaseItem("通用搜索", null,
				"com.quaralia.frame.smp.SMPCommonSearchFragment");
		itemList.add(itemCommonSearch);
		
		CaseItem itemSelectPhoto = new CaseItem("多图片选择以及预览", null,
				"com.quaralia.frame.smp.SMPSelectPhotosFragment");
		itemList.add(itemSelectPhoto);
		
		CaseItem itemScanner = new CaseItem("二维码工具", null,
				"com.quaralia.frame.smp.SMPZxingScanFragment");
		itemList.add(itemScanner);
		
		CaseItem itemRecyclerView = new CaseItem("RecyclerView控件", null,
				"com.quaralia.frame.smp.SMPRecyclerViewFragment");
		itemList.add(itemRecyclerView);
		
		CaseItem itemListViewActivity = new CaseItem("通用列表Activity", null,
				SMPCommonListViewActivity.class);
		itemList.add(itemListViewActivity);
		
		// The second argument is the page address that onItemClick passes on as PAGE_URL; the
		// other fragment entries leave it null.
		CaseItem itemEJS = new CaseItem("自定义EJS API", "file:///android_asset/index.html",
				"com.quaralia.webloader.view.EJSFragment");
		itemList.add(itemEJS);

		CaseItem itemViewPage = new CaseItem("侧滑切换页面", null,
				"com.quaralia.frame.smp.SMPViewPageFragment");
		itemList.add(itemViewPage);

		CaseItem itemNavigation = new CaseItem("按钮切换页面", null,
				"com.quaralia.frame.smp.SMPNavigationFragment");
		itemList.add(itemNavigation);
	}

	/**
	 * @function listview适配器
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; onItemClick reads itemList by position
			// instead of using them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made for every row, and convertView is not reused.
			TextView tv = new TextView(getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Left, top and bottom padding are converted from dp via DensityUtil; the right
			// padding of 10 is passed as raw pixels.
			tv.setPadding(DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 15), 10,
					DensityUtil.dip2px(getContext(), 15));
			// Numbering starts at 1, so position 0 shows "1、下拉刷新与加载更多".
			tv.setText((position + 1) + "、" + itemList.get(position).title);
			return tv;
		}

	}

	/**
	 * @function 展示样例Item
	 */
	class CaseItem {
		/** 若要跳转Activity，则为空 */
		public String fragment;
		/**
		 * Shown as the row text and sent as viewtitle.
		 */
		public String title;
		/**
		 * Page address for the EJS entry; null for the others.
		 */
		public String description;
		/**
		 * Activity to start directly; null for entries made with the fragment constructor, which
		 * sends the click to FrmCaseContentActivity.
		 */
		public Class activity;

		/**
		 * 
		 * @param title
		 *            页面名称
		 * @param description
		 *            EJSFragment 加载的页面地址，例如：file:///android_asset/index.html
		 * @param fragmentClassName
		 *            Fragment全路径
		 */
		public CaseItem(String title, String description, String fragmentClassName) {
			this.title = title;
			this.description = description;
			this.fragment = fragmentClassName;
		}

		/**
		 * Leaves fragment null; onItemClick uses the given activity instead.
		 */
		public CaseItem(String title, String description, Class activity) {
			this.title = title;
			this.description = description;
			this.activity = activity;
		}
	}
}
