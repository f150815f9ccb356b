/*
 * Shows who has signed for a mail and lets the user take the mail back from selected recipients.
 * On creation it reads the MailGuid extra and fetches the sign list in a background task. When the
 * response reaches the deal callback of FrmTaskDealFlow, it parses the list and builds the
 * adapter. The navigation bar's right icon opens a side menu. Its first entry toggles selection of
 * every row, and its second sends the selected recipient guids with the mail guid to a take-back
 * task, then closes the screen. mailGuid and adapter are shared between the load path and the menu
 * callbacks.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.adapter.MOAEmailSignAdapter;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.task.MOAEmailGetSignListTask;
import com.quaralia.mobileoa.task.MOAEmailTakeBackTask;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 邮件签收
 */
public class MOAMailSignActivity extends MOABaseActivity {
    /**
     * The generated view injector assigns this field directly, so it must not be made private.
     */
    @InjectView(R.id.lv)
    ListView lv;

    private List<MOAEmailSignModel> list;
    private MOAEmailSignAdapter adapter;
    private String mailGuid;
    private EpointSideMenu popupWindow;
    /**
     * Menu labels. The first entry is rewritten between 全选 and 全不选 on each toggle, so it also
     * serves as the select-all state.
     */
    private final String[] titles = {"全选", "收回"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_email_sign_layout);
        initViews();
        initData();
    }

    private void initViews() {
        getNbBar().setNBTitle("签收信息");
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // This is null if the extra is missing. It is passed unchanged to both tasks.
        mailGuid = getIntent().getStringExtra("MailGuid");
        showProgress();
        MOAEmailGetSignListTask task = new MOAEmailGetSignListTask();
        task.MailGuid = mailGuid;
        // Progress is hidden first so it is cleared whatever the response. The list and adapter
        // are built only inside the deal callback handed to FrmTaskDealFlow.
        task.refreshHandler = new BaseRequestor.RefreshHandler() {
            @Override
            public void refresh(Object obj) {
                hideProgress();
                new FrmTaskDealFlow(MOAMailSignActivity.this, (JsonObject) obj,
                        new FrmTaskDealFlow.BusinessOperation() {

                            @Override
                            public void deal() {
                                // This parses the same response object the flow received. adapter
                                // stays null until this runs, which the menu's guard relies on.
                                list = MOAEmailAction.getEmailSignList(obj);

                                adapter = new MOAEmailSignAdapter(getContext(), list);
                                lv.setAdapter(adapter);
                            }

                        }, null, null, null).dealFlow();
            }
        };
        task.start();
    }

    @Override
    public void onNBRight() {
        // The menu is built lazily and reused across taps until the select-all branch discards it.
        if (popupWindow == null) {// 创建弹出菜单
            int[] imgs = {R.drawable.moa_email_signselect, R.drawable.moa_email_signback};
            popupWindow = new EpointSideMenu(getActivity(), getNbBar().nbRight,
                    titles, imgs, new IconClickListener() {

                        @Override
                        public void iconClick(int index) {
                            // Without a loaded sign list there is nothing to select or take back.
                            if (adapter == null) return;
                            switch (index) {
                                case 0:// 全选
                                    // Trace: the first tap sees 全选, relabels it 全不选 and calls
                                    // selectAll("1"). The next tap sees 全不选, restores 全选 and calls
                                    // selectAll("0").
                                    if ("全选".equals(titles[0])) {
                                        titles[0] = "全不选";
                                        adapter.selectAll("1");
                                    } else {
                                        titles[0] = "全选";
                                        adapter.selectAll("0");
                                    }
                                    // Dropping the menu makes the next right-icon tap construct a
                                    // fresh EpointSideMenu from the updated titles.
                                    popupWindow = null;
                                    break;
                                case 1:// 收回
                                    showLoading();
                                    // getSelectedGuid must not return null, since isEmpty is
                                    // called on it directly.
                                    String guids = adapter.getSelectedGuid();
                                    // With nothing selected, no request is sent. The loading
                                    // indicator is hidden and the screen simply closes.
                                    if (guids.isEmpty()) {
                                        hideLoading();
                                        finish();
                                        return;
                                    }
                                    MOAEmailTakeBackTask task = new MOAEmailTakeBackTask();
                                    task.MailGuid = mailGuid;
                                    task.ReceiveUserGuidList = guids;
                                    task.refreshHandler = new BaseRequestor.RefreshHandler() {

                                        @Override
                                        public void refresh(Object obj) {
                                            // Loading is hidden before the response is checked.
                                            // The success toast and finish happen only in the deal
                                            // callback.
                                            hideLoading();
                                            new FrmTaskDealFlow(MOAMailSignActivity.this,
                                                    (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                                                @Override
                                                public void deal() {
                                                    EpointToast.showShort(getContext(), "收回成功!");
                                                    finish();
                                                }

                                            }, null, null, null).dealFlow();
                                        }
                                    };
                                    task.start();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
        }
        // This toggles the menu that was created now or kept from an earlier tap.
        popupWindow.showOrDismiss();
    }
}
