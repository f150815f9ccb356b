/*
 * Demo fragment that only sets its layout to smp_togglebutton; everything on screen comes from
 * that layout resource.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;

public class SMPIOSToggleButton extends SMPBaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.smp_togglebutton);
    }
}
