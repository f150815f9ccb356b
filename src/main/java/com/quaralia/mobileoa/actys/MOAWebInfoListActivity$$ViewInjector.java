/*
 * Binds the two views of MOAWebInfoListActivity. inject finds the swipe-refresh layout and the
 * list by their resource ids in the given source and casts them into the target's fields, and the
 * finder reports the quoted field name when a required view is absent. reset sets both fields back
 * to null.
 */
package com.quaralia.mobileoa.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/**
 * Field and method binding for {@link MOAWebInfoListActivity}.
 */
public class MOAWebInfoListActivity$$ViewInjector<T extends MOAWebInfoListActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.lv, "field 'listView'");
    target.listView = finder.castView(view, R.id.lv, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.listView = null;
  }
}
