/*
 * Hosts one web page in a single fragment, and always hides the activity's own navigation bar.
 * onCreate reads the page settings from the launching intent's extras into a model and hands that
 * model to the fragment in the frgContent container; onResume calls
 * SelectPhotosAction.finishActys() every time the activity comes back to the front.
 */
package com.quaralia.webloader;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.webloader.model.WebLoaderModel;
import com.quaralia.webloader.view.EJSFragment;
import com.selectphotos.action.SelectPhotosAction;

public class BaseWebLoader extends MOABaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getNbBar().hide();
        setLayout(R.layout.frm_ejs_webloader);

        // Any extra missing from the intent falls back to the default given here: the string
        // fields become null, showNavigation, showBackButton, showLoadProgress and autoHideLoading
        // become true, and showSearchBar becomes false.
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
        // A recreated activity keeps its restored fragment and gives it the model again instead of
        // adding another one on top.
        EJSFragment webLoader = (EJSFragment) getFragmentManager().findFragmentById(R.id.frgContent);
        if (webLoader == null) {
            webLoader = new EJSFragment();
            getFragmentManager().beginTransaction().add(R.id.frgContent, webLoader).commit();
        }
        // commit() only schedules the add, so the model set here is in place before the fragment
        // is attached.
        webLoader.model = model;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        SelectPhotosAction.finishActys();
    }
}
