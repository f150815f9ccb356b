/*
 * Binds the required linAllView layout from the inflated source into the activity when ButterKnife
 * injects it, and reset sets that field back to null.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOATodoNextStepActivity$$ViewInjector<T extends MOATodoNextStepActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linAllView, "field 'linAllView'");
    target.linAllView = finder.castView(view, R.id.linAllView, "field 'linAllView'");
  }

  @Override public void reset(T target) {
    target.linAllView = null;
  }
}
