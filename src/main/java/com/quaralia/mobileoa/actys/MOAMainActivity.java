/*
 * Home screen that hosts a left drawer menu, a circular progress display for a synchronisation
 * reported by broadcast, and a press-back-twice-to-exit rule. onCreate stores the instance in the
 * static activity field and locks the right drawer closed. It then adds the left menu fragment,
 * registers the progress receiver, and triggers crash-log upload and update handling. The receiver
 * writes synPercent, and the handler's self-reposting messages read it to animate the bar one
 * percent at a time. Both run on the main thread, so they need no locking. onDestroy unregisters
 * the receiver that onCreate registered.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmExceptionAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.core.controls.EpointDialog;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOALoginAction;
import com.quaralia.mobileoa.frgs.MOALeftMenuFragment;
import com.quaralia.mobileoa.task.MOACheckLoginTask;
import com.google.gson.JsonObject;

/**
 * 首页
 */
public class MOAMainActivity extends MOABaseActivity {

    @InjectView(R.id.circleProgressbar)
    CircleProgressbar circleProgressbar;
    @InjectView(R.id.circleProgressbarLayout)
    LinearLayout circleProgressbarLayout;
    public static Activity activity;
    @InjectView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;

    /**
     * Percent 0 to 100, taken from the broadcast fraction. Example: 0.456 becomes (int)45.6, which
     * is 45. It starts at 1, so the animation loop keeps polling before the first broadcast
     * arrives.
     */
    private int synPercent = 1;// 同步进度
    BroadcastReceiver synPercentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields 0. The handler then hides the bar and shows no
            // success toast.
            float p = intent.getFloatExtra("Percent", 0);
            synPercent = (int) (p * 100);
        }
    };
    /**
     * msg.obj must be an Integer holding the percent shown so far. Each pass shows it and posts
     * the next value 30 ms later, while the shown value trails synPercent. Trace: with synPercent
     * 45 and shown 44, it sets 44 and posts 45. At 45 it reposts 45 every 30 ms until a broadcast
     * raises synPercent.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int shownPercent = (Integer) msg.obj;
            if (shownPercent < 100 && synPercent > 0) {
                Message m = new Message();
                m.what = 0;
                m.obj = shownPercent;

                if (synPercent > shownPercent) {// 同步未完成
                    circleProgressbar.setPercent(shownPercent);
                    m.obj = shownPercent + 1;
                }
                // The message is reposted even when the display has caught up, so polling
                // continues until 100 is reached or synPercent drops to 0 or below.
                handler.sendMessageDelayed(m, 30);
            } else {
                circleProgressbar.setVisibility(View.GONE);
                circleProgressbarLayout.setVisibility(View.GONE);
                // The toast appears only when the loop ended at 100, not when it stopped because
                // synPercent was 0 or below.
                if (synPercent > 0)
                    ToastUtil.toastShort(getActivity(), "同步成功");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setLayout(R.layout.frm_maincontentlayout);
        getNbBar().hide();
        // Only the right drawer is locked, so it cannot be swiped open while the left menu stays
        // usable.
        mDrawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.RIGHT);
        // 设置左侧菜单
        getFragmentManager().beginTransaction().add(R.id.id_left_menu, new MOALeftMenuFragment()).commit();

        //设置环形ProgressBar属性
        circleProgressbar.setNormalBorderColor(Color.LTGRAY);
        circleProgressbar.setFinishedBorderColor(Color.WHITE);
        // 绑定广播
        IntentFilter filter = new IntentFilter(
                "BroadCast_SynPercent_Action");
        // This registration must stay paired with the unregister in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(synPercentReceiver, filter);

        // The progress display starts hidden.
        circleProgressbar.setVisibility(View.GONE);
        circleProgressbarLayout.setVisibility(View.GONE);

        new MOAContactAction(MOAMainActivity.this);

        //上传崩溃日志
        FrmExceptionAction.uploadErrorLog();

        // 更新相关设置
        FrmUpdateAction.updateActionDeal(getActivity(), null);
    }


    /**
     * 验证是否登录
     */
    private void checkLogin() {
        // On success the response is stored as user info. On a business error, a dialog shows the
        // server message, and confirming it calls quitUserPage. Network and server errors fall
        // into empty handlers and are ignored.
        MOACheckLoginTask task = new MOACheckLoginTask();
        task.refreshHandler = new BaseRequestor.RefreshHandler() {

            @Override
            public void refresh(Object obj) {
                new FrmTaskDealFlow(getBaseActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                    @Override
                    public void deal() {
                        MOALoginAction.setUserInfo(obj, null, null);
                    }
                }, new FrmTaskDealFlow.BusinessErrorOperation() {

                    @Override
                    public void deal(String message) {
                        EpointDialog dialog = new EpointDialog(getActivity());
                        dialog.setTitle("提示");
                        dialog.setConfirmButton("确定", new EpointDialog.ButtonClickListener() {

                            @Override
                            public void onClick(Button button) {
                                MOACommonAction.quitUserPage(getActivity());
                            }
                        });
                        dialog.setMessage(message);
                        dialog.show();
                    }
                }, new FrmTaskDealFlow.NetErrorOperation() {

                    @Override
                    public void deal() {

                    }
                }, new FrmTaskDealFlow.ServerErrorOperation() {

                    @Override
                    public void deal() {
                    }
                }).dealFlow();
            }
        };
        task.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑同步进度广播
        unregisterReceiver(synPercentReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 显示左侧菜单
     */
    public void displayLeftMenu() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * 隐藏左侧菜单
     */
    public void hideLeftMenu() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    //退出程序
    private long exitTime = 0;

    /**
     * super.onKeyDown is not called for any key, so default key-down handling is skipped. A back
     * press goes only through ExitApp.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitApp();
        }
        return false;
    }

    public void ExitApp() {
        // Trace: presses 1500 ms apart finish the activity. Presses 2500 ms apart show the hint
        // again and restart the two-second window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            EpointToast.showShort(MOAMainActivity.this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
