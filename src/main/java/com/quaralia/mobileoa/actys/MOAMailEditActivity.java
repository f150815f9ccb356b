/*
 * Compose screen for a new, reply or forward mail. initData may prefill the subject, receiver and
 * attachments from a detail model passed in the intent. Receivers and CC are picked through the
 * person picker, whose result arrives in checkedCallBack. New attachments come back from
 * MOAAttachUploadActivity in onActivityResult. The right navigation button validates the form and
 * either sends at once or uploads attachments first. refresh then chains the upload result into
 * the send task and closes the screen after a successful send. One OutboxGuid per screen is passed
 * to both tasks.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.task.MOAEmailSendTask;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 邮件编辑类
 */
public class MOAMailEditActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack,
        MOAChoosePersonActivity.CheckCallBack, EpointEditTextView.EpointEditTextCallBack {

    @InjectView(R.id.etReceiver)
    EpointEditTextView etReceiver;
    @InjectView(R.id.etCC)
    EpointEditTextView etCC;
    @InjectView(R.id.etSubject)
    EditText etSubject;
    @InjectView(R.id.tvAddAttachTips)
    TextView tvAddAttachTips;
    @InjectView(R.id.etContent)
    EditText etContent;
    @InjectView(R.id.tbNotice)
    ToggleButton tbNotice;

    /** 短消息提醒, 0代表不提醒, 1代表提醒 */
    private boolean isNotice = false;

    /**
     * Passed to the person picker and compared in checkedCallBack, so a returned selection is
     * applied to the matching field.
     */
    private static final String ReceiverTag = "ReceiverTag", CCTag = "CCTag";
    /**
     * Keyed by user guid, each value being a user detail map. initData seeds receiverObject with
     * the original sender, and the picker receives these maps as the current selection.
     */
    private HashMap<String, Object> receiverObject = new HashMap<String, Object>(), ccObject = new HashMap<String, Object>();

    /** 任务ID */
    private static final int SendEmailTask_ID = 1, UploadAttachTask_ID = 2;
    /** 已经上传过得附件 */
    private List<MOAEmailAttachModel> attachList;
    /** 新增的附件 */
    private List<HashMap<String, Object>> addNewAttachList = new ArrayList<HashMap<String, Object>>();
    /**
     * Replaced with a random UUID in initData. It is then used as clientGuid for the attachment
     * upload and as outboxGuid for the send task.
     */
    private String OutboxGuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_emailedit_layout);

        initViews();
        initData();
    }

    private void initViews() {
        getNbBar().nbRightText.setText("发送");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        // The toggle's state is mirrored into isNotice, which sendMailTask turns into "1" or "0".
        tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                isNotice = on;
            }
        });
        etReceiver.setVisible(false);
        etCC.setVisible(false);
    }

    /**
     * The subject is the view title, a colon and the original subject; for example, title "回复" and
     * subject "Hi" give "回复:Hi". An empty original subject leaves the field blank. Without a
     * detail model, nothing is prefilled.
     */
    private void initData() {

        OutboxGuid = UUID.randomUUID().toString();

        String title = getIntent().getStringExtra("viewtitle");
        MOAEmailDetailModel md = (MOAEmailDetailModel) getIntent().getSerializableExtra("detailInfo");
        if (md != null) {
            etSubject.setText(TextUtils.isEmpty(md.Subject) ? "" : title + ":" + md.Subject);
            // A forward keeps the original attachments and shows their count on the badge. Any
            // other title presets the original sender as the only receiver, with an empty
            // department entry, and stores that sender's details in receiverObject.
            if ("转发".equals(title)) {
                if (md.attachList != null && md.attachList.size() > 0) {
                    attachList = md.attachList;
                    tvAddAttachTips.setText(attachList.size() + "");
                    tvAddAttachTips.setVisibility(View.VISIBLE);
                }
            } else {
                ArrayList<String> nameList = new ArrayList<String>();
                nameList.add(md.FROMDISPNAME);
                ArrayList<String> guidList = new ArrayList<String>();
                guidList.add(md.FromUserGuid);
                ArrayList<String> dpList = new ArrayList<String>();
                dpList.add("");
                etReceiver.setUsers(nameList, guidList, dpList);
                HashMap<String, Object> hashMap = new MOAContactAction(this).getUserDetailByGuid(md.FromUserGuid);
                receiverObject.put(md.FromUserGuid, hashMap);
            }
        }
    }

    @OnClick(R.id.ibReceiver)
    public void onClickChooseReceiver() {
        // The selection map is synced with the edit text first, so users removed by typing are not
        // passed back to the picker as selected.
        receiverObject = MOAEmailAction.refreshChooseObject(etReceiver, receiverObject);
        MOAEmailAction.goChoosePersonActivity(getActivity(), ReceiverTag, receiverObject, this);
        MOAEmailAction.hideKeyBoard(getActivity(), etReceiver);
    }

    @OnClick(R.id.ibCC)
    public void onClickChooseCC() {
        ccObject = MOAEmailAction.refreshChooseObject(etCC, ccObject);
        MOAEmailAction.goChoosePersonActivity(getActivity(), CCTag, ccObject, this);
        MOAEmailAction.hideKeyBoard(getActivity(), etCC);
    }

    @OnClick(R.id.rlAttach)
    public void onClickAddAttach() {
        // The current list of new attachments is passed along; request code 0 is the one
        // onActivityResult handles.
        Intent intent = new Intent(getContext(), MOAAttachUploadActivity.class);
        intent.putExtra("viewtitle", "附件");
        intent.putExtra("selectedAttach", (Serializable) addNewAttachList);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onNBRight() {
        // At least one receiver guid and a non-blank subject are required before anything is sent.
        if (etReceiver.getGuidList() == null || etReceiver.getGuidList().size() == 0) {
            EpointToast.showShort(getContext(), "请选择收件人!");
            return;
        }
        if (etSubject.getText().toString().trim().isEmpty()) {
            EpointToast.showShort(getContext(), "主题不能为空!");
            return;
        }
        // Loading is shown before both branches, and refresh hides it on upload failure and after
        // the send result.
        showLoading();

        // Upload runs when there is any new or forwarded attachment. The send then starts from
        // refresh only after a successful upload.
        if (addNewAttachList.size() == 0 && (attachList == null || attachList.size() == 0)) {
            sendMailTask();
        } else {
            uploadAttachTask();
        }
    }

    private void sendMailTask() {
        MOAEmailSendTask sendEmailTask = new MOAEmailSendTask(SendEmailTask_ID, this);
        sendEmailTask.ifNotice = isNotice ? "1" : "0";
        // Guids are joined with a trailing semicolon each, so ["a","b"] becomes "a;b;" and an
        // empty or null list becomes "".
        String ccStrings = "";
        if (etCC.getGuidList() != null) {
            for (String string : etCC.getGuidList()) {
                ccStrings += string + ";";
            }
        }
        String receiverStrings = "";
        if (etReceiver.getGuidList() != null) {
            for (String string : etReceiver.getGuidList()) {
                receiverStrings += string + ";";
            }
        }

        String mailContent = etContent.getText().toString();
        // For a reply or forward with a detail model, an HTML quote block is appended after the
        // typed text. It gives the original sender, send time and subject, followed by the
        // original body. Other titles send only the typed text.
        MOAEmailDetailModel md = (MOAEmailDetailModel) getIntent().getSerializableExtra("detailInfo");
        if (md != null
                && ("转发".equals(getIntent().getStringExtra("viewtitle")) || "回复".equals(getIntent().getStringExtra(
                        "viewtitle")))) {
            String mailsendinfo = "<b>原始邮件:</b><br><br>";
            mailsendinfo += "<b>发件人：</b>" + md.FROMDISPNAME + "<br><br>";
            mailsendinfo += "<b>发件时间：</b>" + md.SENDTIME + "<br><br>";
            mailsendinfo += "<b>主题：</b>" + md.Subject + "<br><br>";
            mailContent += "<br><br><hr><br>" + mailsendinfo + md.MailContent;
        }
        sendEmailTask.mailContent = mailContent;
        sendEmailTask.chaoSongUserGuidList = ccStrings;
        sendEmailTask.toUserGuidList = receiverStrings;
        sendEmailTask.subject = etSubject.getText().toString();
        sendEmailTask.outboxGuid = OutboxGuid;
        sendEmailTask.start();
    }

    /**
     * Sends the new attachments together with the forwarded ones. Each forwarded attachment is
     * added as a map with its file name, its existing attachGuid and an empty path.
     */
    public void uploadAttachTask() {
        List<HashMap<String, Object>> uploadAttachList = new ArrayList<HashMap<String, Object>>();
        uploadAttachList.addAll(addNewAttachList);
        if (attachList != null)
            for (MOAEmailAttachModel model : attachList) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("name", model.ATTACHFILENAME);
                hashMap.put("attachGuid", model.AttachGuid);
                hashMap.put("path", "");
                uploadAttachList.add(hashMap);
            }
        MOAAttachUploadTask uploadTask = new MOAAttachUploadTask(UploadAttachTask_ID, this);
        uploadTask.attches = uploadAttachList;
        uploadTask.clientGuid = OutboxGuid;
        uploadTask.type = "DBMail";
        uploadTask.start();
    }

    /**
     * Upload results arrive as a Boolean. Any other task id is treated as the send result, passed
     * as JSON to FrmTaskDealFlow with only a success operation. The switch inside acts only on
     * SendEmailTask_ID.
     */
    @Override
    public void refresh(int taskId, Object obj) {
        if (taskId == UploadAttachTask_ID) {
            boolean isSuccess = (Boolean) obj;
            if (isSuccess) {
                sendMailTask();
            } else {
                hideLoading();
                EpointToast.showShort(getContext(), "附件上传失败!");
            }
        } else {
            hideLoading();
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    switch (taskId) {
                        case SendEmailTask_ID:
                            // RESULT_OK tells the calling screen the mail was sent before this
                            // screen closes.
                            setResult(RESULT_OK);
                            EpointToast.showShort(getContext(), "邮件发送成功!");
                            finish();
                            break;
                    }
                }
            }, null, null, null).dealFlow();
        }
    }

    @Override
    public void checkedCallBack(String tag, ArrayList<MOAUserModel> checkedUsers,
            HashMap<String, Object> mCheckObject) {
        // Three parallel lists are built in the picker's order, so index i of names, guids and
        // OUGuids describes the same user.
        ArrayList<String> nameList = new ArrayList<String>(), guidList = new ArrayList<String>(), dpList = new ArrayList<String>();
        for (MOAUserModel model : checkedUsers) {
            guidList.add(model.UserGuid);
            nameList.add(model.DisplayName);
            dpList.add(model.OUGuid);
        }

        // The existing map is cleared and refilled, not replaced. A tag matching neither constant
        // changes nothing.
        if (ReceiverTag.equals(tag)) {
            receiverObject.clear();
            receiverObject.putAll(mCheckObject);
            etReceiver.setUsers(nameList, guidList, dpList);
        } else if (CCTag.equals(tag)) {
            ccObject.clear();
            ccObject.putAll(mCheckObject);
            etCC.setUsers(nameList, guidList, dpList);
        }
    }

    /**
     * Any edit text other than etReceiver is treated as CC. The map from refreshChooseObject is
     * merged into the matching selection map, and the edit text is then reset from its own three
     * lists.
     */
    @Override
    public void removeUser(EpointEditTextView editText) {
        if (editText == etReceiver) {
            receiverObject.putAll(MOAEmailAction.refreshChooseObject(editText, receiverObject));
        } else {
            ccObject.putAll(MOAEmailAction.refreshChooseObject(editText, ccObject));
        }
        editText.setUsers(editText.getNameList(), editText.getGuidList(), editText.getDpList());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the attachment screen, is handled. A result other than RESULT_OK
        // leaves the new list unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                addNewAttachList.clear();
                addNewAttachList.addAll((List<HashMap<String, Object>>) data.getSerializableExtra("selectedAttach"));
                // The badge counts forwarded plus new attachments; for example, 2 forwarded and 1
                // new show "3". A total of zero hides the badge.
                int count = attachList == null ? 0 : attachList.size();
                count += addNewAttachList.size();
                if (count > 0) {
                    tvAddAttachTips.setText(count + "");
                    tvAddAttachTips.setVisibility(View.VISIBLE);
                } else {
                    tvAddAttachTips.setVisibility(View.GONE);
                }
            }
        }
    }
}
