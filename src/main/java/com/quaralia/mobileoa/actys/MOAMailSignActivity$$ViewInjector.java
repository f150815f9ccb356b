/*
 * Binds the list view with id lv from the source into the activity's lv field, failing if that
 * view is absent, and reset clears the field again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAMailSignActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAMailSignActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override public void reset(T target) {
    target.lv = null;
  }
}
