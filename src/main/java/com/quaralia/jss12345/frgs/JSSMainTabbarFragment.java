/*
 * Shows a four-tab bottom bar and swaps the page in the content area to match the selected tab.
 * The TabBar built in onCreateView reports clicks; each click stores the index, highlights the tab
 * and calls setItem(). setItem passes a PageFactory to FrmMainTabbarFragment.showTabPage, which
 * calls back into createTabFragment for the page. The selected index is saved in the state bundle
 * under "index", read back in onCreate, and applied in onActivityCreated once the view exists.
 */
package com.quaralia.jss12345.frgs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.frame.R;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.frgs.FrmMessageAlertsFragment;
import com.quaralia.webloader.model.WebLoaderModel;
import com.quaralia.webloader.view.EJSFragment;

/**
 * 12345主页标签栏：首页、平台简介、受理方式、消息，切换时显示对应页面并调用其onVisible()
 */
public class JSSMainTabbarFragment extends Fragment {

	/**
	 * Titles and Icons are parallel arrays. Their order fixes the positions that createTabFragment
	 * tests (0 is home, 3 is messages), and Titles.length sets the range setItem accepts.
	 */
	static final String[] Titles = { "首页", "平台简介", "受理方式", "消息" };
	static final int[] Icons = { R.drawable.frm_tab_home, R.drawable.frm_tab_info, R.drawable.frm_tab_accept,
			R.drawable.frm_tab_message };

	/**
	 * 当前选中的标签
	 */
	public int index = 0;
	/**
	 * Assigned in onCreateView, so it stays null until the view has been created.
	 */
	public FrmMainTabbarFragment.TabBar tabbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jss_main_tabbar, container, false);
		tabbar = new FrmMainTabbarFragment.TabBar((LinearLayout) view.findViewById(R.id.jss_main_tabbar), Titles,
				Icons, new FrmMainTabbarFragment.TabBar.OnTabClickListener() {
					@Override
					public void onTabClick(int i) {
						index = i;
						tabbar.changeSelectedIcon(i);
						setItem(i);
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so tabbar is already set. It reapplies both the highlight and
		// the page for an index that onCreate may have restored.
		tabbar.changeSelectedIcon(index);
		setItem(index);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	/**
	 * 新建第i个标签的页面：首页、消息提醒，或显示12345网页的页面
	 */
	Fragment createTabFragment(int i) {
		if (i == 0) {
			return new HomeFragment();
		}
		if (i == 3) {
			return new FrmMessageAlertsFragment();
		}
		// Positions 1 and 2 each get an EJSFragment titled with the tab name. Position 1 loads
		// JianjieUrl and the other loads ShowLiUrl, with navigation shown and the back button
		// hidden.
		WebLoaderModel model = new WebLoaderModel();
		model.pageTitle = Titles[i];
		model.pageUrl = i == 1 ? JSSDefaultConfig.JianjieUrl : JSSDefaultConfig.ShowLiUrl;
		model.showNavigation = true;
		model.showBackButton = false;
		EJSFragment fragment = new EJSFragment();
		fragment.model = model;
		return fragment;
	}

	/**
	 * 显示第i个标签的页面（标签栏的选中状态由调用方设置）
	 */
	public void setItem(int i) {
		// Out-of-range indexes are ignored. So are calls before the view exists, because the
		// content container belongs to this fragment's view.
		if (i < 0 || i >= Titles.length || getView() == null) {
			return;
		}
		// The container id, the tag prefix and the tab count go to the shared helper. The inner
		// factory only forwards to this class's createTabFragment.
		FrmMainTabbarFragment.showTabPage(this, R.id.jss_main_tab_content, "JSSMainTab", Titles.length, i,
				new FrmMainTabbarFragment.PageFactory() {
					@Override
					public Fragment createTabFragment(int i) {
						return JSSMainTabbarFragment.this.createTabFragment(i);
					}
				});
	}
}
