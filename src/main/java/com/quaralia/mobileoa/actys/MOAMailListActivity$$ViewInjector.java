/*
 * Binds the mail list screen's two required views: inject looks each one up by id in the source,
 * casts it to its field type and stores it on the target. reset sets both fields back to null so
 * the target stops holding those views.
 */
package com.quaralia.mobileoa.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOAMailListActivity$$ViewInjector<T extends MOAMailListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = (View) finder.findRequiredView(source, R.id.lv, "field 'listView'");
    target.listView = (SwipeMenuListView) finder.castView(view, R.id.lv, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.listView = null;
  }
}
