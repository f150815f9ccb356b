/*
 * Demo pager of three colored text pages kept in step with a segmented control added to the
 * navigation bar. A swipe fires onPageSelected, which clicks the matching segment. A segment tap
 * calls segAction, which scrolls the pager. Each side acts only when the other's index differs, so
 * a change fed back from the other side stops there.
 */
package com.quaralia.frame.smp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.SegActionCallBack;

/**
 * 侧滑切换页面示例：左右滑动切换页面，导航栏的分段按钮与页面同步
 */
public class SMPViewPageFragment extends SMPBaseFragment implements SegActionCallBack {

    static final String[] Titles = {"待办", "已办", "传阅"};
    /**
     * One background color per title; both arrays are indexed by page position, so they must stay
     * the same length.
     */
    static final int[] Colors = {0xFFE3F2FD, 0xFFE8F5E9, 0xFFFFF3E0};

    ViewPager viewPager;
    ActionBarSeg actionBarSeg;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = new ViewPager(getActivity());
        viewPager.setId(R.id.smp_viewpage_pager);
        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // actionBarSeg is only assigned at the end of onActivityCreated, so a page change
                // before that is not forwarded.
                if (actionBarSeg != null && actionBarSeg.getSelectedIndex() != position) {
                    actionBarSeg.clickAction(position);
                }
            }
        });
        setLayout(viewPager);
        actionBarSeg = new ActionBarSeg(getActivity(), this, Titles, R.drawable.frm_nav_tab_bg, 0).create();
        getNbBar().addNBCustomView(actionBarSeg);
    }

    @Override
    public void segAction(int index) {
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
    }

    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key: instantiateItem returns the TextView itself, so matching
            // is by identity and destroyItem can cast the key back to a View.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText(Titles[position] + "页面\n\n左右滑动或点击导航栏切换");
            page.setGravity(Gravity.CENTER);
            page.setTextSize(18);
            page.setTextColor(Color.DKGRAY);
            page.setBackgroundColor(Colors[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
