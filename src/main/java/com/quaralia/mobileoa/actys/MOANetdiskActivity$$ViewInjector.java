/*
 * Injects the lvNetDisk list view into the activity's listView field and sets the field to null on
 * reset; inject fails if the view is missing.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOANetdiskActivity$$ViewInjector<T extends MOANetdiskActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lvNetDisk, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.lvNetDisk, "field 'listView'");
    }

    @Override
    public void reset(T target) {
        target.listView = null;
    }
}
