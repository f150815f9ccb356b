/*
 * Demo screen that places a two-segment tab control in the navigation bar and shows the title of
 * the chosen segment in a toast. The control calls back into segAction with the tapped index,
 * which picks the matching entry from titles.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.SegActionCallBack;

public class SMPNavBarTabButtonFragment extends SMPBaseFragment implements SegActionCallBack {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // titles is static, so it is initialised before this runs even though it is declared
        // further down.
        getNbBar().addNBCustomView(new ActionBarSeg(getActivity(), this, titles,R.drawable.frm_nav_tab_bg,0).create());
    }

    private final static String[] titles = { "收件箱", "发件箱" };

    @Override
    public void segAction(int i) {
        // Index 0 shows 收件箱 and index 1 shows 发件箱.
        EpointToast.showShort(getContext(),titles[i]);
    }
}
