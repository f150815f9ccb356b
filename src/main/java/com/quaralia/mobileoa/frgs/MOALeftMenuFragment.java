/*
 * Builds the side menu: a header with the user's photo, client name and app version, and three
 * entries that each close the menu before acting. The settings entry opens settings only when the
 * stored login flag is "1", and otherwise asks the user to log in. The other two entries open a
 * web page screen with a title and URL. The background and photo are reapplied on every resume, so
 * theme and photo changes show up.
 */
package com.quaralia.mobileoa.frgs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.jss12345.actys.JSSLoginActivity;
import com.quaralia.jss12345.actys.SettingActivity;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.webloader.BaseWebLoader;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOALeftMenuFragment extends MOABaseFragment implements View.OnClickListener {
	RoundedImageView headImageView;
	LinearLayout setItem,action, jianjieItem;
	TextView tvName, tvInfo;

	ImageLoader imageLoader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu has no navigation bar of its own.
		getNbBar().hide();
		setLayout(R.layout.moa_leftmenu_fragment);
		headImageView = (RoundedImageView) findViewById(R.id.headImageView);
		headImageView.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		// The name shown is the stored MOA_KEY_ClientName config value.
		tvName.setText(FrmDBService.getConfigValue("MOA_KEY_ClientName"));
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setText("连云港12345在线V"+FrmUpdateAction.getAppVersion());

		imageLoader = ImageLoader.getInstance();

		setItem = (LinearLayout) findViewById(R.id.setItem);
		action = (LinearLayout) findViewById(R.id.action);
		jianjieItem = (LinearLayout) findViewById(R.id.jianjieItem);

		jianjieItem.setOnClickListener(this);
		setItem.setOnClickListener(this);
		action.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The background comes from the selected theme's leftMenuImage, so a theme change takes
		// effect the next time the menu resumes.
		findViewById(R.id.leftContent).setBackgroundResource(
				ResManager.getDrawableInt(ThemeConfig.getCurrentSelectedTheme().leftMenuImage));
		displayPhoto();
	}

	/**
	 * Needs imageLoader and headImageView, which are set in onActivityCreated, so it must run only
	 * after that.
	 */
	public void displayPhoto() {
		imageLoader.displayImage(MOACommonAction.getCurrentUserPhotoUrl(), headImageView,
				FrmAction.getImageLoaderOptions(0, R.drawable.img_man_head_bg,
						false, false));
	}

	@Override
	public void onClick(final View v) {
		((MOAMainActivity) getActivity()).hideLeftMenu();
		if (v == setItem) {
			// 查看是否登陆
			if("1".equals(FrmDBService.getConfigValue("MOA_KEY_ISLogin"))) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}else{
				//弹出登陆框
				showLoginDialog();
			}
		}else if (v == jianjieItem){
			Intent intent = new Intent();
			// Both web entries reuse BaseWebLoader and differ only in the PAGE_TITLE and PAGE_URL
			// extras.
			intent.setClass(getActivity(), BaseWebLoader.class);
			intent.putExtra("PAGE_TITLE", "平台简介");
			intent.putExtra("PAGE_URL", JSSDefaultConfig.JianjieUrl);
			startActivity(intent);
		}else if (v == action) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), BaseWebLoader.class);
			intent.putExtra("PAGE_TITLE", "受理方式");
			intent.putExtra("PAGE_URL", JSSDefaultConfig.ShowLiUrl);
			startActivity(intent);
		}
	}
	/**
	 * 展示登陆框对话框
	 */
	private void showLoginDialog() {
		// Confirm opens the login screen.
		DialogUtil.showDialog(getActivity(), "您还未登录", "是否需要登录", true, "前往登录", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// 点击确定后转跳至登陆界面
				Intent intent = new Intent(getActivity(), JSSLoginActivity.class);
				startActivity(intent);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// 点击取消什么都不做
			}
		});
	}

}
