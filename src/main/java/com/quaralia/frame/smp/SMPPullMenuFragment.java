/*
 * Demo screen that opens a side menu anchored to the navigation bar's right button. The menu is
 * created once, on the first tap, from six titles and six matching icons that list the same three
 * entries twice. Every tap then calls showOrDismiss on it, and choosing an entry shows that
 * entry's title in a toast.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.IconClickListener;

public class SMPPullMenuFragment extends SMPBaseFragment {
    /**
     * Created on the first tap in onNBRight and reused afterwards.
     */
    EpointSideMenu popupWindow;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        if (popupWindow == null) {
            // Titles repeat, so indexes 0 and 3 both show 写邮件 and the toast cannot tell the two
            // copies apart.
            final String[] titles = new String[]{"写邮件", "发公告", "创建日程", "写邮件", "发公告", "创建日程"};
            // Kept in the same order as titles and six entries long, because the menu pairs icons
            // with titles by index.
            final int[] images = new int[]{R.drawable.moa_email_add_btn,
                    R.drawable.moa_announce_btn, R.drawable.moa_add_schedule_btn,
                    R.drawable.moa_email_add_btn, R.drawable.moa_announce_btn,
                    R.drawable.moa_add_schedule_btn};
            //指定按钮的位置视图
            View locationView = getNbBar().nbRight;

            popupWindow = new EpointSideMenu(getActivity(), locationView, titles, images, new IconClickListener() {
                @Override
                public void iconClick(int i) {
                    // The index from the menu picks the title directly, for example i = 4 shows
                    // 发公告.
                    Toast.makeText(getContext(),titles[i],Toast.LENGTH_SHORT).show();
                }
            });
        }
        popupWindow.showOrDismiss();
    }
}
