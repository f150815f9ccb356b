/*
 * Binds the view with id lv to MOATodoListActivity.mlistview through ButterKnife's finder, which
 * requires that view to exist; reset clears the reference again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOATodoListActivity$$ViewInjector<T extends MOATodoListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'mlistview'");
    target.mlistview = finder.castView(view, R.id.lv, "field 'mlistview'");
  }

  @Override public void reset(T target) {
    target.mlistview = null;
  }
}
