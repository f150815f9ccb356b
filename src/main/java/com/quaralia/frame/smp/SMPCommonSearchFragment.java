/*
 * Demo screen that shows a search icon on the navigation bar's right button and, when it is
 * tapped, opens the shared search activity. The keyword the user submits comes back through the
 * listener and is written into tvResult; cancelling leaves the text unchanged.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.actys.common.EpointCommonSearchActivity;

public class SMPCommonSearchFragment extends SMPBaseFragment {
    TextView tvResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.smp_commonsearch);
        tvResult = (TextView) findViewById(R.id.tvResult);

        // The right button is given an icon and made visible so that taps on it reach onNBRight.
        getNbBar().nbRight.setImageResource(R.drawable.img_nav_search2);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        EpointCommonSearchActivity.commonSearch(getActivity(), "姓名/拼音首字母", new EpointCommonSearchActivity.EpointCommonSearchListener() {
            @Override
            public void searchCancel() {
            }

            @Override
            public void searchResult(String keyWord) {
                // The result is shown with a prefix, for example 关键字:abc for the keyword abc.
                tvResult.setText("关键字:" + keyWord);
            }
        });
    }
}
