package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.ListFootLoadView;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOANotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.adapter.MessageAlertAdapter;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.quaralia.mobileoa.utils.MessageAlertListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Paged alert list with pull-to-refresh, swipe-to-dismiss and load-more. Every request result
 * arrives in refresh, which dispatches on the task id.
 */
public class FrmMessage2AlertsFragment extends MOABaseFragment implements
		BaseTask.BaseTaskCallBack, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	boolean isCurrentFragment;

	@InjectView(R.id.moa_message_alert_listView)
	MessageAlertListView listView;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;
	MessageAlertAdapter adapter;

	ArrayList<MOAMessageInfoModel> data = new ArrayList<MOAMessageInfoModel>();
	MOANotificationAction notificationAction;
	int currentPage;
	/**
	 * Kept as a string for the request, but refresh parses it to detect the last page, so it must
	 * stay numeric.
	 */
	String pageSize = "10";

	/**
	 * Messages dismissed by the last no-remind request; the success handler subtracts this from
	 * the stored alert count.
	 */
	int noRemindCount;

	ListFootLoadView footLoadView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLayout(R.layout.moa_message2_alert);

		getNbBar().setNBTitle("消息提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		notificationAction = new MOANotificationAction(this);

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFirstPage();
			}
		});
		footLoadView = new ListFootLoadView(getActivity());
		// The footer is added before setAdapter and removed right after, so it can be added and
		// removed later. It stays hidden until a full page arrives.
		listView.addFooterView(footLoadView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setSwipeRefreshLayout(mSwipeLayout);
		listView.setOnDismissCallback(new MessageAlertListView.OnDismissCallback() {

			@Override
			public void onDismiss(int dismissPosition) {
				MOAMessageInfoModel info = (MOAMessageInfoModel) adapter
						.getItem(dismissPosition);

				// The item leaves both the backing list and the adapter before the server is told.
				data.remove(info);
				adapter.remove(info);

				String[] reMindGuids = new String[] { info.InfoGuid };
				noRemindCount = reMindGuids.length;
				notificationAction.noRemindMailFeedMsg(reMindGuids);

				String localInfoGuid = FrmDBService
						.getConfigValue("Notificaton_First_Guid");
				// If the dismissed item is the recorded newest one, the record is cleared so the
				// next update check no longer matches it and reloads page 1.
				if (info.InfoGuid.equals(localInfoGuid)) {
					FrmDBService.setConfigValue("Notificaton_First_Guid", "");
				}
			}
		});

		adapter = new MessageAlertAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		listView.removeFooterView(footLoadView);

		getStatusItem().getIvStatus().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						hideStatus();
						// Same as getFirstPage, but with the loading view shown and the status
						// view hidden first.
						currentPage = 1;
						notificationAction.getAlertMsgList(pageSize,
								String.valueOf(currentPage));
					}
				});

		showLoading();
		getFirstPage();
		notificationAction.getAlertMsgNum();
	}

	void getFirstPage() {
		currentPage = 1;
		notificationAction.getAlertMsgList(pageSize, String.valueOf(currentPage));
	}

	void getNextPage() {
		// Pages are 1-based. currentPage is the page last requested, and the list handler replaces
		// data only when it is 1.
		currentPage++;
		notificationAction.getAlertMsgList(pageSize, String.valueOf(currentPage));
	}

	@Override
	public void onResume() {
		super.onResume();
		isCurrentFragment = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isCurrentFragment = false;
	}

	@Override
	public void onVisible() {
		// Updates the count; that handler then runs the update check.
		notificationAction.getAlertMsgNum();
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		hideLoading();
		if (taskId == MOANotificationAction.MOAOnlineMessage_NoRemindTaskID) {
			// Result of marking a message as no longer to be reminded
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {

							String localSysMsgNum = FrmDBService
									.getConfigValue("SYS_ALERT_MESSAGE");

							// Example: a stored count of 5 with one dismissal gives 4. The result
							// is clamped at 0.
							int newCount = Integer.parseInt(localSysMsgNum)
									- noRemindCount;
							if (newCount < 0) {
								newCount = 0;
							}

							FrmDBService.setConfigValue(
									"SYS_ALERT_MESSAGE",
									String.valueOf(newCount));
							FrmMainTabbarFragment.mainTabbarFragment.changeTips(
									0, String.valueOf(newCount));

							// Dismissing the last visible item refetches page 1.
							if (data.size() == 0) {
								currentPage = 1;
								notificationAction.getAlertMsgList(pageSize,
										String.valueOf(currentPage));
							} else {
								if (listView.getFooterViewsCount() == 1) {
									listView.removeFooterView(footLoadView);
								}
							}
						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {
						@Override
						public void deal() {
							ToastUtil.toastShort(getContext(), "网络请求超时");
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {
						@Override
						public void deal() {
							ToastUtil.toastShort(getContext(), "服务器请求失败");
						}
					}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAGetSysAlertNumTaskID) {
			// Result of the unread alert count request
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							// Expects UserArea.SysAlertNum.SystemMessageNum. It is stored as a
							// string and shown on tab 0.
							String SystemMessageNum = ((JsonObject) obj)
									.getAsJsonObject("UserArea")
									.getAsJsonObject("SysAlertNum")
									.get("SystemMessageNum").getAsString();
							FrmDBService.setConfigValue(
									"SYS_ALERT_MESSAGE",
									SystemMessageNum);
							FrmMainTabbarFragment.mainTabbarFragment.changeTips(
									0, SystemMessageNum);

							// Fetches the newest alert to see whether the shown list is stale.
							notificationAction.getAlertMsgListUpdate();
						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {
						@Override
						public void deal() {
							ToastUtil.toastShort(getContext(), "网络请求超时");
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {
						@Override
						public void deal() {
							ToastUtil.toastShort(getContext(), "服务器请求失败");
						}
					}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAGetSysAlertMessageListTaskID) {
			// Result of a paged alert list request
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							mSwipeLayout.setRefreshing(false);
							// Page 1 replaces the list; later pages append to it.
							if (currentPage == 1) {
								data.clear();
							}

							ArrayList<MOAMessageInfoModel> pageData = notificationAction
									.getAlertMsgDic((JsonObject) obj);

							data.addAll(pageData);

							// A short page means there are no more pages. Example: with size 10,
							// receiving 7 items removes the footer, while receiving 10 keeps it,
							// so the next scroll to the end requests another page.
							if (pageData.size() < Integer.parseInt(pageSize)) {
								if (listView.getFooterViewsCount() == 1) {
									listView.removeFooterView(footLoadView);
								}
							} else {
								if (listView.getFooterViewsCount() == 0) {
									listView.addFooterView(footLoadView);
								}
							}
							adapter.notifyDataSetChanged();

							if (data.size() == 0) {
								showStatus(R.drawable.ico_message_bubble,
										"暂无消息提醒");
							} else {
								if (currentPage == 1) {
									// Recorded only for page 1, so the update check compares
									// against the top of the list.
									FrmDBService.setConfigValue(
											"Notificaton_First_Guid",
											data.get(0).InfoGuid);
								}
							}
						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {
						@Override
						public void deal() {
							showStatus(ThemeConfig.getNetStatusIcon(),
									ThemeConfig.getNetStatusInfo());
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {
						@Override
						public void deal() {
							showStatus(ThemeConfig.getServerStatusIcon(),
									"服务器请求失败");
						}
					}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAGetSysAlertMessageListUpdateTaskID) {
			// Result of the update check; reload when the newest alert changed
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							ArrayList<MOAMessageInfoModel> list = notificationAction
									.getAlertMsgDic((JsonObject) obj);
							if (list != null && list.size() > 0) {
								MOAMessageInfoModel model = list.get(0);
								String localInfoGuid = FrmDBService
										.getConfigValue("Notificaton_First_Guid");
								// Reloads only when the server's newest alert differs from the
								// recorded one.
								if (!model.InfoGuid.equals(localInfoGuid)) {
									currentPage = 1;
									notificationAction.getAlertMsgList(pageSize,
											String.valueOf(currentPage));
								}
							} else if (list != null && list.size() == 0) {
								showStatus(R.drawable.ico_message_bubble,
										"暂无消息提醒");
							}

						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {
						@Override
						public void deal() {
							// With items shown, an error is only a toast so the list stays
							// visible; an empty list gets the status view.
							if (data != null && data.size() >= 1) {
								ToastUtil.toastShort(getContext(), "网络请求超时");
							} else {
								showStatus(ThemeConfig.getNetStatusIcon(),
										ThemeConfig.getNetStatusInfo());
							}
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {
						@Override
						public void deal() {
							if (data != null && data.size() >= 1) {
								ToastUtil.toastShort(getContext(), "服务器请求失败");
							} else {
								showStatus(ThemeConfig.getServerStatusIcon(),
										"服务器请求失败");
							}
						}
					}).dealFlow();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
		intent.putExtra("MAILGUID",
				((MOAMessageInfoModel) adapter.getItem(position)).MailGuid);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once scrolling stops at the footer
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// The attached footer is the only "more pages" flag; without it, reaching the end
			// loads nothing.
			if (listView.getFooterViewsCount() == 1) {
				getNextPage();
			}
		}
	}
}
