/*
 * Binds the view with id webStep to MOATodoStepActivity.webStep through ButterKnife's finder,
 * which requires that view to exist; reset clears the reference again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOATodoStepActivity$$ViewInjector<T extends MOATodoStepActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webStep, "field 'webStep'");
    target.webStep = finder.castView(view, R.id.webStep, "field 'webStep'");
  }

  @Override public void reset(T target) {
    target.webStep = null;
  }
}
