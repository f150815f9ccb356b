/*
 * Shows one mail in detail and lets the user act on it: reply, forward, feedback, adding
 * receivers, task conversion and favourites. onCreate builds the views, and initData reads the
 * mail guid and box type from the Intent. For one box type it loads the detail at once; otherwise
 * it first checks the favourite state and loads the detail from that result. Each background task
 * reports through refresh with its task id. The detail result fills the header views and then
 * requests feedback, and the feedback result renders body and feedback into the WebView from the
 * two HTML templates. The menu, attachment, favourite and convert actions all read detailInfo, so
 * they depend on the detail load having finished.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOACollectCheckTask;
import com.quaralia.mobileoa.task.MOACollectDeleteTask;
import com.quaralia.mobileoa.task.MOAEmailAddReceiverTask;
import com.quaralia.mobileoa.task.MOAEmailConvertTask;
import com.quaralia.mobileoa.task.MOAEmailGetDetailTask;
import com.quaralia.mobileoa.task.MOAEmailGetFeedBackTask;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件详情页面
 */
public class MOAMailDetailActivity extends MOABaseActivity implements
        BaseTask.BaseTaskCallBack, ActionSheet.MenuItemClickListener,
        MOAChoosePersonActivity.CheckCallBack {
    /**
     * Task ids and the request codes below all differ, so refresh and onActivityResult can route
     * each result by its number alone.
     */
    private final int GetEmailDetailTask_ID = 1, GetEmailFeedBackTask_ID = 2,
            GetHasCollectTask_ID = 3, DeleteCollectTask_ID = 4,
            ConvertTask_ID = 5, EndTask_ID = 6, AddReceiverTask_ID = 9;

    /**
     * Passed to startActivityForResult: AddFavRequestCode for the favourite screen,
     * FeedBackRequestCode for the feedback screen.
     */
    private final int AddFavRequestCode = 7, FeedBackRequestCode = 8;
    // 邮件的guid
    private String mailGuid;

    // 保存邮件详情model
    private MOAEmailDetailModel detailInfo;

    // 邮件反馈列表
    private List<MOAEmailFeedBackModel> feedBackList;

    // 承载顶部隐藏信息的控件
    @InjectView(R.id.mail_detail_top_hidden)
    LinearLayout llTopHidden;

    // 显示或隐藏详情按钮
    @InjectView(R.id.mail_detail_btnHiddenInfo)
    TextView btnHiddenInfo;

    // 邮件标题
    @InjectView(R.id.mail_detail_MailTitle)
    TextView tvTitle;

    // 发件人名称
    @InjectView(R.id.mail_detail_sendPersons)
    TextView tvSenderName;

    // 收件人名称
    @InjectView(R.id.mail_detail_receivePersons)
    TextView tvReceiverName;

    // 抄送人名称
    @InjectView(R.id.mail_detail_chaosongPersons)
    TextView tvCcName;

    // 密送人名称
    @InjectView(R.id.mail_detail_misongPersons)
    TextView tvScName;

    /**
     * Row holding the blind-copy names; hidden when there are none or when boxType is "100000".
     */
    @InjectView(R.id.mail_detaul_ll_misong)
    LinearLayout llSC;

    /**
     * Row holding the carbon-copy names; hidden when the detail has no CC list.
     */
    @InjectView(R.id.mail_detail_llCC)
    LinearLayout llCC;

    // 邮件发送时间
    @InjectView(R.id.mail_detail_mailtime)
    TextView tvTime;

    // 显示邮件内容的webview
    @InjectView(R.id.mail_detail_webview)
    WebView wvDetail;
    // 附件提示
    @InjectView(R.id.tvTips)
    TextView tvAttachTips;

    // 收藏按钮
    @InjectView(R.id.ivMiddle)
    ImageView ivCollect;

    /**
     * Attachment icon; switched to a grey image when the detail carries no attachment list.
     */
    @InjectView(R.id.ivLeft)
    ImageView ivAttach;

    // 当前邮件是否是收件箱的邮件
    private boolean isReceiveMail = true;

    /**
     * Passed to the person chooser and checked in checkedCallBack, so only this request leads to
     * adding receivers.
     */
    private final String AddReceiverTag = "AddReceiverTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setLayout. initView and initData come after it because the
        // loads' results write into the views.
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        setLayout(R.layout.moa_emaildetail_layout);
        initView();
        // The progress indicator is hidden when the feedback result or the favourite-delete result
        // arrives in refresh.
        showProgress();
        initData();
    }

    private void initView() {
        getNbBar().setNBTitle("邮件详情");
        // The body and feedback are senders' HTML, so the page runs no script.
        wvDetail.getSettings().setJavaScriptEnabled(false);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources whenever present, even stale ones, and
        // goes to the network only when nothing is cached.
        wvDetail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    private void initData() {
        mailGuid = getIntent().getStringExtra("MAILGUID");
        String boxType = getIntent().getStringExtra("boxType");
        // boxType "100001" clears isReceiveMail, hides the favourite icon and goes straight to the
        // detail. Any other value, including a missing extra, checks the favourite state first,
        // and refresh then starts the detail load.
        if ("100001".equals(boxType)) {
            isReceiveMail = false;
            ivCollect.setVisibility(View.INVISIBLE);
            getDetailData();
        } else {
            getHasCollectData();
        }
    }

    @SuppressWarnings("unchecked")
    private void getHasCollectData() {
        // The result arrives in refresh under GetHasCollectTask_ID, which starts the detail load
        // whatever the outcome.
        MOACollectCheckTask task = new MOACollectCheckTask(GetHasCollectTask_ID,
                this);
        task.relationGuid = mailGuid;
        task.start();
    }

    @SuppressWarnings("unchecked")
    private void getDetailData() {
        // The result fills the header in refresh and then starts the feedback load.
        MOAEmailGetDetailTask task = new MOAEmailGetDetailTask(
                GetEmailDetailTask_ID, this);
        task.mailGuid = this.mailGuid;
        task.start();
    }

    /**
     * The feedback result re-renders the whole WebView. That is why this load also runs after
     * converting, ending a task or sending feedback, to refresh the page.
     */
    private void getFeedBackData() {
        MOAEmailGetFeedBackTask task = new MOAEmailGetFeedBackTask(
                GetEmailFeedBackTask_ID, this);
        task.mailGuid = this.mailGuid;
        task.start();
    }

    @SuppressWarnings("unchecked")
    private void convertTask(int TaskID) {
        // TaskID tells refresh whether the result is a conversion or an end. NeedTaskMonitor is
        // sent as currently held, so detailInfo must already be loaded.
        MOAEmailConvertTask task = new MOAEmailConvertTask(TaskID, this);
        task.mailGuid = this.mailGuid;
        task.needTaskMonitor = this.detailInfo.NeedTaskMonitor;
        task.start();
    }

    @SuppressWarnings("unchecked")
    private void addReceiverTask(String userguidList) {
        MOAEmailAddReceiverTask task = new MOAEmailAddReceiverTask(
                AddReceiverTask_ID, this);
        task.mailGuid = this.mailGuid;
        task.userList = userguidList;
        task.start();
    }

    @OnClick(R.id.mail_detail_btnHiddenInfo)
    public void onClickHiddenInfoBtn() {
        // Toggles between VISIBLE and GONE. Any state other than GONE, INVISIBLE included, counts
        // as shown and is hidden.
        if (llTopHidden.getVisibility() == View.GONE) {
            llTopHidden.setVisibility(View.VISIBLE);
            btnHiddenInfo.setText("隐藏详情");
        } else {
            llTopHidden.setVisibility(View.GONE);
            btnHiddenInfo.setText("显示详情");
        }
    }

    @OnClick(R.id.ivMiddle)
    public void onClickIvCollect() {
        // The tag holds the drawable id set by changeCollectState, compared as text. The collected
        // tag asks to confirm removal, and the collectable tag opens the favourite screen. The
        // unable tag matches neither branch, so a tap then does nothing.
        if (ivCollect.getTag().toString().equals(R.drawable.moa_email_collected_btn + ""))// 点击后取消收藏
        {
            DialogUtil.showDialog(getContext(), "取消收藏", "确定取消收藏?", true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is handled in refresh under DeleteCollectTask_ID, which
                            // resets the icon to collectable.
                            MOACollectDeleteTask task = new MOACollectDeleteTask(
                                    DeleteCollectTask_ID, MOAMailDetailActivity.this);
                            task.relationGuid =
                                    MOAMailDetailActivity.this.mailGuid;
                            task.start();
                        }
                    }, null);
        }
        else if (ivCollect.getTag().toString()
                .equals(R.drawable.moa_email_collect_btn + ""))// 点击后收藏
        {
            // FavType "1" and flag "2" are handed to MOACollectionActivity unchanged. A RESULT_OK
            // under AddFavRequestCode then marks the icon as collected.
            MOAFavModel fav = new MOAFavModel();
            fav.FavName = detailInfo.Subject;
            fav.FavType = "1";
            fav.RelationGuid = mailGuid;
            addFav(fav);
        }

    }

    public void addFav(MOAFavModel fav) {
        Intent mintent = new Intent(this, MOACollectionActivity.class);
        mintent.putExtra("fileinfo", fav);
        mintent.putExtra("flag", "2");
        startActivityForResult(mintent, AddFavRequestCode);
    }

    @OnClick(R.id.rlBlock)
    public void onClickAttachBtn() {
        // Nothing opens when the list is null or empty. Each attachment becomes a string map, and
        // the list of maps goes to MOAAttachListActivity as one Serializable extra.
        if (detailInfo.attachList != null && detailInfo.attachList.size() > 0) {
            List<HashMap<String, String>> attachs =
                    new ArrayList<HashMap<String, String>>();
            for (MOAEmailAttachModel model : detailInfo.attachList) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("AttachFileName", model.ATTACHFILENAME);
                map.put("AttachDownLoadUrl", model.DownLoadUrl);
                map.put("IsBigFile", model.isBigFile);
                map.put("AttachFileSize", model.AttachLength);
                attachs.add(map);
            }
            Intent intent =
                    new Intent(getActivity(), MOAAttachListActivity.class);
            intent.putExtra("attachList", (Serializable) attachs);
            intent.putExtra("type", "MAIL");
            startActivity(intent);
        }
    }

    @OnClick(R.id.ivRight)
    public void onClickMoreBtn() {
        String taskState = "转任务邮件";
        // NeedTaskMonitor "1" offers ending the task mail; "2", null or any other value offers
        // converting it. The label is always the last menu item.
        if ("1".equals(detailInfo.NeedTaskMonitor)) {
            taskState = "结束任务邮件";
        }
        else if ("2".equals(detailInfo.NeedTaskMonitor)) {
            taskState = "转任务邮件";
        }

        ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");
        // Outside the inbox the reply item is dropped, so every later position moves down by one;
        // onItemClick shifts it back.
        if (isReceiveMail) {
            menuView.addItems("回复", "转发", "反馈", "添加收件人", taskState);
        }
        else {
            // 非收件箱邮件，不显示回复
            menuView.addItems("转发", "反馈", "添加收件人", taskState);
        }
        menuView.setItemClickListener(this);
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    @Override
    public void onItemClick(int itemPosition) {
        // 收件箱 回复 0 转发 1 反馈 2 添加收件人 3 转任务邮件 4
        // 非收件箱 转发 0 反馈 1 添加收件人 2 转任务邮件 3
        // 转换itemPostion的值 保持一致 添加收件人为3 转任务邮件4
        int index = itemPosition;
        // Example: outside the inbox, tapping the add-receiver item at position 2 becomes index 3,
        // the same case as in the inbox.
        if (!isReceiveMail) {
            index = itemPosition + 1;
        }
        switch (index) {
        case 0:
            // Reply and forward open the same edit screen with the whole detail model and differ
            // only in the viewtitle extra.
            Intent replyIntent =
                    new Intent(this.getContext(), MOAMailEditActivity.class);
            replyIntent.putExtra("viewtitle", "回复");
            replyIntent.putExtra("detailInfo", this.detailInfo);
            startActivity(replyIntent);
            break;
        case 1:
            Intent forwardIntent =
                    new Intent(this.getContext(), MOAMailEditActivity.class);
            forwardIntent.putExtra("viewtitle", "转发");
            forwardIntent.putExtra("detailInfo", this.detailInfo);
            startActivity(forwardIntent);
            break;
        case 2:
            Intent feedBackIntent = new Intent(this.getContext(), MOAFeedBackActivity.class);
            feedBackIntent.putExtra("guid", mailGuid);
            feedBackIntent.putExtra("showNotice", true);
            feedBackIntent.putExtra("fromClassName", getActivity().getClass().getName());
            // A RESULT_OK under FeedBackRequestCode comes back in onActivityResult and reloads the
            // feedback.
            startActivityForResult(feedBackIntent, FeedBackRequestCode);
            break;
        case 3:
            // 添加收件人
            MOAEmailAction.goChoosePersonActivity(getActivity(), AddReceiverTag,
                    null, this);
            break;
        case 4:
            // 转任务邮件
            convertTask("1".equals(detailInfo.NeedTaskMonitor) ? EndTask_ID
                    : ConvertTask_ID);
            break;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(final int taskId, final Object obj) {
        // The favourite check is handled on its own because every outcome (success, business,
        // network or server error) must still start the detail load. Each failure path passes ""
        // and so shows the unable icon.
        if (taskId == GetHasCollectTask_ID) {
            // 无论收藏状态查询结果如何，都继续加载邮件详情
            new FrmTaskDealFlow(this, (JsonObject) obj,
                    new FrmTaskDealFlow.BusinessOperation() {
                        @Override
                        public void deal() {
                            getDetailData();
                            String hasCollect = "";
                            // A missing UserArea or HasCollect throws. The catch leaves hasCollect
                            // as "", which gives the unable icon.
                            try {
                                hasCollect = ((JsonObject) ((JsonObject) obj).get("UserArea"))
                                        .get("HasCollect").getAsString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            changeCollectState(hasCollect);
                        }
                    }, new FrmTaskDealFlow.BusinessErrorOperation() {
                        @Override
                        public void deal(String message) {
                            getDetailData();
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
            return;
        }

        // Every other task acts only on success; no handler is given for the error cases.
        new FrmTaskDealFlow(this, (JsonObject) obj,
                new FrmTaskDealFlow.BusinessOperation() {
                    @Override
                    public void deal() {
                        switch (taskId) {
                        case GetEmailDetailTask_ID:
                            detailInfo =
                                    MOAEmailAction.getEmailDetailInfo(obj);
                            // If the detail cannot be read, the header stays unset and no feedback
                            // load follows.
                            if (detailInfo != null) {
                                tvTitle.setText(detailInfo.Subject);
                                tvSenderName
                                .setText(detailInfo.FROMDISPNAME);
                                tvReceiverName
                                        .setText(detailInfo.ToUserDispNameList);
                                tvTime.setText(detailInfo.SENDTIME);
                                
                                if(TextUtils.isEmpty(detailInfo.ChaoSongUserDispNameList))
                                {
                                    llCC.setVisibility(View.GONE);
                                }else
                                {
                                    tvCcName.setText(detailInfo.ChaoSongUserDispNameList);
                                }
                                // boxType is read again from the Intent rather than kept from
                                // initData.
                                if ("100000".equals(getIntent().getStringExtra("boxType")) ||
                                        TextUtils.isEmpty(detailInfo.SecretUserDispNameList)) {
                                    llSC.setVisibility(View.GONE);
                                }
                                else {
                                    tvScName.setText(detailInfo.SecretUserDispNameList);
                                }
                                // A null list hides the count and greys the icon. A non-null list
                                // shows its size, even "0" for an empty one.
                                if(detailInfo.attachList == null)
            					{
            						tvAttachTips.setVisibility(View.GONE);
                                    ivAttach.setImageResource(R.drawable.img_attach_grey);
            					}else
            					{
            						tvAttachTips.setVisibility(View.VISIBLE);
            						tvAttachTips.setText(detailInfo.attachList.size()+"");
            					}
                                // Feedback is requested only after the detail arrives, because
                                // rendering combines detailInfo.MailContent with the feedback
                                // HTML.
                                getFeedBackData();
                            }
                            break;
                        case GetEmailFeedBackTask_ID:
                            hideProgress();
                            String feedBackHtml = "";
                            feedBackList =
                                    MOAEmailAction.getEmailFeedBackList(obj);
                            if (feedBackList != null) {
                                for (MOAEmailFeedBackModel feedBackModel : feedBackList) {
                                    // Each paragraph gets the reply-con class. Photo URL, escaped
                                    // name, an empty department, content and time then fill the
                                    // five %s of feedBackItemHtml in that order.
                                    feedBackModel.Content =
                                            feedBackModel.Content.replaceAll("<p>", "<p class=\"reply-con\">");
                                    feedBackHtml +=
                                            String.format(feedBackItemHtml,
                                                    MOACommonAction.getRealPhotoUrl(feedBackModel.UserGuid),
                                                    TextUtils.htmlEncode(feedBackModel.DISPNAME),
                                                    "",
                                                    feedBackModel.Content,
                                                    feedBackModel.BackTime);
                                }
                            }
                            // The newline replacement overwrites MailContent in detailInfo, so a
                            // later re-render finds no "\n" there and changes nothing more.
                            feedBackHtml = feedBackHtml.replace("\n", "<br>");
                            detailInfo.MailContent = detailInfo.MailContent.replace("\n", "<br>");
                            // Body and feedback fill the two %s of contentHtml in that order.
                            wvDetail.loadDataWithBaseURL(null,
                                    String.format(contentHtml,
                                            detailInfo.MailContent, feedBackHtml),
                                    "text/html", "utf-8", null);
                            break;
                        case DeleteCollectTask_ID:
                            hideProgress();
                            changeCollectState("0");
                            EpointToast.showShort(getContext(), "已取消收藏！");
                            break;
                        case ConvertTask_ID:
                            // NeedTaskMonitor is flipped locally, so the menu label matches
                            // without reloading the detail; the feedback load re-renders the page.
                            detailInfo.NeedTaskMonitor = "1";
                            getFeedBackData();
                            EpointToast.showShort(getContext(), "已转为任务邮件！");
                            break;
                        case EndTask_ID:
                            detailInfo.NeedTaskMonitor = "2";

                            getFeedBackData();

                            EpointToast.showShort(getContext(), "已结束任务邮件！");
                            break;
                        case AddReceiverTask_ID:

                            // The detail is reloaded to show the new receivers, and that reload
                            // also starts a feedback load.
                            getDetailData();

                            EpointToast.showShort(getContext(), "添加收件人成功！");
                            break;
                        }
                    }
                }, null, null, null).dealFlow();

    }

    /**
     * "1" means collected and "0" collectable; anything else, "" included, means unable. The tag
     * mirrors the image so onClickIvCollect can tell the state.
     */
    private void changeCollectState(String hasCollect) {
        if ("1".equals(hasCollect)) {
            ivCollect.setImageResource(R.drawable.moa_email_collected_btn);
            ivCollect.setTag(R.drawable.moa_email_collected_btn);
        }
        else if ("0".equals(hasCollect)) {
            ivCollect.setImageResource(R.drawable.moa_email_collect_btn);
            ivCollect.setTag((R.drawable.moa_email_collect_btn));
        }
        else {
            ivCollect
                    .setImageResource(R.drawable.moa_email_collect_btn_unable);
            ivCollect.setTag((R.drawable.moa_email_collect_btn_unable));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored for both request codes.
        if (requestCode == FeedBackRequestCode && resultCode == Activity.RESULT_OK)
        {
            getFeedBackData();
            EpointToast.showShort(getContext(), "反馈成功！");
        }
        else if (requestCode == AddFavRequestCode &&
                resultCode == Activity.RESULT_OK) {
            changeCollectState("1");
            EpointToast.showShort(getContext(), "收藏成功！");
        }

    }

    @Override
    public void checkedCallBack(String tag, ArrayList<MOAUserModel> userList,
            HashMap<String, Object> checkObject) {
        // Example: users with guids A and B give "A;B;". An empty selection leaves "", and no task
        // starts.
        if (tag.equals(AddReceiverTag)) {
            String guids = "";
            for (MOAUserModel model : userList) {
                guids += model.UserGuid + ";";
            }
            if (!"".equals(guids)) {
                addReceiverTask(guids);
            }
        }
    }

    /**
     * Page template: the first %s takes the mail body inside the mail-detail div, the second the
     * joined feedback sections. It goes through String.format, so any literal percent sign added
     * here must be written as %%.
     */
    private String contentHtml =
            "<!DOCTYPE html><html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">"
                    + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\"><meta name=\"renderer\" content=\"webkit\"><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" />"
                    + "<title>邮件详情</title>"
                    + "<link rel=\"stylesheet\" href=\"file:///android_asset/css/common.css\">"
                    + "<link rel=\"stylesheet\" href=\"file:///android_asset/css/mail.css\">"
                    + "<script type=\"text/javascript\" charset=\"utf-8\">"
                    + "function nofind(){var img=event.srcElement;img.src=\"file:///android_asset/reply-heads.jpg\";img.onerror=null;}"
                    + "</script></head><body><div class=\"mail-detail\" style=\"font-size:16px;height:auto;margin:10px;\">%s</div>"
                    + "<p>&nbsp</p><div class=\"reply\">%s</div></body></html>";

    /**
     * Five %s slots: photo URL, name, department (always passed as ""), content and time. onerror
     * calls nofind, which is defined in contentHtml's script.
     */
    private String feedBackItemHtml =
            "<section class=\"reply-block\">" +
                    "<img src=\"%s\" onerror=\"nofind();\" alt=\"\" class=\"reply-heads\">" +
                    "<h5 class=\"reply-name\">%s</h5>" +
                    "<p class=\"reply-dep\">%s</p>" +
                    "<p class=\"reply-con\">%s</p>" +
                    "<i class=\"reply-time\">%s</i>" +
                    "</section>";
}
