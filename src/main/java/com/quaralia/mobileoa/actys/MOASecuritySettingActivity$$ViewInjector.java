/*
 * Binds the single lock-pattern Switch of the security settings screen by its resource id in
 * inject, failing if the layout lacks it, and sets that field back to null in reset.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOASecuritySettingActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOASecuritySettingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swLockPattern, "field 'swLockPattern'");
    target.swLockPattern = finder.castView(view, R.id.swLockPattern, "field 'swLockPattern'");
  }

  @Override public void reset(T target) {
    target.swLockPattern = null;
  }
}
