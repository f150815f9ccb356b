package com.quaralia.mobileoa.actys;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.controls.StatusItem;

/**
 * 移动OA Fragment基类：导航条、页面内容、加载与状态提示
 */
public class MOABaseFragment extends Fragment {

	private View baseView;
	private BaseNavigationBar nbBar;
	private FrameLayout contentLayout;
	private View rootView;
	private View loadingView;
	private StatusItem statusItem;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.frm_base, container, false);
		nbBar = new BaseNavigationBar(baseView.findViewById(R.id.frm_nb));
		contentLayout = (FrameLayout) baseView.findViewById(R.id.frm_content);
		loadingView = baseView.findViewById(R.id.frm_loading);
		statusItem = new StatusItem(baseView.findViewById(R.id.frm_status));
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
		ThemeConfig.setDefaultViewConfig(nbBar, getActivity());
		return baseView;
	}

	/**
	 * 载入页面布局（导航条下方）并注入控件，在onActivityCreated中调用
	 */
	public void setLayout(int layoutId) {
		setLayout(LayoutInflater.from(getActivity()).inflate(layoutId, contentLayout, false));
	}

	protected void setLayout(View view) {
		rootView = view;
		contentLayout.addView(view, 0);
		ButterKnife.inject(this, baseView);
	}

	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	public View getRootView() {
		return rootView;
	}

	public BaseNavigationBar getNbBar() {
		return nbBar;
	}

	public StatusItem getStatusItem() {
		return statusItem;
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showNetStatus() {
		showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
	}

	public void showStatus(int iconRes, String text) {
		statusItem.show(iconRes, text);
	}

	public void hideStatus() {
		statusItem.hide();
	}

	public void onNBBack() {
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
		hideProgress();
		super.onDestroyView();
	}
}
