/*
 * Binds the calendar grid and the swipe list from a layout source into a MOAScheduleActivity
 * target and forwards each view's item clicks to the target's handler methods; reset nulls both
 * fields so the target drops its view references.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOAScheduleActivity$$ViewInjector<T extends MOAScheduleActivity>
    implements ButterKnife.Injector<T>
{

    public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        // findRequiredView throws when the id is absent, and the description string names the
        // field and method for that error.
        View view = (View)finder.findRequiredView(source, R.id.gvCalendar, "field 'gvCalendar' and method 'onGVItemClick'");
        target.gvCalendar = (GridView)finder.castView(view, R.id.gvCalendar, "field 'gvCalendar'");
        ((AdapterView)view).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3)
            {
                target.onGVItemClick(p0, p1, p2, p3);
            }

        });
        view = (View)finder.findRequiredView(source, R.id.lv, "field 'lv' and method 'onLVItemClick'");
        target.lv = (SwipeMenuListView)finder.castView(view, R.id.lv, "field 'lv'");
        ((AdapterView)view).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3)
            {
                target.onLVItemClick(p0, p1, p2, p3);
            }

        });
    }
    /**
     * Only the fields are cleared; the click listeners stay attached to the views.
     */
    public void reset(T target)
    {
        target.gvCalendar = null;
        target.lv = null;
    }
}
