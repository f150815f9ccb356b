/*
 * Shows a paged list of system alert messages in a WebView, building each page as HTML from the
 * server's list and letting page script call back into the fragment through the interface named
 * moa. Requests go out through MOANotificationAction and come back to refresh, which branches on
 * the task id. A list result renders a page, and a no-remind result lowers the stored alert count
 * and reloads page one. A count result stores the total used for paging, and an update result
 * reloads page one when the newest item's InfoGuid has changed. currentPage, maxPage, data and
 * noRemindCount are shared between the script callbacks and these results.
 */
package com.quaralia.mobileoa.frgs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOANotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class FrmMessageAlertsFragment extends MOABaseFragment implements
		BaseTask.BaseTaskCallBack {
	@InjectView(R.id.moa_message_alert_webview)
	WebView webView;
	MOANotificationAction notificationAction;
	/**
	 * Page size is kept as a string because it is sent as a request argument; getMaxPage parses it
	 * to count pages.
	 */
	String pageSize = "15";
	int currentPage;
	/**
	 * Edit state of the page; toggled by the right nav button and reset to false whenever a new
	 * page is rendered.
	 */
	boolean isWarn;
	/**
	 * Last list parsed for a rendered page; the update task's error handlers read it to choose
	 * between a full status view and a toast.
	 */
	ArrayList<MOAMessageInfoModel> data;
	boolean isCurrentFragment;
	/**
	 * Upper bound for nextPage; it stays 1024 until getMaxPage first runs while a page is
	 * rendered, then holds the computed page count.
	 */
	int maxPage = 1024;
	/**
	 * Number of ids from the last noReMind call, subtracted from the stored alert count when that
	 * request succeeds.
	 */
	int noRemindCount;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_message_alert);
		// Script must be enabled for the generated page's scripts and for their calls into the moa
		// interface registered below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.addJavascriptInterface(this, "moa");
		getNbBar().setNBTitle("消息提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.never_remend_btn);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		notificationAction = new MOANotificationAction(this);
		showProgress();
		// The first load always starts on page one.
		currentPage = 1;
		notificationAction.getAlertMsgList(pageSize, currentPage + "");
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

	@JavascriptInterface
	public void noReMind(String args) {
		// Ids arrive joined by semicolons, so "a;b;c" gives three; an empty string still splits
		// into one element, so the count is at least one.
		String[] reMindGuids = args.split(";");
		noRemindCount = reMindGuids.length;
		// 显示loading
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading();
			}
		});
		notificationAction.noRemindMailFeedMsg(reMindGuids);
	}

	@JavascriptInterface
	public void itemClick(String mailGuid) {
		// 点击事项打开相应的页面
		Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
		intent.putExtra("MAILGUID", mailGuid);
		startActivity(intent);
	}

	@JavascriptInterface
	public void nextPage() {
		// Increment first, then clamp: with maxPage 3 on page 3 the increment gives 4, which is
		// put back to 3 with a toast and no request is sent.
		currentPage++;
		if (currentPage > maxPage) {
			currentPage = maxPage;
			ToastUtil.toastShort(getContext(), "已经是最后一页");
		} else {
			// 显示loading
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading();
				}
			});
			notificationAction.getAlertMsgList(pageSize, currentPage + "");
		}
	}

	@JavascriptInterface
	public void lastPage() {
		// Same pattern going back: from page 1 the decrement gives 0, which is restored to 1 with
		// a toast and no request.
		currentPage--;
		if (currentPage < 1) {
			currentPage = 1;
			ToastUtil.toastShort(getContext(), "已经是第一页");
		} else {
			// 显示loading
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading();
				}
			});
			notificationAction.getAlertMsgList(pageSize, currentPage + "");
		}
	}

	@Override
	public void onNBRight() {
		// Flips the edit state and tells the page through its showWarn function, which
		// getHtmlContent defines to forward to showPage.
		if (isWarn) {
			isWarn = false;
			webView.loadUrl("javascript:showWarn(false)");
		} else {
			isWarn = true;
			webView.loadUrl("javascript:showWarn(true)");
		}
	}

	@Override
	public void onVisible() {
		// Each time the fragment becomes visible it refreshes the alert count and fetches a list
		// whose first id is compared with the stored one; the current page is not changed here.
		notificationAction.getAlertMsgNum();
		notificationAction.getAlertMsgListUpdate();
	}

	/**
	 * Builds a complete page; stylesheets and scripts load from app assets through absolute file
	 * URLs because the page is later loaded with no base URL.
	 */
	String getHtmlContent(ArrayList<MOAMessageInfoModel> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html lang='zh-CN'>");
		sb.append("<head>");
		sb.append("<meta charset='UTF-8'>");
		sb.append("<meta http-equiv='X-UA-Compatible' content='IE=Edge'>");
		sb.append("<meta name='renderer' content='webkit'>");
		sb.append("<meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' />");
		sb.append("<title>消息中心-系统提醒</title>");
		sb.append("<link rel='stylesheet' href='file:///android_asset/css/common.css'>");
		sb.append("<link rel='stylesheet' href='file:///android_asset/css/message.css'>");
		sb.append("<script type='text/javascript' src='file:///android_asset/js/zepto.min.js'></script>");
		sb.append("<script type='text/javascript' src='file:///android_asset/js/touch.js'></script>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<div class='message' id='msg-list'>");
		// 遍历数据生成页面
		for (MOAMessageInfoModel m : list) {
			String subTitle = "来自邮件《" + m.Subject + "》的反馈";
			sb.append("<section class='message-block edit'>"
					+ "<h3 class='message-title' data-mailid='"
					+ htmlText(m.MailGuid)
					+ "'><a class='unread' ><i class='messtage-ticon'></i>");
			sb.append(htmlText(m.Content));
			sb.append("</a></h3>");
			sb.append("<p class='message-con'>");
			sb.append(htmlText(subTitle));
			sb.append("</p>");
			sb.append("<div class='message-note'>");
			sb.append("<span class='message-from'>");
			sb.append(htmlText(m.DisplayName));
			sb.append("</span>");
			sb.append("<i class='message-time'>");
			sb.append(htmlText(m.FeedBackTime));
			sb.append("</i>");
			sb.append("</div>" + "<div class='select-area'><span class='edit-icon' data-id='"
					+ htmlText(m.InfoGuid) + "'></span></div>" + "</section>");
		}
		// 页码控件部分
		sb.append(" <div class='mui-content-padded'>"
				+ "<ul class='mui-pager'>"
				+ "<li class='mui-previous'>"
				+ "<a href='#' onclick='window.moa.lastPage();'>上一页</a>"
				+ "</li>"
				+ "<li class='mui-pagination'>"
				+ "<span class='mui-active'>"
				+ currentPage
				+ "</span>/"
				+ getMaxPage()
				+ "</li>"
				+ "<li class='mui-next'>"
				+ "<a href='#' onclick='window.moa.nextPage();'>下一页</a>"
				+ "</li></ul></div></div><a href='#' class='noremind-btn hidden' id='noremind-btn'>不再提醒</a>"
				+ "<script>var targetUrl = 'demo.html'</script>"
				+ "<script src='file:///android_asset/js/msg.js'></script>"
				+ "<script type='text/javascript'>function showWarn(flag){showPage(flag);}"
				+ "</script></body></html>");
		return sb.toString();
	}

	/**
	 * String.valueOf turns a null field into the text null, and htmlEncode escapes markup
	 * characters so server text cannot break tags or quoted attributes.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Pages come from the stored total under SYS_ALERT_MESSAGE, with missing or empty read as 0.
	 * With page size 15: 31 gives 2 plus 1 for the remainder, so 3; 30 gives 2; 15 gives 1; 10 and
	 * 0 give 1 through the less-than branch. A non-numeric stored value makes parseInt throw.
	 */
	int getMaxPage() {
		String msgCount = FrmDBService.getConfigValue("SYS_ALERT_MESSAGE");
		if (msgCount == null || "".equals(msgCount)) {
			msgCount = "0";
		}
		int page = Integer.parseInt(msgCount) / Integer.parseInt(pageSize);
		if (Integer.parseInt(msgCount) % Integer.parseInt(pageSize) != 0
				&& Integer.parseInt(msgCount) > Integer.parseInt(pageSize)) {
			page += 1;
		} else if (Integer.parseInt(msgCount) < Integer.parseInt(pageSize)) {
			page = 1;
		}
		maxPage = page;
		return page;
	}

	@Override
	public void refresh(int taskId, final Object obj) {
		// Both loading indicators are cleared for every task result before branching.
		hideLoading();
		hideProgress();
		if (taskId == MOANotificationAction.MOAGetSysAlertMessageListTaskID) {
			new FrmTaskDealFlow(
					(BaseActivity) getActivity(),
					(JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							// 处理业务
							webView.post(new Runnable() {
								@Override
								public void run() {
									data = notificationAction
											.getAlertMsgDic((JsonObject) obj);
									if (data.size() == 0) {
										// 显示无数据图片
										showStatus(
												R.drawable.ico_message_bubble,
												"暂无消息提醒");
									} else {
										// 展示列表
										// 保存第一条数据的guid
										if (currentPage == 1) {
											FrmDBService
													.setConfigValue(
															"Notificaton_First_Guid",
															data.get(0).InfoGuid);
										}
										// 新页面不在编辑状态
										isWarn = false;
										String htmlContent = getHtmlContent(data);
										// A null base URL works here because every asset link in
										// the HTML is absolute.
										webView.loadDataWithBaseURL(null,
												htmlContent, "text/html",
												"utf-8", null);
									}
								}
							});

						}
					},
					null,
					new FrmTaskDealFlow.NetErrorOperation() {

						@Override
						public void deal() {
							// 网络错误
							showStatus(ThemeConfig.getNetStatusIcon(),
									ThemeConfig.getNetStatusInfo());
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {

						@Override
						public void deal() {
							// 服务器错误
							showStatus(ThemeConfig.getServerStatusIcon(),
									"服务器请求失败");
						}
					}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAOnlineMessage_NoRemindTaskID) {
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							// 处理业务
							// 更新系统消息显示数量
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 更新系统消息的数量
									String localSysMsgNum = FrmDBService
											.getConfigValue("SYS_ALERT_MESSAGE");
									// Example: a stored count of 20 with three ids gives 17; a
									// stored 2 with three ids would be -1 and is clamped to 0. The
									// result is written back and shown on tab 0.
									int newCount = Integer
											.parseInt(localSysMsgNum)
											- noRemindCount;
									if (newCount < 0) {
										newCount = 0;
									}
									FrmDBService
											.setConfigValue(
													"SYS_ALERT_MESSAGE",
													String.valueOf(newCount));
									FrmMainTabbarFragment.mainTabbarFragment
											.changeTips(0,
													String.valueOf(newCount));
								}
							});
							// 重新请求数据
							currentPage = 1;
							notificationAction.getAlertMsgList(pageSize,
									currentPage + "");

						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {

						@Override
						public void deal() {
							// 网络错误
							ToastUtil.toastShort(getContext(), "网络请求超时");
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {

						@Override
						public void deal() {
							ToastUtil.toastShort(getContext(), "服务器请求失败");
						}
					}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAGetSysAlertNumTaskID) {
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							// 处理业务
							JsonObject userArea = ((JsonObject) obj)
									.getAsJsonObject("UserArea");
							JsonObject sysAlertNum = userArea
									.getAsJsonObject("SysAlertNum");
							String SystemMessageNum = sysAlertNum.get(
									"SystemMessageNum").getAsString();
							FrmDBService.setConfigValue("SYS_ALERT_MESSAGE",
									SystemMessageNum);
							FrmMainTabbarFragment.mainTabbarFragment.changeTips(
									0, SystemMessageNum);
						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {

						@Override
						public void deal() {
							// 网络错误
							ToastUtil.toastShort(getContext(), "网络请求超时");
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {

						@Override
						public void deal() {
							ToastUtil.toastShort(getContext(), "服务器请求失败");
						}
					}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAGetSysAlertMessageListUpdateTaskID) {
			new FrmTaskDealFlow((BaseActivity) getActivity(),
					(JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
						@Override
						public void deal() {
							// 处理业务
							ArrayList<MOAMessageInfoModel> data = notificationAction
									.getAlertMsgDic((JsonObject) obj);
							if (data != null && data.size() > 0) {
								MOAMessageInfoModel model = data.get(0);
								String localInfoGuid = FrmDBService
										.getConfigValue("Notificaton_First_Guid");
								// Only a changed first id triggers a reload of page one; an empty
								// or null result leaves the view as it is.
								if (!model.InfoGuid.equals(localInfoGuid)) {
									// 刷新一次
									currentPage = 1;
									notificationAction.getAlertMsgList(pageSize,
											currentPage + "");
								}
							}

						}
					}, null, new FrmTaskDealFlow.NetErrorOperation() {
						@Override
						public void deal() {
							// 网络错误
							if (data == null || data.size() < 1) {
								showStatus(ThemeConfig.getNetStatusIcon(),
										ThemeConfig.getNetStatusInfo());
							} else {
								ToastUtil.toastShort(getContext(), "网络请求超时");
							}
						}
					}, new FrmTaskDealFlow.ServerErrorOperation() {

						@Override
						public void deal() {
							if (data == null || data.size() < 1) {
								showStatus(ThemeConfig.getServerStatusIcon(),
										"服务器请求失败");
							} else {
								ToastUtil.toastShort(getContext(), "服务器请求失败");
							}
						}
					}).dealFlow();
		}
	}

}
