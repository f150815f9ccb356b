/*
 * Shared by the activity and fragment bases. It looks up the navigation bar, content frame,
 * loading view and status view inside a frm_base view and routes navigation bar clicks to the
 * owner's Hooks. It also lazily creates and keeps one ProgressDialog. The owner keeps one instance
 * for its lifetime and calls setPage once its own layout is inflated.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.StatusItem;

/**
 * 页面框架（MOABaseActivity与MOABaseFragment共用）：frm_base布局中的导航条、页面区、加载视图、状态页与进度框
 */
class MOABasePage implements View.OnClickListener {

	interface Hooks {
		void onNBBack();

		void onNBRight();
	}

	final BaseNavigationBar nbBar;
	final FrameLayout contentLayout;
	final StatusItem statusItem;
	View rootView;
	private final View loadingView;
	private final Activity activity;
	private final Hooks hooks;
	private ProgressDialog progressDialog;

	MOABasePage(View base, Activity activity, Hooks hooks) {
		this.activity = activity;
		this.hooks = hooks;
		nbBar = new BaseNavigationBar(base.findViewById(R.id.frm_nb));
		contentLayout = (FrameLayout) base.findViewById(R.id.frm_content);
		loadingView = base.findViewById(R.id.frm_loading);
		statusItem = new StatusItem(base.findViewById(R.id.frm_status));
		nbBar.nbBack.setOnClickListener(this);
		nbBar.nbRight.setOnClickListener(this);
		nbBar.nbRightText.setOnClickListener(this);
		// The current theme is applied once at construction; calling initNB again re-reads it.
		initNB();
	}

	@Override
	public void onClick(View v) {
		if (v == nbBar.nbBack) {
			hooks.onNBBack();
		} else {
			// Both nbRight and nbRightText reach this branch, so the owner gets a single
			// right-button callback for either view.
			hooks.onNBRight();
		}
	}

	/**
	 * 按当前主题装载导航条
	 */
	void initNB() {
		ThemeConfig.setDefaultViewConfig(nbBar, activity);
	}

	/**
	 * 页面放在导航条下方、加载与状态视图之下
	 */
	void setPage(View page) {
		rootView = page;
		// Each call adds another child to the frame; rootView tracks only the most recent page.
		contentLayout.addView(page, 0);
	}

	void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void showProgress() {
		// The dialog is built once and reused, so repeated calls share one non-cancelable dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(false);
		}
		// Nothing is shown while the activity is finishing; the dialog is still created in that
		// case.
		if (!activity.isFinishing()) {
			progressDialog.show();
		}
	}

	void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	void showNetStatus() {
		statusItem.show(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
	}
}
