/*
 * Shows one published-information item, identified by the InfoGuid extra, by chaining background
 * tasks through the shared refresh callback. The favourite check always runs first, then the
 * detail fetch, and then a feedback fetch for items that are neither links nor attachments.
 * Results land in detailInfo and feedBackList, which getLoadHtml turns into page HTML using the
 * two templates and fontState. The collect icon's tag records the favourite state that click
 * handling reads back. Request codes route results from the favourite and feedback screens into
 * refreshed state.
 */
package com.quaralia.mobileoa.actys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.mobileoa.action.MOAWebInfoAction;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.quaralia.mobileoa.model.MOAWebInfoDetailModel;
import com.quaralia.mobileoa.model.MOAWebInfoFeedBackModel;
import com.quaralia.mobileoa.model.MOAWebInfoAttachModel;
import com.quaralia.mobileoa.task.MOACollectCheckTask;
import com.quaralia.mobileoa.task.MOACollectDeleteTask;
import com.quaralia.mobileoa.task.MOAWebInfoGetDetailTask;
import com.quaralia.mobileoa.task.MOAWebInfoGetFeedBackTask;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信息公开详情界面
 */
public class MOAWebInfoDetailActivity extends MOABaseActivity implements
		BaseTask.BaseTaskCallBack {
	// 通知任务名定义
	private final int GetHasCollectTask_ID = 1;
	// 通知任务名定义
	private final int DeleteCollectTask_ID = 2;
	// 通知任务名定义
	private final int GetWebInfoDetailTask_ID = 3;
	// 通知任务名定义
	private final int GetWebInfoFeedBackTask_ID = 4;
	// 添加收藏请求码
	private final int AddFavRequestCode = 5;
	// 反馈请求码
	private final int FeedBackRequestCode = 6;

	/**
	 * Shows either the rendered detail HTML or, for link items, the remote page itself.
	 */
	@InjectView(R.id.mail_detail_webview)
	WebView wvDetail;

	/**
	 * Holds the attachment count and is hidden when the detail has no attachment list.
	 */
	@InjectView(R.id.tvTips)
	TextView tvAttachTips;
	@InjectView(R.id.ivLeft)
	ImageView ivAttach;
	@InjectView(R.id.ivMiddle)
	ImageView ivCollect;
	@InjectView(R.id.ivRight)
	ImageView ivFeedBack;

	/**
	 * Read once from the InfoGuid extra and reused as the key for every task and for the favourite
	 * and feedback screens.
	 */
	private String infoGuid;

	// 1或0 大小
	private String fontState = "0";

	/**
	 * Set by the feedback task and reused by onNBRight when the page is rendered again.
	 */
	private List<MOAWebInfoFeedBackModel> feedBackList;
	/**
	 * Stays null until the detail task succeeds; the font toggle, the add-favourite branch and the
	 * attachment list all check it.
	 */
	private MOAWebInfoDetailModel detailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_webinfodetail_layout);
		initViews();
		// The indicator is hidden later in refresh, once a link or attachment item is handled or
		// the feedback result arrives.
		showProgress();
		initData();
	}

	private void initViews() {
		getNbBar().nbRight.setImageResource(R.drawable.img_font_big);
		ivFeedBack.setImageResource(R.drawable.moa_todo_sp);
		// JavaScript is enabled so the templates' nofind() handler can replace broken avatar
		// images. The cache mode prefers cached copies over the network.
		wvDetail.getSettings().setJavaScriptEnabled(true);
		wvDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The override only defers to the default, but having any WebViewClient set keeps
		// navigation inside this WebView.
		wvDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
	}

	private void initData() {
		infoGuid = getIntent().getStringExtra("InfoGuid");
		// The favourite check starts the chain, and its callback in refresh then requests the
		// detail.
		getHasCollectData();
	}

	@Override
	public void onNBRight() {
		// Toggles fontState: "0" pairs with the big-font icon and "1" with the small-font icon.
		if ("0".equals(fontState)) {
			fontState = "1";
			getNbBar().nbRight.setImageResource(R.drawable.img_font_small);
		} else {
			fontState = "0";
			getNbBar().nbRight.setImageResource(R.drawable.img_font_big);
		}
		// Before the detail arrives only the state flips; the chosen size takes effect when the
		// feedback result renders the page.
		if (detailInfo != null) {
			String loadContentHtml = MOAWebInfoAction.getLoadHtml(feedBackList, detailInfo, feedBackItemHtml, contentHtml, fontState);
			wvDetail.loadDataWithBaseURL(null, loadContentHtml, "text/html", "utf-8", null);
		}
	}

	/**
	 * 获取信息是否已收藏
	 */
	private void getHasCollectData() {
		// Each task id routes its result to the matching branch in refresh.
		MOACollectCheckTask task = new MOACollectCheckTask(GetHasCollectTask_ID, this);
		task.relationGuid = infoGuid;
		task.start();
	}

	private void getDetailData() {
		MOAWebInfoGetDetailTask task = new MOAWebInfoGetDetailTask(GetWebInfoDetailTask_ID, this);
		task.infoGuid = infoGuid;
		task.start();
	}

	private void getFeedBackData() {
		MOAWebInfoGetFeedBackTask task = new MOAWebInfoGetFeedBackTask(GetWebInfoFeedBackTask_ID, this);
		task.infoGuid = infoGuid;
		task.start();
	}

	/**
	 * Opens the collection screen with flag "2". A RESULT_OK return arrives in onActivityResult
	 * under AddFavRequestCode and marks the item as collected.
	 */
	public void addFav(MOAFavModel fav) {
		Intent mintent = new Intent(this, MOACollectionActivity.class);
		mintent.putExtra("fileinfo", fav);
		mintent.putExtra("flag", "2");
		startActivityForResult(mintent, AddFavRequestCode);
	}

	@OnClick(R.id.ivMiddle)
	public void onClickIvCollect() {
		// The tag holds a drawable id set by changeCollectState, so comparing its string form with
		// the id's string decides the state. The unable tag matches neither branch, so clicks then
		// do nothing.
		if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collected_btn + "")) {
			DialogUtil.showDialog(getContext(), "取消收藏", "确定取消收藏?", true, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletion runs only after the user confirms, and its success sets the icon to
					// not collected in refresh.
					MOACollectDeleteTask task = new MOACollectDeleteTask(DeleteCollectTask_ID, MOAWebInfoDetailActivity.this);
					task.relationGuid = infoGuid;
					task.start();
				}
			}, null);
		} else if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collect_btn + "") && detailInfo != null) {
			// The favourite is named by the detail title, typed "2" and keyed by infoGuid.
			MOAFavModel fav = new MOAFavModel();
			fav.FavName = detailInfo.title;
			fav.FavType = "2";
			fav.RelationGuid = infoGuid;
			addFav(fav);
		}
	}

	@OnClick(R.id.rlBlock)
	public void onClickAttachBtn() {
		// Does nothing unless at least one attachment is present.
		if (detailInfo != null && detailInfo.attachList != null && detailInfo.attachList.size() > 0) {
			// Each attachment becomes a string map with four keys; for example, two attachments
			// give a list of two maps.
			List<HashMap<String, String>> attachs = new ArrayList<HashMap<String, String>>();
			for (MOAWebInfoAttachModel model : detailInfo.attachList) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("AttachFileName", model.AttFileName);
				map.put("AttachDownLoadUrl", model.DownLoadUrl);

				map.put("IsBigFile", model.isBigFile);

				map.put("AttachFileSize", model.AttachLength);
				attachs.add(map);
			}

			Intent intent = new Intent(getActivity(), MOAAttachListActivity.class);
			// ArrayList and HashMap are serializable, so the whole list can travel as one extra.
			intent.putExtra("attachList", (Serializable) attachs);
			intent.putExtra("type", "CLASSITFY");
			startActivity(intent);
		}
	}

	@OnClick(R.id.ivRight)
	public void onClickFeedBack() {
		// If the feedback screen returns RESULT_OK, onActivityResult reloads the feedback.
		Intent intent = new Intent(getContext(), MOAFeedBackActivity.class);
		intent.putExtra("guid", infoGuid);
		intent.putExtra("showNotice", false);
		intent.putExtra("fromClassName", getActivity().getClass().getName());
		startActivityForResult(intent, FeedBackRequestCode);
	}

	@Override
	public void refresh(final int taskId, final Object obj) {
		if (taskId == GetHasCollectTask_ID) {
			// Whatever the outcome, success or any of the three failure kinds, the detail fetch
			// still follows, so the page loads even when the favourite check fails.
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					getDetailData();
					String hasCollect = "";
					try {
						// A missing UserArea or HasCollect, or a value of the wrong type, leaves
						// hasCollect empty, which changeCollectState shows as the unable icon.
						hasCollect = ((JsonObject) ((JsonObject) obj).get("UserArea")).get("HasCollect").getAsString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					changeCollectState(hasCollect);
				}
			}, new FrmTaskDealFlow.BusinessErrorOperation() {

				@Override
				public void deal(String errorDesc) {
					getDetailData();
					// An empty state means the favourite status is unknown, so the collect button
					// is shown as unable.
					changeCollectState("");
				}
			}, new FrmTaskDealFlow.NetErrorOperation() {

				@Override
				public void deal() {
					getDetailData();
					changeCollectState("");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation() {

				@Override
				public void deal() {
					getDetailData();
					changeCollectState("");
				}
			}).dealFlow();
		} else {
			// The remaining tasks supply only a success handler, and the switch picks the branch
			// by task id.
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					switch (taskId) {
					case DeleteCollectTask_ID:
						changeCollectState("0");
						EpointToast.showShort(getContext(), "已取消收藏！");
						break;
					case GetWebInfoDetailTask_ID:
						// A null result skips every update below.
						detailInfo = MOAWebInfoAction.getWebInfoDetailInfo(obj);
						if (detailInfo != null) {
							// A null attachList greys the attach icon and hides the count; an
							// empty list still shows "0".
							if (detailInfo.attachList == null) {
								tvAttachTips.setVisibility(View.GONE);
								ivAttach.setImageResource(R.drawable.img_attach_grey);
							} else {
								tvAttachTips.setVisibility(View.VISIBLE);
								tvAttachTips.setText(detailInfo.attachList.size() + "");
							}
							// infoProperty is compared case-insensitively. "link" loads LinkUrl
							// directly and "attach" leaves the WebView empty, and both disable
							// feedback; any other value fetches feedback before rendering.
							if ("link".equals(detailInfo.infoProperty.toLowerCase())) {//是链接类型的信息
								hideProgress();
								wvDetail.loadUrl(detailInfo.LinkUrl);
								ivFeedBack.setImageResource(R.drawable.moa_todo_sp_grey);
								ivFeedBack.setEnabled(false);
							} else if ("attach".equals(detailInfo.infoProperty.toLowerCase())) {
								hideProgress();
								ivFeedBack.setImageResource(R.drawable.moa_todo_sp_grey);
								ivFeedBack.setEnabled(false);
							} else {
								getFeedBackData();
							}
						}
						break;
					case GetWebInfoFeedBackTask_ID:
						hideProgress();
						// The page is built only here, from detailInfo, the feedback list, both
						// templates and fontState, which is why the font button is made visible at
						// this point.
						feedBackList = MOAWebInfoAction.getFeedBackList(obj);
						String loadContentHtml = MOAWebInfoAction.getLoadHtml(feedBackList, detailInfo, feedBackItemHtml, contentHtml, fontState);
						wvDetail.loadDataWithBaseURL(null, loadContentHtml, "text/html", "utf-8", null);
						getNbBar().nbRight.setVisibility(View.VISIBLE);
						break;
					}
				}
			}, null, null, null).dealFlow();
		}
	}

	private void changeCollectState(String hasCollect) {
		// The tag mirrors the icon so onClickIvCollect can read the state back: "1" means
		// collected, "0" not collected, and anything else unable.
		if ("1".equals(hasCollect)) {//已经收藏
			ivCollect.setImageResource(R.drawable.moa_email_collected_btn);
			ivCollect.setTag(R.drawable.moa_email_collected_btn);
		} else if ("0".equals(hasCollect)) {//没有收藏
			ivCollect.setImageResource(R.drawable.moa_email_collect_btn);
			ivCollect.setTag(R.drawable.moa_email_collect_btn);
		} else {
			ivCollect.setImageResource(R.drawable.moa_email_collect_btn_unable);
			ivCollect.setTag(R.drawable.moa_email_collect_btn_unable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both results act only on RESULT_OK; a cancelled screen leaves the state unchanged.
		if (requestCode == FeedBackRequestCode && resultCode == RESULT_OK) {
			// Refetching the feedback renders the page again through the feedback branch of
			// refresh.
			getFeedBackData();
			EpointToast.showShort(getContext(), "反馈成功！");
		}
		if (requestCode == AddFavRequestCode && resultCode == RESULT_OK) {
			changeCollectState("1");
			EpointToast.showShort(getContext(), "收藏成功！");
		}
	}

	// 详情页面HTML模板
	private String contentHtml = "<!DOCTYPE html>" +
			"<html lang=\"zh-CN\">" +
			"<head>" +
			"<meta charset=\"UTF-8\">" +
			"<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\">" +
			"<meta name=\"renderer\" content=\"webkit\">" +
			"<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" />" +
			"<title>邮件详情</title>" +
			"<link rel=\"stylesheet\" href=\"file:///android_asset/css/common.css\">" +
			"<link rel=\"stylesheet\" href=\"file:///android_asset/css/%s\">" +
			"<script type=\"text/javascript\" charset=\"utf-8\">" +
			"function nofind(){var img=event.srcElement;img.src=\"file:///android_asset/reply-heads.jpg\";img.onerror=null;}" +
			"</script>" +
			"</head><body><div class=\"mail-detail\" >" +
			"<h5 style=\"font-weight:bold; padding-top:10px;padding-bottom:10px\">%s</h5>" +
			"<p class=\"reply-dep\">%s %s</P><hr style=\"margin-left:-10px;margin-right:-10px;\"/>" +
			" %s</div><p>&nbsp</p>" +
			"<div class=\"reply\">%s</div></body></html>";

	// 单条反馈HTML模板
	private String feedBackItemHtml =
			"<section class=\"reply-block\">" +
					"<img src=\"%s\" onerror=\"nofind();\" alt=\"\" class=\"reply-heads\">" +
					"<h5 class=\"reply-name\">%s</h5>" +
					"<p class=\"reply-dep\">%s</p>" +
					"<p class=\"reply-con\">%s</p>" +
					"<i class=\"reply-time\">%s</i>" +
					"</section>";

}
