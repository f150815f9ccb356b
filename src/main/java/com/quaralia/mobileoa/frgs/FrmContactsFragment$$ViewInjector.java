/*
 * Binds the two views the contacts fragment declares. It finds the list view and the swipe-refresh
 * layout by id in the source and casts each into its target field, and reset sets both fields back
 * to null so the fragment drops its view references.
 */
package com.quaralia.mobileoa.frgs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class FrmContactsFragment$$ViewInjector<T extends com.quaralia.mobileoa.frgs.FrmContactsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
      target.lv = finder.castView(view, R.id.lv, "field 'lv'");
      view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
      target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
  }

  @Override public void reset(T target) {
    target.lv = null;
    target.mSwipeLayout = null;
  }
}
