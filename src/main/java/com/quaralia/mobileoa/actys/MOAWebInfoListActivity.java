/*
 * Shows a paged, searchable list of web info items for the category passed in the intent, with
 * pull-to-refresh and load-more on scroll. Every load goes through getWebInfoListTask, which hands
 * the current page index, category and keyword to a background task, and the result comes back in
 * refresh, keyed by task id. Task id 1 replaces the list (first load, refresh or search), and task
 * id 2 appends the next page. currentPageIndex and the footer row together decide whether another
 * page may be requested. A tapped item is marked read locally after its detail screen is started.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.adapter.MOAWebInfoListAdapter;
import com.quaralia.mobileoa.model.MOAWebInfoModel;
import com.quaralia.mobileoa.task.MOAWebInfoGetViewTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOAWebInfoListActivity extends MOABaseActivity implements
		AdapterView.OnItemClickListener, BaseTask.BaseTaskCallBack, FrmSearchBar.SearchActionListener,
		AbsListView.OnScrollListener {

	@InjectView(R.id.lv)
	ListView listView;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * Trimmed search text sent with every request. An empty value means no filter, and a non-empty
	 * value makes an empty first page show the empty-search toast.
	 */
	private String keyWord = "";

	private MOAWebInfoListAdapter mAdapter;

	private List<MOAWebInfoModel> mDatas;
	private ListFootLoadView footLoadView;

	/**
	 * One-based number of the last page requested. It is reset to 1 before each replacing load and
	 * incremented just before a load-more request, so refresh already sees the advanced value.
	 */
	private int currentPageIndex = 1;
	/**
	 * Items per page. It is used to judge whether the data so far filled every page: a count below
	 * currentPageIndex * pageSize means there are no more pages.
	 */
	public static final int pageSize = 20;
	private String categoryGuid;

	/**
	 * Task ids passed to the task and echoed back to refresh, where they tell a replacing load
	 * from an appending one.
	 */
	private final int WebInfoGetViewTask_ID = 1;
	private final int WebInfoGetMoreViewTask_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_list_layout);
		new FrmSearchBar(getRootView(), this);

		// The footer is added before setAdapter so the list is set up to hold footer views.
		// initData removes it again until a full page arrives.
		footLoadView = new ListFootLoadView(getActivity());
		listView.addFooterView(footLoadView);

		initEvent();
		initData();

	}

	private void initEvent() {
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPageIndex = 1;
				getWebInfoListTask(WebInfoGetViewTask_ID);
			}
		});
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		mDatas = new ArrayList<MOAWebInfoModel>();
		mAdapter = new MOAWebInfoListAdapter(getContext(), mDatas);
		listView.setAdapter(mAdapter);
		listView.removeFooterView(footLoadView);
		// This may be null when the intent carries no such extra, and it is passed to the task as
		// is.
		categoryGuid = getIntent().getStringExtra("CategoryGuid");
		showProgress();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	private void getWebInfoListTask(int taskNumber) {
		MOAWebInfoGetViewTask asyncTask = new MOAWebInfoGetViewTask(
				taskNumber, this);
		// The task takes the page index as a string.
		asyncTask.currentPageIndex = currentPageIndex + "";
		asyncTask.categoryGuid = categoryGuid;
		asyncTask.keyWord = keyWord;
		asyncTask.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The load-more footer row has position mDatas.size() and opens nothing.
		if (position >= mDatas.size())
			return;
		Intent intent = new Intent(getContext(), MOAWebInfoDetailActivity.class);
		intent.putExtra("viewtitle", "信息详情");
		intent.putExtra("InfoGuid", mDatas.get(position).InfoGuid);
		startActivity(intent);
		mDatas.get(position).IsRead = "1";
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		// Every task result ends all three loading indicators, whichever one started the request.
		hideProgress();
		hideLoading();
		mSwipeLayout.setRefreshing(false);

		// FrmTaskDealFlow receives the JSON result and the deal callback, and the list is changed
		// only inside deal.
		new FrmTaskDealFlow(this,
				(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

					@Override
					public void deal() {
						switch (taskId) {
						case WebInfoGetViewTask_ID:
							mDatas.clear();
							mDatas.addAll(MOAWebInfoAction.getWebInfoList(obj));

							// Example: a first page of 20 items gives 20 < 1*20, which is false,
							// so the footer is kept. A first page of 12 items gives 12 < 20, so
							// the footer is removed.
							if (mDatas.size() < currentPageIndex * pageSize) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footLoadView);
								}
							} else {
								if (listView.getFooterViewsCount() < 1) {
									listView.addFooterView(footLoadView);
								}
							}
							mAdapter.notifyDataSetChanged();
							// The contents were replaced, so the list scrolls back to the top.
							listView.setSelection(0);
							if (mDatas.size() == 0
									&& !"".equals(MOAWebInfoListActivity.this.keyWord))
								EpointToast.showShort(getContext(), "搜索为空!");
							break;
						case WebInfoGetMoreViewTask_ID:
							mDatas.addAll(MOAWebInfoAction.getWebInfoList(obj));

							// Example: if page 2 returns 15 items, the total is 35 and 35 < 2*20 =
							// 40, so the footer is removed. If page 2 returns 20 items, the total
							// of 40 keeps the footer.
							if (mDatas.size() < currentPageIndex * pageSize) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footLoadView);
								}
							}

							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}, null, null, null).dealFlow();
	}

	@Override
	public void search(String text) {
		// A search always restarts from page 1 with a replacing load.
		keyWord = text.trim();
		currentPageIndex = 1;
		showLoading();
		getWebInfoListTask(WebInfoGetViewTask_ID);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once scrolling stops at the end of a full list
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer row when it is present. With 20 items plus the footer
			// the count is 21, the last visible position 20 matches, and 21 >= 1*20 requests page
			// 2. Without the footer, a short list such as 35 items after page 2 fails 35 >= 40, so
			// no further page is requested.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (view.getCount() >= currentPageIndex * pageSize) {
					currentPageIndex++;
					getWebInfoListTask(WebInfoGetMoreViewTask_ID);
				}
			}
		}
	}
}
