/*
 * Shows one page-by-page mail list at a time, chosen by whichSegAction: 0 inbox, 1 sent, 2 task
 * mail, 3 unread. Every load goes through getEmailListTask, which starts a background task. Its
 * result returns to refresh with the task id, and refresh either replaces the list, appends a
 * page, removes a row or marks a row read. mDatas backs the adapter and is the only list that
 * these steps change. selectedIndex carries the swiped row from the menu click to the matching
 * result in refresh. currentPageIndex and keyWord shape each request and are reset together when
 * the box or search changes.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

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
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOAEmailListAdapter;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.quaralia.mobileoa.task.MOAEmailDeleteTask;
import com.quaralia.mobileoa.task.MOAEmailGetListTask;
import com.quaralia.mobileoa.task.MOAEmailSignTask;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MOAMailListActivity extends MOABaseActivity implements
		FrmSearchBar.SearchActionListener, AbsListView.OnScrollListener,
        BaseTask.BaseTaskCallBack, SegActionCallBack,
        AdapterView.OnItemClickListener {

	/**
	 * Task ids come back as taskId in refresh, and the switch there picks the handling by them.
	 * GetEmailListTask_ID replaces the list, while GetEmailMoreListTask_ID appends to it.
	 */
	private final int GetEmailListTask_ID = 1;
	private final int GetEmailMoreListTask_ID = 2;
	private final int DeleteEmailTask_ID = 3;
	private final int SignEmailTask_ID = 4;

	private FrmSearchBar searchBar;
    @InjectView(R.id.lv)
    SwipeMenuListView listView;
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeLayout;

	private MOAEmailListAdapter mAdapter;
	private List<MOAEmailListModel> mDatas;
	private ListFootLoadView footLoadView;
    private EpointGridPopView popupWindow;

	/**
	 * One-based page number, sent as a string. Fresh loads set it back to 1, and only the scroll
	 * listener raises it.
	 */
	private int currentPageIndex = 1;
	private String keyWord = "";
	/**
	 * Selected box: 0 inbox, 1 sent, 2 task mail, 3 unread. It picks the request box type, the
	 * adapter box type and the popup menu contents.
	 */
	private int whichSegAction = 0;
	/**
	 * Row index of a pending sign or delete, -1 when none is pending. refresh uses it to find the
	 * row, so mDatas must not be reordered while that task runs.
	 */
	private int selectedIndex = -1;
	/**
	 * A full page means more mail may exist. With 20 rows on page 1 the footer stays and scrolling
	 * may ask for page 2.
	 */
	public static final int pageSize = 20;

	/**
	 * Box type codes passed to the list task and to the adapter.
	 */
	public static final String boxType_receive = "100000";
	public static final String boxType_send = "100001";
	public static final String boxType_draft = "100002";
	public static final String boxType_recycle = "100003";

	public static final String boxType_task = "1";
	public static final String boxType_unread = "Mail_GetUnreadList_V6";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. initView adds the footer and swipe menu to listView, initData then
		// sets the adapter and starts the first load, and initEvent wires the listeners in
		// between.
		setLayout(R.layout.moa_list_layout);
		initView();
		initEvent();
		initData();

	}

	private void initView() {
		// The right nav button opens the grid popup built in onNBRight.
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		searchBar = new FrmSearchBar(getRootView(), this);
		// Tab taps arrive at segAction with index 0 or 1, which match the inbox and sent values of
		// whichSegAction.
		getNbBar().addNBCustomView(
				new ActionBarSeg(getActivity(), this, new String[] { "收件箱",
						"发件箱" }, R.drawable.frm_nav_tab_bg, 0).create());
		footLoadView = new ListFootLoadView(getActivity());
		// The footer is added before initData calls setAdapter, which older ListView versions
		// require, and initData removes it again until a full page arrives.
		listView.addFooterView(footLoadView);
		setSwipeMenu();

	}

	private void initEvent() {
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 and keeps the current box and keyword.
                currentPageIndex = 1;
                getEmailListTask(GetEmailListTask_ID);
            }
        });

        listView.setSwipeRefreshLayout(mSwipeLayout);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				// index is the item's place in the swipe menu: 0 sign, 1 delete, in the order
				// setSwipeMenu adds them.
				switch (index) {
				case 0:// 签收
					// In the sent box, signing opens the sign screen for that mail and no task is
					// started.
					if (whichSegAction == 1) {
						Intent intent = new Intent(getContext(),
								MOAMailSignActivity.class);
						intent.putExtra("MailGuid",
								mDatas.get(position).MAILGUID);
						startActivity(intent);
					} else {
						// haveread "1" means the row is already read, so only the success toast is
						// shown. Otherwise the row index is kept so refresh can mark that row once
						// the sign task returns.
						if (!"1".equals(mDatas.get(position).haveread)) {
							selectedIndex = position;
							MOAEmailSignTask signTask = new MOAEmailSignTask(
									SignEmailTask_ID, MOAMailListActivity.this);
							signTask.mailGuids = mDatas.get(position).MAILGUID;
							signTask.start();
						} else {
							EpointToast.showShort(getContext(), "签收成功");
						}
					}

					break;

				case 1:// 删除
					// The loading view shown here is hidden again when the delete result reaches
					// refresh.
					showLoading();
					selectedIndex = position;
					MOAEmailDeleteTask deleteTask = new MOAEmailDeleteTask(
							DeleteEmailTask_ID, MOAMailListActivity.this);
					deleteTask.mailGuidList = mDatas.get(position).MAILGUID;
					deleteTask.start();
					break;
				}
			}
		});
	}

	private void initData() {
		mDatas = new ArrayList<MOAEmailListModel>();
		mAdapter = new MOAEmailListAdapter(getContext(), mDatas);
		mAdapter.setBoxType(boxType_receive);
		listView.setAdapter(mAdapter);
        // The footer stays off until the first result shows a full page.
        listView.removeFooterView(footLoadView);
        showLoading();
        getEmailListTask(GetEmailListTask_ID);
	}

	private SwipeMenuCreator creator;

	private void setSwipeMenu() {
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// Clearing first leaves exactly two items, sign at 0 and delete at 1, which is
				// what the click switch expects.
				menu.removeAllItem();
				// create "sign" item
				SwipeMenuItem signItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				signItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				signItem.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				// set item title
				signItem.setTitle("签收");
				// set item title fontsize
				signItem.setTitleSize(18);
				// set item title font color
				signItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(signItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(MOANetDiskAction.dp2px(90, getContext()));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);
	}

	/**
	 * Maps whichSegAction to a box type. A value outside 0 to 3 leaves boxType unset. The id
	 * passed in decides whether refresh replaces or appends the result.
	 */
	private void getEmailListTask(int id) {
		MOAEmailGetListTask mTask = new MOAEmailGetListTask(id,
				MOAMailListActivity.this);
		if (whichSegAction == 0)
			mTask.boxType = boxType_receive;
		else if (whichSegAction == 1) {
			mTask.boxType = boxType_send;
		} else if (whichSegAction == 2) {
			mTask.boxType = boxType_task;
		} else if (whichSegAction == 3) {
			mTask.boxType = boxType_unread;
		}
		mTask.currentPageIndex = currentPageIndex + "";
		mTask.keyWord = keyWord;
		mTask.start();
	}

	@Override
	public void onNBRight() {
		// The popup is built lazily and set to null after any icon click, so the next tap rebuilds
		// it for the box selected at that moment.
		if (popupWindow == null) {
			String[] titles;
			int[] images;
			// Inbox and sent offer unread and task mail, unread (3) offers every other box, and
			// task mail (2) offers inbox and sent. Write mail and favourites are always there.
			if (whichSegAction < 2) {
				titles = new String[] { "写邮件", "未读邮件", "任务邮件", "收藏夹" };
				images = new int[] { R.drawable.moa_email_add_btn,
						R.drawable.moa_email_unread_btn,
						R.drawable.moa_email_task_btn,
						R.drawable.moa_email_collect_btn };
			} else if (whichSegAction > 2) {
				titles = new String[] { "写邮件", "收件箱", "发件箱", "任务邮件", "收藏夹" };
				images = new int[] { R.drawable.moa_email_add_btn,
						R.drawable.moa_email_inbox_btn,
						R.drawable.moa_email_outbox_btn,
						R.drawable.moa_email_task_btn,
						R.drawable.moa_email_collect_btn };
			} else {
				titles = new String[] { "写邮件", "收件箱", "发件箱", "收藏夹" };
				images = new int[] { R.drawable.moa_email_add_btn,
						R.drawable.moa_email_inbox_btn,
						R.drawable.moa_email_outbox_btn,
						R.drawable.moa_email_collect_btn };
			}
			// A final copy is needed so the listener can read the titles. Clicks are matched by
			// title text because item positions differ between the three menus.
			final String[] finalTitles = titles;
			popupWindow = new EpointGridPopView(getActivity(), getNbBar()
					.nbRight, titles, images, new IconClickListener() {
				@Override
				public void iconClick(int index) {
					if ("任务邮件".equals(finalTitles[index])) {
						getNbBar().setNBTitle(finalTitles[index]);
						whichSegAction = 2; // 任务邮件
						getNewData();
					} else if ("收件箱".equals(finalTitles[index])) {
						whichSegAction = 0;
						// Going back to inbox or sent shows the tab control again in place of the
						// title, and clickAction moves the selected tab to match.
						getNbBar().nbCustomLayout.setVisibility(View.VISIBLE);
						getNbBar().nbTitle.setVisibility(View.GONE);
						((ActionBarSeg) getNbBar().getNBCustomView())
								.clickAction(0);
						getNewData();

					} else if ("发件箱".equals(finalTitles[index])) {
						whichSegAction = 1;
						getNbBar().nbCustomLayout.setVisibility(View.VISIBLE);
						getNbBar().nbTitle.setVisibility(View.GONE);
						((ActionBarSeg) getNbBar().getNBCustomView())
								.clickAction(1);
						getNewData();
					} else if ("写邮件".equals(finalTitles[index])) {
						Intent intent = new Intent(getContext(),
								MOAMailEditActivity.class);
						intent.putExtra("viewtitle", "写邮件");
						// Request code 1 is checked in onActivityResult to reload after sending.
						startActivityForResult(intent, 1);
					} else if ("未读邮件".equals(finalTitles[index])) {
						getNbBar().setNBTitle(finalTitles[index]);
						whichSegAction = 3; // 未读邮件
						getNewData();
					} else if ("收藏夹".equals(finalTitles[index])) {
						Intent intent = new Intent(getContext(),
								MOACollectionActivity.class);
						startActivity(intent);
					}
					popupWindow = null;
				}
			});
			// One column per item keeps all icons in a single row.
			popupWindow.setNumColumns(titles.length);
		}
		popupWindow.showOrDismiss();
	}

	private void getNewData() {
		// Switching box drops the search: keyword cleared, page 1, no loading view shown.
		searchBar.clearKeyWord();
		keyWord = "";
		currentPageIndex = 1;
		getEmailListTask(GetEmailListTask_ID);// 获取数据
	}

	/**
	 * 导航栏 切换所选项卡
	 */
	@Override
	public void segAction(int i) {
		// Tapping the tab that is already selected does not reload.
		if (i == whichSegAction)
			return;
		whichSegAction = i;
		getNewData();
	}

	/**
	 * 搜索框触发搜索刷新
	 */
	@Override
	public void search(String keyWord) {
		this.keyWord = keyWord.trim();
		currentPageIndex = 1;
		showLoading();
		getEmailListTask(GetEmailListTask_ID);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops at the last row and the list is at least a full
		// page. getCount includes the footer: 20 rows plus footer gives 21, which is at least
		// 1*20, so page 2 is requested. With 15 rows the footer was removed and 15 < 20, so
		// nothing is requested.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getCount() >= currentPageIndex * pageSize) {
			currentPageIndex++;
			getEmailListTask(GetEmailMoreListTask_ID);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row's position equals mDatas.size(), so this check ignores taps on it.
		if (position < mDatas.size()) {
			selectedIndex = position;
			Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
			intent.putExtra("MAILGUID", mDatas.get(position).MAILGUID);
			// Only the sent box opens details as sent mail, and every other box uses the inbox
			// type.
			intent.putExtra("boxType", whichSegAction == 1 ? boxType_send
					: boxType_receive);
			startActivity(intent);
			// The row is shown as read at once, without waiting for the server.
			mDatas.get(position).haveread = "1";
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		// Every result hides the loading view and stops the refresh spinner before the result
		// itself is handled.
		hideLoading();
        mSwipeLayout.setRefreshing(false);
        // The switch runs inside the BusinessOperation handed to FrmTaskDealFlow along with the
        // JSON result.
        new FrmTaskDealFlow(MOAMailListActivity.this, (JsonObject) obj,
                new FrmTaskDealFlow.BusinessOperation() {
                    @Override
                    public void deal() {
                        switch (taskId) {
                            case GetEmailListTask_ID:
                                // Callers of GetEmailListTask_ID all set the page to 1 first, so
                                // the result is taken as the whole list.
                                mDatas.clear();
                                mDatas.addAll(MOAEmailAction.getEmailListInfo(obj));
                                // With page 1 and 12 rows, 12 < 20 so the footer is removed. With
                                // 20 rows the footer is added back if an earlier short result took
                                // it away.
                                if (mDatas.size() < currentPageIndex * pageSize) {// 邮件全部加载完毕
                                    if (listView.getFooterViewsCount() > 0)
                                        listView.removeFooterView(footLoadView);
                                } else if (listView.getFooterViewsCount() < 1) {// 刷新之后底部刷新条状态未改变
                                    listView.addFooterView(footLoadView);
                                }

                                if (whichSegAction == 0) // 收件箱
                                    mAdapter.setBoxType(boxType_receive);
                                else if (whichSegAction == 1) // 发件箱
                                    mAdapter.setBoxType(boxType_send);
                                else if (whichSegAction == 2) // 任务邮件
                                    mAdapter.setBoxType(boxType_task);
                                else if (whichSegAction == 3)// 未读邮件
                                    mAdapter.setBoxType(boxType_unread);
                                mAdapter.notifyDataSetChanged();
                                // After a full reload the list is scrolled back to the top.
                                listView.setSelection(0);
                                // An empty result only counts as an empty search when a keyword is
                                // set.
                                if (mDatas.size() == 0 && !"".equals(keyWord))
                                    EpointToast.showShort(getContext(), "搜索为空");
                                break;

                            case GetEmailMoreListTask_ID:
                                mDatas.addAll(MOAEmailAction.getEmailListInfo(obj));
                                // On page 2, 20 + 7 = 27 < 40 removes the footer. With exactly 40
                                // it stays and the next stop at the end asks for page 3.
                                if (mDatas.size() < currentPageIndex * pageSize) {
                                    if (listView.getFooterViewsCount() > 0)
                                        listView.removeFooterView(footLoadView);
                                }
                                mAdapter.notifyDataSetChanged();
                                break;
                            case DeleteEmailTask_ID:
                                hideLoading();
                                // Removes the row the delete was started for. Holding the index
                                // means the list must not change before this result arrives.
                                mDatas.remove(selectedIndex);
                                mAdapter.notifyDataSetChanged();
                                selectedIndex = -1;
                                EpointToast.showShort(getContext(), "删除成功");
                                break;
                            case SignEmailTask_ID:
                                // Marks the row that the sign task was started for as read, then
                                // clears the pending index.
                                mDatas.get(selectedIndex).haveread = "1";
                                mAdapter.notifyDataSetChanged();
                                selectedIndex = -1;
                                EpointToast.showShort(getContext(), "签收成功");
                                break;
                        }
                    }
                }, null, null, null).dealFlow();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the compose screen. The list reloads from page 1 after a successful
		// send, keeping the keyword.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Uses GetEmailListTask_ID, so refresh replaces the list and does not append.
			currentPageIndex = 1;
			getEmailListTask(GetEmailListTask_ID);
		}
	}
}
