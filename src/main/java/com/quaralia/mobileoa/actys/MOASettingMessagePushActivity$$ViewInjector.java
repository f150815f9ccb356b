/*
 * Binds the push settings screen's four switches and the layout holding the secondary settings to
 * the fields of a MOASettingMessagePushActivity. Each view is looked up with findRequiredView and
 * cast to the field's type. No listeners are attached here; the activity adds its own. reset
 * clears the five fields.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOASettingMessagePushActivity$$ViewInjector<T extends MOASettingMessagePushActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switchNotify, "field 'switchNotify'");
    target.switchNotify = finder.castView(view, R.id.switchNotify, "field 'switchNotify'");
    view = finder.findRequiredView(source, R.id.switchSound, "field 'switchSound'");
    target.switchSound = finder.castView(view, R.id.switchSound, "field 'switchSound'");
    view = finder.findRequiredView(source, R.id.switchViba, "field 'switchViba'");
    target.switchViba = finder.castView(view, R.id.switchViba, "field 'switchViba'");
    view = finder.findRequiredView(source, R.id.switchMicroBackReceive, "field 'switchMicroBackReceive'");
    target.switchMicroBackReceive = finder.castView(view, R.id.switchMicroBackReceive, "field 'switchMicroBackReceive'");
    view = finder.findRequiredView(source, R.id.subSetItem, "field 'subSetItem'");
    target.subSetItem = finder.castView(view, R.id.subSetItem, "field 'subSetItem'");
  }

  /**
   * Clears exactly the five fields that inject assigned.
   */
  @Override public void reset(T target) {
    target.switchNotify = null;
    target.switchSound = null;
    target.switchViba = null;
    target.switchMicroBackReceive = null;
    target.subSetItem = null;
  }
}
