/*
 * Login screen. onCreate sets the layout, opens the intro page on first launch, hides the
 * navigation bar, shows or hides the platform settings icon, and shows the photo of the user saved
 * under a config key. When the password field gains focus, the photo of the user matching the
 * typed login id is shown. Tapping the avatar shows the device id with a copy button. login checks
 * that both fields are filled, shows loading and starts MOACheckLoginTask. The task's result comes
 * back to LoginRefresh, which hands the JSON to FrmTaskDealFlow; on success the user info is saved
 * and the main screen replaces this one.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.action.FrmLockPatternAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOAIntroAction;
import com.quaralia.mobileoa.action.MOALoginAction;
import com.quaralia.mobileoa.task.MOACheckLoginTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.EpointMqttController;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOALoginActivity extends MOABaseActivity {

    @InjectView(R.id.etLoginId)
    EditText etLoginId;

    @InjectView(R.id.etPsw)
    EditText etPassword;

    @InjectView(R.id.headImageView)
    RoundedImageView headImageView;

    //平台设置按钮
    @InjectView(R.id.ivSetPlatform)
    ImageView ivSetPlatform;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_login);
        loadIntroPage();
        // The loader must be assigned before displayPhoto runs on the next lines, since
        // displayPhoto calls it whenever the guid is non-empty.
        imageLoader = ImageLoader.getInstance();
        getNbBar().hide();
        displaySetIcon();//判断是否显示设置按钮
        displayPhoto(FrmDBService.getConfigValue("MOAConfigKeys_LoginPageUserGuid"));
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The lookup uses the trimmed login id. If no guid comes back, displayPhoto
                    // does nothing and the previous photo stays.
                    String userguid = new MOAContactAction(MOALoginActivity.this).getUserGuidByLoginId(etLoginId.getText().toString().trim());
                    displayPhoto(userguid);
                }
            }
        });
        //输入密码后软键盘上的完成按钮的点击事件
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's Go action triggers login. Both branches return false, so the
                // event is never reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    return false;
                }
                return false;
            }
        });
        //点击头像显示设备ID信息
        headImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog text and the copied text each call PhoneUtil.getDeviceId separately.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("设备ID信息")
                        .setMessage(PhoneUtil.getDeviceId(getApplication()))
                        .setPositiveButton("复制", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager myClipboard;
                                myClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                                String text = PhoneUtil.getDeviceId(getApplication());
                                ClipData myClip = ClipData.newPlainText("text", text);
                                myClipboard.setPrimaryClip(myClip);
                                ToastUtil.toastShort(getActivity(), "复制成功");
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden settings icon also takes no layout space.
     */
    public void displaySetIcon() {
        if (MOABaseInfo.isDisplaySetConfigIcon()) {
            ivSetPlatform.setVisibility(View.VISIBLE);
        } else {
            ivSetPlatform.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onCreate. When MOAIntroAction reports a first launch, it opens the intro page and
     * then calls setOpened to record that.
     */
    public void loadIntroPage() {
        if (MOAIntroAction.isFirstOpenApp()) {
            MOAIntroAction.openIntroPage(getActivity());
            MOAIntroAction.setOpened();
        }
    }

    /**
     * A null or empty guid is ignored, which keeps whatever image is already shown. Otherwise the
     * image at MOACommonAction.getRealPhotoUrl is loaded into the avatar, with the head background
     * drawable passed to the loader options.
     */
    public void displayPhoto(String userguid) {
        if (!TextUtils.isEmpty(userguid)) {
            imageLoader.displayImage(MOACommonAction.getRealPhotoUrl(userguid), headImageView, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg, R.drawable.img_man_head_bg, false, true));
        }
    }

    /**
     * Reached from the injected button listener and from the password field's Go action. If either
     * field is empty, only a toast is shown and no task starts.
     */
    @OnClick(R.id.btLogin)
    public void login() {
        if (TextUtils.isEmpty(etLoginId.getText()) || TextUtils.isEmpty(etPassword.getText())) {
            EpointToast.showShort(getContext(), "请输入用户名和密码");
        } else {
            // EpointMqttController.setNull is called on every attempt that passes the empty check,
            // before the task is started.
            EpointMqttController.setNull();
            if (MOABaseInfo.isWxxEnable() == 1) {
			}
            showLoading();
            checkLogin();
        }
    }
 //平台设置
    @OnClick(R.id.ivSetPlatform)
    public void go2platformSet() {
        Intent intent = new Intent(this,MOASetPlatform.class);
        startActivity(intent);
    }

    /**
     * The login id is trimmed and lower-cased, so " Alice " is sent as "alice". The password is
     * sent exactly as typed, including any spaces. LoginRefresh repeats the same id normalisation
     * when saving, so the two places must stay in step.
     */
    void checkLogin() {
        MOACheckLoginTask task = new MOACheckLoginTask();
        task.loginId = etLoginId.getText().toString().trim().toLowerCase();
        task.psw = etPassword.getText().toString();
        task.refreshHandler = new LoginRefresh();
        task.start();
    }

    /**
     * Receives the MOACheckLoginTask result. hideLoading runs first so the spinner closes on every
     * outcome. The result is cast to JsonObject before FrmTaskDealFlow chooses the success,
     * network-error or server-error branch.
     */
    class LoginRefresh implements BaseRequestor.RefreshHandler {
        @Override
        public void refresh(Object obj) {
            hideLoading();
            new FrmTaskDealFlow(getBaseActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // The id and password are read from the fields again here, when the result
                    // arrives, not taken from the task.
                    MOALoginAction.setUserInfo(obj, etLoginId.getText().toString().trim().toLowerCase(),
                            etPassword.getText().toString());
                    Intent intent = new Intent(getContext(), MOAMainActivity.class);
                    startActivity(intent);
                    // finish removes the login screen, so pressing back on the main screen does
                    // not return here. The lock pattern is then cleared and all notifications are
                    // cancelled.
                    finish();
                    FrmLockPatternAction.cleanLockPattern();
                    PhoneUtil.cancelAllNotify(getContext());
                }
            }, null, new FrmTaskDealFlow.NetErrorOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getContext(), "网络请求超时");
                }
            }, new FrmTaskDealFlow.ServerErrorOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getContext(), "服务器请求失败");
                }
            }).dealFlow();
        }

    }
}
