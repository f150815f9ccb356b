/*
 * Lists to-do or done items in pages of PageSize, with a segment switch, a search bar,
 * pull-to-refresh, a type filter popup and loading of further pages on scroll. Every request goes
 * through moaTodoAction.GetTodoListTask with currentKeyword, IsTodo, PageIndex and PageSize. The
 * reply arrives in refresh under GetLstDataTaskId, where page 1 clears moaTodoAction.handleList
 * before the new rows are appended. The footer view doubles as the "more pages" flag: it stays
 * only while the last page came back full. Tapping an item opens MOATodoDetailActivity, and a
 * non-cancelled return reloads page 1.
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
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.adapter.MOATodoListAdapter;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.google.gson.JsonObject;

import java.util.List;

public class MOATodoListActivity extends MOABaseActivity
		implements
			AbsListView.OnScrollListener,
			BaseTask.BaseTaskCallBack,
			FrmSearchBar.SearchActionListener,
			AdapterView.OnItemClickListener,SegActionCallBack {
	/**
	 * true means to-do items (segment 0) and false means done items; the value is sent with each
	 * request and passed to the detail screen as "1" or "0".
	 */
	public boolean IsTodo = true;
	private final String[] todoTitles = { "待办", "已办" };

	public MOATodoListAdapter handleAdapter;
	MOATodoAction moaTodoAction;
	/**
	 * A reply shorter than this marks the end of the list in refresh.
	 */
	public final int PageSize = 20;
	/**
	 * 1-based page number; each reset action sets it to 1 and only scrolling increments it, and
	 * refresh reads it when the reply arrives to decide between replacing and appending.
	 */
	public int PageIndex = 1;
	/**
	 * Set only by search and reused by refresh, paging, filter and segment requests, so they keep
	 * the active keyword.
	 */
	public String currentKeyword = "";
	SwipeRefreshLayout mSwipeLayout;

	ListFootLoadView footLoadView;
	@InjectView(R.id.lv)
	ListView mlistview;

	EpointGridPopView popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MOATodoAction.setTodoCustomURL(this);
		setLayout(R.layout.moa_todolist);
		moaTodoAction = new MOATodoAction(this);
		// ActionBarSeg reports the tapped tab index to segAction.
		getNbBar().addNBCustomView(
				new ActionBarSeg(getActivity(), this, todoTitles,
						R.drawable.frm_nav_tab_bg, 0).create());
		showProgress();
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.GONE);
		new FrmSearchBar(getRootView(), this);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				PageIndex = 1;
				moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex,
						PageSize);
			}
		});
		footLoadView = new ListFootLoadView(getActivity());
		// The footer is added before setAdapter, so the list is prepared for footers when the
		// adapter is attached; it is removed right after, so no footer shows until a full page
		// arrives.
		mlistview.addFooterView(footLoadView);
		mlistview.setOnScrollListener(this);
		mlistview.setOnItemClickListener(this);

		// The adapter gets moaTodoAction.handleList, the list that refresh clears and fills in
		// place before calling notifyDataSetChanged.
		handleAdapter = new MOATodoListAdapter(moaTodoAction.handleList, this);

		mlistview.setAdapter(handleAdapter);
		mlistview.removeFooterView(footLoadView);
	}

	@Override
	public void onNBRight() {
		// The popup is built on the first tap and reused; showOrDismiss toggles it.
		if (popupWindow == null) {
			String[] iconsname = { "发文", "收文", "审批", "全部" };
			int[] iconsid = { R.drawable.moa_todo_fw, R.drawable.moa_todo_sw,
					R.drawable.moa_todo_sp, R.drawable.moa_todo_other };
			popupWindow = new EpointGridPopView(getActivity(),
					getNbBar().nbRight, iconsname, iconsid,
					new IconClickListener() {

						@Override
						public void iconClick(int itemPosition) {
							// The filter is kept on moaTodoAction.CurrentHandleType rather than
							// passed as an argument; for example, icon 0 gives "fw", and icon 3 or
							// any unknown index gives "" for all types.
							switch (itemPosition) {
								case 0 :
									moaTodoAction.CurrentHandleType = "fw";
									break;
								case 1 :
									moaTodoAction.CurrentHandleType = "sw";
									break;
								case 2 :
									moaTodoAction.CurrentHandleType = "sp";
									break;
								case 3 :
									moaTodoAction.CurrentHandleType = "";
									break;
								default :
									moaTodoAction.CurrentHandleType = "";
									break;
							}
							// Changing the type filter restarts from page 1 with the current
							// keyword, which later paging uses too.
							PageIndex = 1;
							moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex,
									PageSize);
						}
					});
			popupWindow.setNumColumns(4);
		}
		popupWindow.showOrDismiss();
	}

	/**
	 * 当不滚动时
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断是否滚动到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& mlistview.getFooterViewsCount() == 1) {
			// The request fires only when scrolling stops on the last row, which is the footer,
			// and the footer is present; for example, 20 items plus the footer give a count of 21,
			// so position 20 loads page 2.
			PageIndex++;
			moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex,
					PageSize);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void refresh(int taskId, Object obj) {
		switch (taskId) {
			case MOATodoAction.GetLstDataTaskId :
				// The spinners are cleared on every reply before FrmTaskDealFlow passes the result
				// to deal.
				mSwipeLayout.setRefreshing(false);
				hideProgress();
				hideLoading();
				new FrmTaskDealFlow(this, (JsonObject) obj,
						new FrmTaskDealFlow.BusinessOperation() {

							@Override
							public void deal() {
								List<MOATodoHandleModel> pageLst = MOATodoAction
										.getListByJson((JsonObject) obj);
								// Page 1 comes from a search, filter, segment switch,
								// pull-to-refresh or a return from details, so the list is
								// replaced; later pages are appended.
								if (PageIndex == 1) {
									moaTodoAction.handleList.clear();
								}
								for (MOATodoHandleModel handle : pageLst) {
									moaTodoAction.handleList.add(handle);
								}
								// With PageSize 20, a reply of 20 rows keeps or adds the footer so
								// that scrolling asks for the next page, while 7 rows removes it,
								// which also stops onScrollStateChanged. The footer count checks
								// keep at most one footer.
								if (pageLst.size() < PageSize) {
									if (mlistview.getFooterViewsCount() == 1)
										mlistview.removeFooterView(footLoadView);
								} else {
									if (mlistview.getFooterViewsCount() == 0)
										mlistview
												.addFooterView(footLoadView);
								}
								handleAdapter.notifyDataSetChanged();
							}
						}, null, null, null).dealFlow();
				break;

			default :
				break;
		}
	}

	@Override
	public void search(String s) {
		PageIndex = 1;
		// The loading view shown here is hidden in refresh.
		showLoading();
		currentKeyword = s;
		moaTodoAction.GetTodoListTask(s, IsTodo, PageIndex, PageSize);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position at or past handleList.size() is the footer row and is ignored.
		if (position < moaTodoAction.handleList.size()) {
			MOATodoHandleModel mhandle = moaTodoAction.handleList.get(position);
			// An empty or null flag is written back into the model as "0".
			if (mhandle.CanHanle == null || mhandle.CanHanle.equals("")) {
				mhandle.CanHanle = "0";
			}
			// In to-do mode, "-1" shows the toast but still opens the details, while "0" shows the
			// toast and stays here; in done mode, or for any other value, the details open
			// directly.
			if (mhandle.CanHanle.equals("-1")) {
				if (IsTodo) {
					EpointToast.showShort(getActivity(), "该待办请在PC端处理!");
				}
			} else if (mhandle.CanHanle.equals("0") && IsTodo) {
				EpointToast.showShort(getActivity(), "该待办请在PC端处理!");
				return;
			}

			Intent mintent = new Intent(this, MOATodoDetailActivity.class);
			mintent.putExtra("messageitemguid", mhandle.MessageItemGuid);
			mintent.putExtra("istodo", IsTodo ? "1" : "0");
			mintent.putExtra("CanHanle", mhandle.CanHanle);
			// onActivityResult reloads page 1 for any result other than RESULT_CANCELED and does
			// not check this request code.
			startActivityForResult(mintent, 23);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			PageIndex = 1;
			moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex,
					PageSize);
		}
	}

	@Override
	public void segAction(int SegIndex) {
		// Segment 0 selects to-do items and any other index selects done items; the keyword is
		// kept and paging restarts.
		if (SegIndex == 0) {
			IsTodo = true;
		} else {
			IsTodo = false;
		}
		PageIndex = 1;
		moaTodoAction.GetTodoListTask(currentKeyword, IsTodo, PageIndex, PageSize);
	}
}
