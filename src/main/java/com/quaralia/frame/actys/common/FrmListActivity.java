/*
 * onCreate wires up the swipe list, pull-to-refresh and the search bar, then shows the loader and
 * requests page 1. Three triggers call getData: pull-to-refresh and search reset to page 1, and
 * reaching the footer moves on one page. refresh merges each result into dataList: page 1 replaces
 * the list, later pages append to it, and the footer stays only while full pages keep arriving. A
 * page shorter than pageSize marks the end; a final page of exactly 20 rows keeps the footer and
 * costs one more request, which comes back empty.
 */
package com.quaralia.frame.actys.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用分页列表页面：搜索、下拉刷新、滚动到底加载下一页、侧滑菜单。
 * 子类在getData()里用currentPageIndex/keyWord发起请求并把refreshHandler设为本页面，
 * 在initAdapter()里设置adapter（数据在dataList中）。请求结果可以是一页数据的List，
 * 也可以是标准返回的JsonObject（UserArea.InfoList[].Info，按setModel给定的类解析）。
 */
public abstract class FrmListActivity extends MOABaseActivity implements BaseRequestor.RefreshHandler,
		FrmSearchBar.SearchActionListener {

	/** 当前页，从1开始 */
	public int currentPageIndex = 1;
	/** 每页条数，用于判断是否还有下一页 */
	private int pageSize = 20;
	/** 搜索关键字 */
	public String keyWord = "";
	public BaseAdapter adapter;
	/**
	 * Shared with the subclass's adapter. Rows stay in request order, and any position at or
	 * beyond its size belongs to the footer.
	 */
	@SuppressWarnings("rawtypes")
	public List dataList = new ArrayList();

	/**
	 * Needed only for JsonObject results. When it is unset, a JsonObject result is treated as an
	 * empty page.
	 */
	private Class<?> modelClass;
	private SwipeMenuListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private FrmSearchBar searchBar;
	private ListFootLoadView footLoadView;
	private TextView tvEmpty;
	/**
	 * Set when a request starts and cleared in refresh. Only the scroll trigger checks it, so
	 * pull-to-refresh or search can still start while a page load is pending.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_list_activity);
		String title = getIntent().getStringExtra("viewtitle");
		if (!TextUtils.isEmpty(title)) {
			getNbBar().setNBTitle(title);
		}
		listView = (SwipeMenuListView) findViewById(R.id.frm_list_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.frm_list_refresh);
		tvEmpty = (TextView) findViewById(R.id.frm_list_empty);
		searchBar = new FrmSearchBar(getRootView(), this);
		footLoadView = new ListFootLoadView(getContext());

		// Must run before setAdapter below, because adapter stays null until the subclass assigns
		// it.
		initAdapter();
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				createMenu(menu);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				menuClick(position, menu, index);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 底部"加载更多"栏不算数据行
				if (position >= 0 && position < dataList.size()) {
					itemClick(parent, view, position);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 加载栏露出来时取下一页
				if (!isLoading && listView.getFooterViewsCount() > 0 && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNextPage();
				}
			}
		});
		listView.setSwipeRefreshLayout(swipeRefreshLayout);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});

		showLoading();
		// The first load, started with the loading view showing.
		refreshData();
	}

	/**
	 * 按currentPageIndex、keyWord取数据，结果交给refresh
	 */
	public abstract void getData();

	/**
	 * 创建adapter，数据源为dataList
	 */
	public abstract void initAdapter();

	/**
	 * 数据行的类，标准返回按它解析
	 */
	public void setModel(Class<?> c) {
		modelClass = c;
	}

	/**
	 * 侧滑菜单，默认没有菜单项
	 */
	public void createMenu(SwipeMenu menu) {
		menu.removeAllItem();
	}

	/**
	 * 点击数据行：收起打开着的侧滑菜单
	 */
	public void itemClick(AdapterView<?> parent, View view, int position) {
		listView.closeMenu();
	}

	/**
	 * 点击侧滑菜单项：收起菜单
	 */
	public void menuClick(int position, SwipeMenu menu, int index) {
		listView.closeMenu();
	}

	/**
	 * 从第一页重新加载
	 */
	private void refreshData() {
		// Resetting to 1 makes refresh clear dataList when the result arrives rather than now, so
		// the old rows stay visible during the reload.
		isLoading = true;
		currentPageIndex = 1;
		getData();
	}

	void loadNextPage() {
		isLoading = true;
		// Incremented before the request is sent; refresh steps it back if the result is null.
		currentPageIndex++;
		getData();
	}

	@Override
	public void search(String keyWord) {
		// Null becomes "" and surrounding spaces are trimmed. The trimmed keyword also decides
		// between the search-empty text and the no-data text.
		this.keyWord = keyWord == null ? "" : keyWord.trim();
		showLoading();
		refreshData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object obj) {
		// Every result stops all loading indicators first, whatever its outcome.
		hideLoading();
		swipeRefreshLayout.setRefreshing(false);
		isLoading = false;
		// On failure, rows already shown are kept. The empty message appears only when there is
		// nothing to show.
		if (obj == null) {
			// 请求失败，页码退回
			if (currentPageIndex > 1) {
				currentPageIndex--;
			}
			EpointToast.showShort(getActivity(), "网络异常");
			if (dataList.isEmpty()) {
				showEmpty("网络异常，下拉刷新重试");
			}
			return;
		}
		// Any other result type, or a JsonObject that fails checkReturn, leaves page empty. On
		// page 1 that still clears the list and leads to the empty message.
		List page = new ArrayList();
		if (obj instanceof List) {
			page = (List) obj;
		} else if (obj instanceof JsonObject) {
			if (MOACommonAction.checkReturn(obj, true, getContext()) && modelClass != null) {
				page = MOACommonAction.getListDataFromJson(obj, modelClass);
			}
		}
		if (currentPageIndex == 1) {
			dataList.clear();
		}
		dataList.addAll(page);
		// A short page removes the footer, which stops scroll loading. A full page restores the
		// footer if an earlier short page had removed it.
		if (page.size() < pageSize) {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footLoadView);
			}
		} else if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footLoadView);
		}
		adapter.notifyDataSetChanged();
		if (dataList.isEmpty()) {
			showEmpty(TextUtils.isEmpty(keyWord) ? "暂无数据" : "搜索为空");
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	private void showEmpty(String text) {
		tvEmpty.setText(text);
		tvEmpty.setVisibility(View.VISIBLE);
	}
}
