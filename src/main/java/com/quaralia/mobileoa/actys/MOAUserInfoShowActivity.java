/*
 * Shows the signed-in user's contact details and head photo, and routes each row tap to an action.
 * onCreate makes the rows click targets, starts the user-info request and fills the device id
 * locally; the reply arrives in refresh as task 1. Tapping a phone, email or password row opens
 * MOAUserInfoSetActivity with request code 5, and its RESULT_OK triggers a fresh load. For the
 * head photo, an action sheet offers the camera or the gallery, and the chosen image goes to
 * startPicZoom. An OK result for request code 11 goes to setPicToView, and a task 4 reply redraws
 * the photo.
 */
package com.quaralia.mobileoa.actys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.utils.PhotoSelector;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAUserSetAction;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人设置页面
 */
public class MOAUserInfoShowActivity extends MOABaseActivity implements View.OnClickListener,
        BaseTask.BaseTaskCallBack, ActionSheet.MenuItemClickListener {
    @InjectView(R.id.userset_headImageView)
    RoundedImageView headimg;
    @InjectView(R.id.lin_userset_headimg)
    LinearLayout linheadimg;
    @InjectView(R.id.lin_userset_mobile)
    LinearLayout linMobile;
    @InjectView(R.id.lin_userset_office)
    LinearLayout linOffice;
    @InjectView(R.id.lin_userset_home)
    LinearLayout linHome;
    @InjectView(R.id.lin_userset_email)
    LinearLayout linEmail;
    @InjectView(R.id.lin_userset_password)
    LinearLayout linPassword;
    @InjectView(R.id.lin_userset_deviceid)
    LinearLayout linDeviceId;
    @InjectView(R.id.tv_userset_mobile)
    TextView tvMobile;
    @InjectView(R.id.tv_userset_office)
    TextView tvOffice;
    @InjectView(R.id.tv_userset_email)
    TextView tvEmail;
    @InjectView(R.id.tv_userset_home)
    TextView tvHome;
    @InjectView(R.id.tv_userset_deviceid)
    TextView tvDeviceId;
    MOAUserSetAction moaUserSetAction;
    ImageLoader imageLoader;
    // 头像照片选取
    PhotoSelector photoSelector;
    /**
     * Holds the PhotoUrl from the last user-info reply. It only decides whether displayPhoto runs
     * or the default head image is shown.
     */
    String HeadImgUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 菜单样式
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        // 头像加载
        imageLoader = ImageLoader.getInstance();
        setLayout(R.layout.moa_userset_layout);
        getNbBar().setNBTitle("个人设置");
        moaUserSetAction = new MOAUserSetAction(this);
        photoSelector = new PhotoSelector();
        // 垂直布局点击事件
        linEmail.setOnClickListener(this);
        linheadimg.setOnClickListener(this);
        linHome.setOnClickListener(this);
        linMobile.setOnClickListener(this);
        linOffice.setOnClickListener(this);
        linPassword.setOnClickListener(this);
        linDeviceId.setOnClickListener(this);
        // 加载用户信息
        showLoading();
        // This showLoading is paired with the hideLoading at the top of refresh, which runs for
        // every task reply.
        moaUserSetAction.getUserInfo();
        // The device id comes from the phone, not from the reply, so it is set right away.
        tvDeviceId.setText(PhoneUtil.getDeviceId(getApplication()));
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by identity against the bound views. The phone and email rows pass
        // the text currently shown, so the edit screen opens already filled in.
        if (v == linEmail) {
            startSetActivity("email", tvEmail.getText().toString());
        } else if (v == linheadimg) {
            // 点击设置头像
            String[] operate = new String[] { "拍照", "相片选取" };
            // onItemClick treats index 0 as the first item (camera) and 1 as the second (gallery),
            // so reordering this array means changing that method too.
            ActionSheet menuView = new ActionSheet(this);
            menuView.setCancelButtonTitle("取消");
            menuView.addItems(operate);
            menuView.setItemClickListener(this);
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        } else if (v == linHome) {
            startSetActivity("home", tvHome.getText().toString());
        } else if (v == linMobile) {
            startSetActivity("mobile", tvMobile.getText().toString());
        } else if (v == linOffice) {
            startSetActivity("office", tvOffice.getText().toString());
        } else if (v == linPassword) {
            // The password screen needs no current value, so an empty one is passed.
            startSetActivity("password", "");
        } else if (v == linDeviceId) {
            // Copies the shown device id to the clipboard as plain text labelled "text".
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            String text = tvDeviceId.getText().toString();
            ClipData myClip = ClipData.newPlainText("text", text);
            myClipboard.setPrimaryClip(myClip);
            ToastUtil.toastShort(this, "复制成功");
        }
    }

    /**
     * 启动修改信息Activity
     */
    private void startSetActivity(String Type, String value) {
        Intent mintent = new Intent(getActivity(), MOAUserInfoSetActivity.class);
        mintent.putExtra("type", Type);
        mintent.putExtra("value", value);
        // Request code 5 is checked in onActivityResult, which reloads the user info after a
        // successful edit.
        startActivityForResult(mintent, 5);
    }

    @Override
    public void refresh(final int taskId, final Object obj) {
        // Loading is hidden before the reply is handled, for any task id. Ids other than 1 and 4
        // still pass through FrmTaskDealFlow, with a deal callback that does nothing.
        hideLoading();
        new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
            @Override
            public void deal() {
                if (taskId == 1) {
                    // 获取用户信息
                    JsonObject area = ((JsonObject) obj).get("UserArea").getAsJsonObject();
                    String mobile = area.get("Mobile").getAsString();
                    String email = area.get("Email").getAsString();
                    String TelephoneHome = area.get("TelephoneHome").getAsString();
                    String TelephoneOffice = area.get("TelephoneOffice").getAsString();
                    HeadImgUrl = area.get("PhotoUrl").getAsString();
                    tvEmail.setText(email);
                    tvHome.setText(TelephoneHome);
                    tvMobile.setText(mobile);
                    tvOffice.setText(TelephoneOffice);
                    // An empty PhotoUrl falls back to the bundled head image. Otherwise
                    // displayPhoto loads the URL from MOACommonAction, not HeadImgUrl itself.
                    if (!HeadImgUrl.equals("")) {
                        displayPhoto();
                    } else {
                        headimg.setImageResource(R.drawable.img_man_head_bg);
                    }
                } else if (taskId == 4) {
                    EpointToast.showShort(getActivity(), "头像修改成功!");
                    // 头像修改成功
                    displayPhoto();

                }

            }
        }, null, null, null).dealFlow();
    }

    public void displayPhoto() {
        // Does nothing for a null or blank URL, leaving whatever image is already shown.
        String imgUrl = MOACommonAction.getCurrentUserPhotoUrl();
        if (imgUrl != null && !"".equals(imgUrl.trim())) {
            imageLoader.displayImage(imgUrl, headimg, FrmAction.getImageLoaderOptions(
                    R.drawable.img_man_head_bg, R.drawable.img_man_head_bg, false, true));
        }
    }

    @Override
    public void onItemClick(int index) {
        // Index 0 opens the camera with request code 0. Index 1 opens the gallery, whose result
        // comes back under MOAAttachUploadAction.RequestCode_Pic.
        if (index == 0) {
            photoSelector.requestSysCamera(getActivity(), 0);
        } else if (index == 1) {
            MOAAttachUploadAction.openPic(getActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 头像修改
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The file path comes from photoSelector rather than from data.
                String filePath = photoSelector.handleCamera();
                moaUserSetAction.startPicZoom(filePath);
            }
        } else if (requestCode == MOAAttachUploadAction.RequestCode_Pic) {
            // 选择相册图片
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                // Turns the picked content Uri into a file path through the MediaStore DATA
                // column. A null cursor or an empty result leaves the photo unchanged.
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String path = cursor.getString(column_index);
                        moaUserSetAction.startPicZoom(path);

                    }
                }
            }
        } else if (requestCode == 11) {
            // Request code 11 needs both RESULT_OK and non-null data, because setPicToView is
            // given that data.
            if (resultCode == RESULT_OK && data != null) {
                moaUserSetAction.setPicToView(data);
            }
        } else if (requestCode == 5) {
            // 跳转到修改资料页面之后进行返回
            if (resultCode == RESULT_OK) {
                // 更新用户信息
                showLoading();
                moaUserSetAction.getUserInfo();
            }
        }
    }

}
