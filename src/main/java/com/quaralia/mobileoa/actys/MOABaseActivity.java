/*
 * Activity base that shows the shared frm_base frame and hands its navigation bar, content area,
 * loading view, status view and progress dialog to a MOABasePage built on the window's decor view.
 * Subclasses call setLayout after super.onCreate, because that is where the page is created.
 * Navigation bar clicks come back through the Hooks methods: back finishes the activity, and the
 * right button does nothing unless it is overridden.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.app.BaseNavigationBar;

/**
 * 移动OA页面基类：导航条、页面内容、加载与状态提示
 */
public class MOABaseActivity extends BaseActivity implements MOABasePage.Hooks {

	private MOABasePage page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_base);
		// The decor view is searched for the frame's views, so setContentView has to run before
		// this line.
		page = new MOABasePage(getWindow().getDecorView(), this, this);
	}

	/**
	 * 载入页面布局（导航条下方）并注入控件
	 */
	public void setLayout(int layoutId) {
		page.setPage(getLayoutInflater().inflate(layoutId, page.contentLayout, false));
		ButterKnife.inject(this);
	}

	/**
	 * 按当前主题装载导航条
	 */
	public void initNB() {
		page.initNB();
	}

	public BaseNavigationBar getNbBar() {
		return page.nbBar;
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
		return page.rootView;
	}

	public void showLoading() {
		page.setLoading(true);
	}

	public void hideLoading() {
		page.setLoading(false);
	}

	public void showProgress() {
		page.showProgress();
	}

	public void hideProgress() {
		page.hideProgress();
	}

	public void showNetStatus() {
		page.showNetStatus();
	}

	public void onNBBack() {
		finish();
	}

	public void onNBRight() {
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so it does not outlive the
		// window.
		hideProgress();
		super.onDestroy();
	}
}
