/*
 * Injects the layout's etFolderName view into the activity's field and sets the field to null on
 * reset; the view is required, so a missing view fails at inject.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOANetDiskCreateFolderActivity$$ViewInjector<T extends MOANetDiskCreateFolderActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.etFolderName, "field 'etFolderName'");
        target.etFolderName = (EditText) finder.castView(view, R.id.etFolderName, "field 'etFolderName'");
    }

    @Override
    public void reset(T target) {
        target.etFolderName = null;
    }
}
