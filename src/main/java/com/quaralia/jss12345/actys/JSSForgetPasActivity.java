/*
 * Hosts a web page full-screen. onCreate copies page settings from the launching Intent into a
 * WebLoaderModel, attaches it to a new EJSFragment and adds that fragment to the frgContent
 * container. onResume calls SelectPhotosAction.finishActys every time the screen returns to the
 * front, not only on first start.
 */
package com.quaralia.jss12345.actys;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.webloader.model.WebLoaderModel;
import com.quaralia.webloader.view.EJSFragment;
import com.selectphotos.action.SelectPhotosAction;

public class JSSForgetPasActivity extends MOABaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().hide();
        setLayout(R.layout.frm_ejs_webloader);

        // An absent string extra leaves its field null, and an absent boolean takes the default
        // shown. JSSLoginActivity passes only PAGE_TITLE and PAGE_URL, so navigation, back button,
        // load progress and auto-hide stay on and the search bar stays off.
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
        model.autoHideLoading = getActivity().getIntent().getBooleanExtra("autoHideLoading", true);
        EJSFragment fragment = new EJSFragment();
        fragment.model = model;

        getFragmentManager().beginTransaction().add(R.id.frgContent, fragment).commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        SelectPhotosAction.finishActys();
    }
}
