/*
 * Lists extension apps: onCreate prepares MOAAppExtendAction's default config, sets the layout,
 * then wraps that action's app list in an adapter on appList.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAAppExtendAction;
import com.quaralia.mobileoa.adapter.MOAAppListAdapter;

public class MOAAppAddActivity extends MOABaseActivity {

    @InjectView(R.id.appList)
    ListView appList;
    private MOAAppListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOAAppExtendAction.initDefaultConfig();
        setLayout(R.layout.moa_appextend);
        // The list handed to the adapter is read only after initDefaultConfig has run and
        // setLayout has provided appList.
        adapter = new MOAAppListAdapter(this, MOAAppExtendAction.getAppExtendList());
        appList.setAdapter(adapter);
    }
}
