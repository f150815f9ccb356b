/*
 * Binds the view with the appList id from a source to the activity's appList field in inject, and
 * sets that field back to null in reset.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOACommonAppActivity$$ViewInjector<T extends MOACommonAppActivity> implements ButterKnife.Injector<T>
{
    public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = (View)finder.findRequiredView(source, R.id.appList, "field 'appList'");
        target.appList = (ListView)finder.castView(view, R.id.appList, "field 'appList'");
    }

    public void reset(T target)
    {
        target.appList = null;
    }
}
