/*
 * Hosts one fragment, created at runtime from the class name in the intent and added under a fixed
 * tag. The tag lets a recreated activity reuse the restored fragment instead of adding a second
 * one. When the fragment brings its own navigation bar, the activity's bar is hidden and onStart
 * copies the title onto the fragment's bar once that bar exists.
 */
package com.quaralia.frame.actys;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.webloader.model.WebLoaderModel;
import com.quaralia.webloader.view.EJSFragment;

/**
 * 示例内容页：显示参数"fragment"（类全名）指定的Fragment，标题为"viewtitle"；
 * EJSFragment加载"PAGE_URL"页面。带导航栏的Fragment（MOABaseFragment）用自己的导航栏，本页导航栏隐藏
 */
public class FrmCaseContentActivity extends MOABaseActivity {

	static final String ContentTag = "FrmCaseContent";

	String title = "";
	/**
	 * Set once the title has reached the fragment's bar, so later onStart calls skip the work.
	 */
	boolean titleSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_case_content);
		title = getIntent().getStringExtra("viewtitle");
		if (title == null) {
			title = "";
		}
		getNbBar().setNBTitle(title);

		// A recreated activity gets its tagged fragment back from the framework, so the lookup
		// comes before any creation.
		Fragment fragment = getFragmentManager().findFragmentByTag(ContentTag);
		if (fragment == null) {
			fragment = createFragment(getIntent().getStringExtra("fragment"));
			if (fragment == null) {
				EpointToast.showShort(getContext(), "页面不存在");
				// For an unknown or non-fragment class, the activity stays open with an empty
				// container and shows the toast.
				return;
			}
			getFragmentManager().beginTransaction().add(R.id.frm_case_content_frg, fragment, ContentTag).commit();
		}
		if (fragment instanceof MOABaseFragment) {
			getNbBar().hide();
		}
	}

	/**
	 * 按类名创建Fragment，EJSFragment另外带上页面地址与标题
	 */
	Fragment createFragment(String className) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		try {
			// Needs an accessible no-argument constructor. A missing class, an inaccessible
			// constructor or a constructor that throws an exception all end in the catch, which
			// returns null.
			Object obj = Class.forName(className).newInstance();
			if (!(obj instanceof Fragment)) {
				return null;
			}
			if (obj instanceof EJSFragment) {
				// Web fragments get their page address from PAGE_URL and the title already read in
				// onCreate, with navigation and a back button shown.
				WebLoaderModel model = new WebLoaderModel();
				model.pageUrl = getIntent().getStringExtra("PAGE_URL");
				model.pageTitle = title;
				model.showNavigation = true;
				model.showBackButton = true;
				((EJSFragment) obj).model = model;
			}
			return (Fragment) obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (titleSet) {
			return;
		}
		// Fragment的导航栏在其视图建好后才有，首次显示时设置标题
		getFragmentManager().executePendingTransactions();
		Fragment fragment = getFragmentManager().findFragmentByTag(ContentTag);
		// Web fragments are skipped because their title already arrived through the model.
		if (fragment instanceof MOABaseFragment && !(fragment instanceof EJSFragment)) {
			MOABaseFragment f = (MOABaseFragment) fragment;
			if (f.getNbBar() != null) {
				f.getNbBar().setNBTitle(title);
				titleSet = true;
			}
		}
	}
}
