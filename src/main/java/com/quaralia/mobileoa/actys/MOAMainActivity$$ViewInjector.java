/*
 * Binds three views of MOAMainActivity by id: the drawer layout, the circular progress bar and its
 * container layout. Each view is cast to its field's type, and injection fails if any of them is
 * missing. reset nulls the same three fields so the activity stops holding the views.
 */
package com.quaralia.mobileoa.actys;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.circleprogressbar.CircleProgressbar;
import com.quaralia.frame.R;

public class MOAMainActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAMainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawerLayout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawerLayout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.circleProgressbar, "field 'circleProgressbar'");
    target.circleProgressbar = finder.castView(view, R.id.circleProgressbar, "field 'circleProgressbar'");
    view = finder.findRequiredView(source, R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'");
    target.circleProgressbarLayout = finder.castView(view, R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'");
  }

  /**
   * This must clear every field that inject sets, so add any new binding to both methods.
   */
  @Override public void reset(T target) {
    target.mDrawerLayout = null;
    target.circleProgressbar = null;
    target.circleProgressbarLayout = null;
  }
}
