/*
 * Shows several web pages as tabs in one activity, with one tab for each URL in the intent's
 * PAGE_URLS array, and a segmented control built from PAGE_TITLES in the navigation bar switching
 * between them. onCreate builds a shared model from the intent extras and applies its bar settings
 * to this activity. It then gives each tab fragment its own copy of that model, carrying that
 * tab's URL. Tab fragments live in frgContent and are found again by a tag made of their class
 * name plus their index. The index held in which lets the right-hand bar button reach the visible
 * tab's page.
 */
package com.quaralia.webloader;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.webloader.model.WebLoaderModel;
import com.quaralia.webloader.view.EJSFragment;
import com.selectphotos.action.SelectPhotosAction;

public class BaseWebLoaders extends MOABaseActivity implements SegActionCallBack {

	private EJSFragment[] webLoaders;
	public final static String PAGE_TITLES = "PAGE_TITLES";// String[]
	public final static String PAGE_URLS = "PAGE_URLS";// String[]
	/**
	 * Index of the tab last chosen through segAction; it starts at 0, which matches the tab that
	 * onCreate shows first.
	 */
	private int which;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_ejs_webloader);
		String[] pageTitles = getIntent().getStringArrayExtra(PAGE_TITLES);
		String[] pageUrls = getIntent().getStringArrayExtra(PAGE_URLS);
		WebLoaderModel model = new WebLoaderModel();
		model.customAPIPath = getActivity().getIntent().getStringExtra("customAPIPath");
		model.showNavigation = getActivity().getIntent().getBooleanExtra("showNavigation", true);
		model.pageTitle = getActivity().getIntent().getStringExtra("PAGE_TITLE");
		model.showBackButton = getActivity().getIntent().getBooleanExtra("showBackButton", true);
		model.nbRightText = getActivity().getIntent().getStringExtra("nbRightText");
		model.nbRightImage = getActivity().getIntent().getStringExtra("nbRightImage");
		model.showSearchBar = getActivity().getIntent().getBooleanExtra("showSearchBar", false);
		model.pageUrl = getActivity().getIntent().getStringExtra("PAGE_URL");
		model.showLoadProgress = getActivity().getIntent().getBooleanExtra("showLoadProgress", true);
		if (!model.showNavigation) {
			getNbBar().hide();
		}
		if (!TextUtils.isEmpty(model.pageTitle)) {
			getNbBar().setNBTitle(model.pageTitle);
		}
		if (!model.showBackButton) {
			getNbBar().nbBack.setVisibility(View.GONE);
		} 
		if (!TextUtils.isEmpty(model.nbRightText)) {
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
			getNbBar().nbRightText.setText(model.nbRightText);
		} 
		if (!TextUtils.isEmpty(model.nbRightImage)) {
			getNbBar().nbRight.setVisibility(View.VISIBLE);
			getNbBar().nbRight.setImageResource(ResManager.getDrawableInt(model.nbRightImage));
		} 
		// With an empty URL array no tabs are built and webLoaders stays null, which segAction
		// checks for.
		if (pageUrls.length > 0) {
			getNbBar().addNBCustomView(
					new ActionBarSeg(getActivity(), this, pageTitles, R.drawable.frm_nav_tab_bg, 0).create());
			webLoaders = new EJSFragment[pageUrls.length];
			for (int i = 0; i < pageUrls.length; i++) {
				// A recreated activity reuses the restored tab, which needs its model again.
				Fragment restored = getFragmentManager().findFragmentByTag(EJSFragment.class.getName() + i);
				webLoaders[i] = restored == null ? new EJSFragment() : (EJSFragment) restored;
				// Each tab works on its own copy, so setting its URL changes neither the shared
				// model nor the other tabs; showNavigation is forced off for every tab, whatever
				// the intent asked for.
				WebLoaderModel itemModel = model.copy();
				itemModel.pageUrl = pageUrls[i];
				itemModel.showNavigation = false;
				webLoaders[i].model = itemModel;
			}
			showWhich(0);
		}
	}

	private void showWhich(int which) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment fragment = webLoaders[which];
		// The first visit to a tab adds it under its tag, for example the EJSFragment class name
		// plus "1" for the second tab; later visits find it by that tag and only show it again.
		Fragment added = getFragmentManager().findFragmentByTag(fragment.getClass().getName() + which);
		if (added == null) {
			transaction.add(R.id.frgContent, fragment, fragment.getClass().getName() + which);
		} else {
			transaction.show(added);
		}
		// Only tabs already added can be hidden; a tab never opened has no fragment under its tag
		// and is skipped.
		for (int i = 0; i < webLoaders.length; i++) {
			if (i != which) {
				Fragment hideFm = getFragmentManager().findFragmentByTag(webLoaders[i].getClass().getName() + i);
				if (hideFm != null) {
					transaction.hide(hideFm);
				}
			}
		}
		transaction.commit();
	}

	@Override
	public void segAction(int position) {
		if (webLoaders != null) {
			showWhich(position);
			which = position;
		}
	}
	
	@Override
	public void onNBRight() {
		super.onNBRight();
		// Calls the page function onClickNBRightEJS in the web view of the tab at index which.
		webLoaders[which].wv.loadUrl("javascript:onClickNBRightEJS()");
	}

	@Override
    public void onResume()
    {
        super.onResume();
        SelectPhotosAction.finishActys();
    }
	
}
