/*
 * Binds the favourites screen's refresh layout and swipe-menu list to their views by resource id,
 * and nulls both on reset. Both views are required, so inject fails if the layout lacks either id.
 */
package com.quaralia.mobileoa.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOACollectFavActivity$$ViewInjector<T extends MOACollectFavActivity>
    implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.lvCollection, "field 'mlistview'");
    target.mlistview = finder.castView(view, R.id.lvCollection, "field 'mlistview'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.mlistview = null;
  }
}
