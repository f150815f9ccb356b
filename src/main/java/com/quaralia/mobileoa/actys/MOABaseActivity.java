package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.StatusItem;

/**
 * 移动OA页面基类：导航条、页面内容、加载与状态提示
 */
public class MOABaseActivity extends BaseActivity {

	private BaseNavigationBar nbBar;
	private FrameLayout contentLayout;
	private View rootView;
	private View loadingView;
	private StatusItem statusItem;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_base);
		nbBar = new BaseNavigationBar(findViewById(R.id.frm_nb));
		contentLayout = (FrameLayout) findViewById(R.id.frm_content);
		loadingView = findViewById(R.id.frm_loading);
		statusItem = new StatusItem(findViewById(R.id.frm_status));
		nbBar.nbBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNBBack();
			}
		});
		View.OnClickListener rightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNBRight();
			}
		};
		nbBar.nbRight.setOnClickListener(rightListener);
		nbBar.nbRightText.setOnClickListener(rightListener);
		initNB();
	}

	/**
	 * 载入页面布局（导航条下方）并注入控件
	 */
	public void setLayout(int layoutId) {
		rootView = getLayoutInflater().inflate(layoutId, contentLayout, false);
		contentLayout.addView(rootView, 0);
		ButterKnife.inject(this);
	}

	/**
	 * 按当前主题装载导航条
	 */
	public void initNB() {
		ThemeConfig.setDefaultViewConfig(nbBar, this);
	}

	public BaseNavigationBar getNbBar() {
		return nbBar;
	}

	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	public BaseActivity getBaseActivity() {
		return this;
	}

	public View getRootView() {
		return rootView;
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(false);
		}
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showNetStatus() {
		statusItem.show(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
	}

	public void onNBBack() {
		finish();
	}

	public void onNBRight() {
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}
}
