/*
 * Binds the settings screen's views into a SettingActivity. inject looks up five required views by
 * id and stores each in its field. Four of them get a debouncing click listener that forwards the
 * tapped view to the target's onViewClicked, and the handler tells them apart by id. reset nulls
 * the same five fields.
 */
package com.quaralia.jss12345.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class SettingActivity$$ViewInjector<T extends com.quaralia.jss12345.actys.SettingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout. The description string names
    // the field and method so that error says what was being bound.
    view = finder.findRequiredView(source, R.id.person_info_layout, "field 'personInfoLayout' and method 'onViewClicked'");
    // castView converts the view to the field's declared type and reports the same field name if
    // the types do not match.
    target.personInfoLayout = finder.castView(view, R.id.person_info_layout, "field 'personInfoLayout'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // dispatched, so a double tap opens one page, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pass_layout, "field 'passLayout' and method 'onViewClicked'");
    target.passLayout = finder.castView(view, R.id.pass_layout, "field 'passLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.phone_layout, "field 'phoneLayout' and method 'onViewClicked'");
    target.phoneLayout = finder.castView(view, R.id.phone_layout, "field 'phoneLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // quitText is only stored; no listener is set on it, so taps are handled through the
    // rl_quitButton layout below.
    view = finder.findRequiredView(source, R.id.quitButton, "field 'quitText'");
    target.quitText = finder.castView(view, R.id.quitButton, "field 'quitText'");
    view = finder.findRequiredView(source, R.id.rl_quitButton, "field 'quitLayout' and method 'onViewClicked'");
    target.quitLayout = finder.castView(view, R.id.rl_quitButton, "field 'quitLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Clearing every bound field lets the activity drop its view references once the binding is
   * released.
   */
  @Override public void reset(T target) {
    target.personInfoLayout = null;
    target.passLayout = null;
    target.phoneLayout = null;
    target.quitText = null;
    target.quitLayout = null;
  }
}
