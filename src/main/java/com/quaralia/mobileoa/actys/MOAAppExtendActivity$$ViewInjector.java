/*
 * Binds the appList ListView of MOAAppExtendActivity from the source, failing if the id is
 * missing. reset sets the field back to null.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAAppExtendActivity$$ViewInjector<T extends MOAAppExtendActivity> implements ButterKnife.Injector<T> {
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.appList, "field 'appList'");
        target.appList = (ListView) finder.castView(view, R.id.appList, "field 'appList'");
    }

    public void reset(T target) {
        target.appList = null;
    }
}
