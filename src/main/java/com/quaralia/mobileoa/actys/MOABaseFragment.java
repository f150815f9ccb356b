/*
 * Fragment counterpart of MOABaseActivity. onCreateView inflates frm_base without attaching it and
 * wraps it in a MOABasePage tied to the host activity, so the dialog and theme use that activity.
 * setLayout only works after onCreateView, because page and contentLayout are created there.
 * findViewById and the ButterKnife injection search the frame view rather than the activity.
 */
package com.quaralia.mobileoa.actys;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.StatusItem;

/**
 * 移动OA Fragment基类：导航条、页面内容、加载与状态提示
 */
public class MOABaseFragment extends Fragment implements MOABasePage.Hooks {

	private View baseView;
	private MOABasePage page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.frm_base, container, false);
		page = new MOABasePage(baseView, getActivity(), this);
		return baseView;
	}

	/**
	 * 载入页面布局（导航条下方）并注入控件，在onActivityCreated中调用
	 */
	public void setLayout(int layoutId) {
		// The page is inflated against contentLayout to get its layout params but is not attached
		// here; setPage adds it.
		setLayout(LayoutInflater.from(getActivity()).inflate(layoutId, page.contentLayout, false));
	}

	protected void setLayout(View view) {
		page.setPage(view);
		// Injection targets baseView, so fields bind to views inside this fragment's frame only.
		ButterKnife.inject(this, baseView);
	}

	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	public View getRootView() {
		return page.rootView;
	}

	public BaseNavigationBar getNbBar() {
		return page.nbBar;
	}

	public StatusItem getStatusItem() {
		return page.statusItem;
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

	public void showStatus(int iconRes, String text) {
		page.statusItem.show(iconRes, text);
	}

	public void hideStatus() {
		page.statusItem.hide();
	}

	public void onNBBack() {
		// Back closes the whole host activity, not only this fragment.
		getActivity().finish();
	}

	public void onNBRight() {
	}

	/**
	 * 页面切换到可见时调用
	 */
	public void onVisible() {
	}

	@Override
	public void onDestroyView() {
		// Any progress dialog still open is dismissed while the view hierarchy is going away.
		hideProgress();
		super.onDestroyView();
	}
}
