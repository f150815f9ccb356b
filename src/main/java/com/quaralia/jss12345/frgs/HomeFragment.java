/*
 * Home tab. Once the host activity exists, it embeds an EJSFragment that shows a fixed home page,
 * copying display flags from the activity's intent. On every resume it rebuilds the navigation
 * bar: the title, a QR button on the right, and the user's round photo on the left. Tapping the
 * photo opens the main activity's left menu. The QR button opens the scanner only when the stored
 * login flag is "1"; otherwise it asks the user to log in.
 */
package com.quaralia.jss12345.frgs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.jss12345.qr.CaptureActivity;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.webloader.model.WebLoaderModel;
import com.quaralia.webloader.view.EJSFragment;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selectphotos.action.SelectPhotosAction;

public class HomeFragment extends MOABaseFragment {
    /**
     * Assigned in onActivityCreated, which the fragment lifecycle runs before onResume, where it
     * is used.
     */
    private ImageLoader imageLoader;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        setLayout(R.layout.fragment_home); //载入界面
        WebLoaderModel model = new WebLoaderModel();
        // Missing extras give null for the strings here and the stated defaults for the booleans
        // below.
        model.customAPIPath = getActivity().getIntent().getStringExtra("customAPIPath"); //获得WebLoaderActivity的相关属性
        model.showNavigation = false;
        model.pageTitle=getActivity().getIntent().getStringExtra("PAGE_TITLE");
        model.showBackButton = getActivity().getIntent().getBooleanExtra("showBackButton", false);
        model.nbRightText ="";
        model.nbRightImage ="";
        model.showSearchBar = (getActivity().getIntent().getBooleanExtra("showSearchBar", false));
        // The page address is always built from the base path and ignores any PAGE_URL extra in
        // the intent.
        model.pageUrl = JSSDefaultConfig.crossPlatformAddress+"homePage/JS_homepage.html"; //获得WebLoaderActivity的首页地址
        model.showLoadProgress = getActivity().getIntent().getBooleanExtra("showLoadProgress", true);
        EJSFragment fragment = new EJSFragment(); //WebLoaderActivity的载体
        fragment.model = model;
        // The web fragment is placed inside the homeContent container of this fragment's layout,
        // so setLayout must run first.
        this.getFragmentManager().beginTransaction().add(R.id.homeContent, fragment).commit();
        //将HomeFragment与WebLoaderActivity放在一起
    }

    @Override
    public void onResume() {
        super.onResume();

        SelectPhotosAction.finishActys();
        getNbBar().setNBTitle("连云港12345在线");
        getNbBar().nbBack.setVisibility(View.GONE);

        // The net effect of these four calls is a visible right button showing the QR icon.
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.GONE);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        getNbBar().nbRight.setImageResource(R.drawable.msb_nav_qr);

        // Avatar view for the left of the bar; it is rebuilt on every resume so the photo reflects
        // the current user.
        FrameLayout llPhotoItem = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.frm_nav_photo, null);
        RoundedImageView icoPhoto = (RoundedImageView) llPhotoItem.findViewById(R.id.icoPhoto);
        llPhotoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNBBack();
            }
        });
        // The placeholder drawable is shown while the photo loads or if it cannot be fetched.
        imageLoader.displayImage(MOACommonAction.getCurrentUserPhotoUrl(),icoPhoto, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
        // Clearing first keeps repeated resumes from stacking several avatars in the bar.
        getNbBar().navLeftCustom.removeAllViews();
        getNbBar().navLeftCustom.addView(llPhotoItem);
        getNbBar().navLeftCustom.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // Any stored value other than "1" counts as logged out and leads to the login prompt.
        if (FrmDBService.getConfigValue("MOA_KEY_ISLogin").equals("1")) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        }
        else showLoginDialog();
    }

    /**
     * 提示登录dialog
     */
        private void showLoginDialog() {
        // The dialog can be cancelled. The positive button opens the login screen, and the
        // negative one only closes the dialog.
        DialogUtil.showDialog(getActivity(), "您还未登录", "是否需要登录", true, "前往登录", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), JSSLoginActivity.class);
                startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public void onNBBack() {
        // Only a MOAMainActivity host has a left menu; under any other host the tap does nothing.
        if (getActivity() instanceof MOAMainActivity) {
            MOAMainActivity m = (MOAMainActivity) getActivity();
            m.displayLeftMenu();
        }
    }
}
