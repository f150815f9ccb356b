/*
 * Builds the same extension-app list as MOAAppAddActivity, in the same order: default config, then
 * layout, then an adapter over MOAAppExtendAction's list.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAAppExtendAction;
import com.quaralia.mobileoa.adapter.MOAAppListAdapter;

public class MOAAppExtendActivity extends MOABaseActivity {

    @InjectView(R.id.appList)
    ListView appList;
    private MOAAppListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOAAppExtendAction.initDefaultConfig();
        setLayout(R.layout.moa_appextend);
        adapter = new MOAAppListAdapter(this, MOAAppExtendAction.getAppExtendList());
        // appList must already be bound by setLayout before the adapter is attached here.
        appList.setAdapter(adapter);
    }
}
