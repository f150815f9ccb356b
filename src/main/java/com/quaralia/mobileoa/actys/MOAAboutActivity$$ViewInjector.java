/*
 * Binds MOAAboutActivity's views when inject runs: it finds the app-name TextView in the source
 * and stores it in tvAppname, and it sends clicks on the intro-page view to onClickInitpage. reset
 * clears tvAppname again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class MOAAboutActivity$$ViewInjector<T extends MOAAboutActivity> implements ButterKnife.Injector<T> {
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_appname, "field 'tvAppname'");
        target.tvAppname = (TextView) finder.castView(view, R.id.tv_appname, "field 'tvAppname'");
        view = (View) finder.findRequiredView(source, R.id.tv_initpage, "method 'onClickInitpage'");
        // DebouncingOnClickListener passes only the first of several rapid clicks on to doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickInitpage(p0);
            }
        });
    }

    public void reset(T target) {
        target.tvAppname = null;
    }
}
