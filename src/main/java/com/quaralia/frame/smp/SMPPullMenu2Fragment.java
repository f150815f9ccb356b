/*
 * Demo screen that opens a grid pop-up menu anchored to the navigation bar's right button. The
 * menu is built on the first tap with three titles and three matching icons, and later taps reuse
 * it; each tap calls showOrDismiss on it, and picking an icon shows that entry's title in a toast.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.IconClickListener;

public class SMPPullMenu2Fragment extends SMPBaseFragment {
    /**
     * Null until the first tap on the right button; kept so the same pop-up is reused instead of
     * rebuilt.
     */
    EpointGridPopView popupWindow;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        if (popupWindow == null) {
            final String[] titles = new String[]{"写邮件", "发公告", "创建日程"};
            // Icons line up with titles index by index, since the click callback reads titles with
            // the same index.
            final int[] images = new int[]{R.drawable.moa_email_add_btn, R.drawable.moa_announce_btn, R.drawable.moa_add_schedule_btn};
            //指定按钮的位置视图
            View locationView = getNbBar().nbRight;

            popupWindow = new EpointGridPopView(getActivity(), locationView, titles, images, new IconClickListener() {
                @Override
                public void iconClick(int i) {
                    // For example, i = 2 shows 创建日程.
                    Toast.makeText(getContext(),titles[i],Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Called on every tap, including the first, right after the menu is built.
        popupWindow.showOrDismiss();
    }
}
