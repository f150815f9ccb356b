/*
 * Binds the folder list screen's swipe-menu list by resource id and nulls it on reset; inject
 * fails if the layout lacks that id.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOACollectionActivity$$ViewInjector<T extends MOACollectionActivity>
    implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvCollection, "field 'mlistview'");
    target.mlistview = finder.castView(view, R.id.lvCollection, "field 'mlistview'");
  }

  @Override public void reset(T target) {
    target.mlistview = null;
  }
}
