/*
 * Binds the five views of the user-info edit screen to the activity's fields, and clears them
 * again. inject finds each view by its resource id and casts it to the field's widget type. A
 * missing id or a wrong type stops it with an error that quotes the field name. reset nulls the
 * same five fields.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAUserInfoSetActivity$$ViewInjector<T extends MOAUserInfoSetActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_setuserinfo, "field 'etSetValue'");
    target.etSetValue = (EditText) finder.castView(view, R.id.et_setuserinfo, "field 'etSetValue'");
    view = finder.findRequiredView(source, R.id.lin_setpwd, "field 'linSetPwd'");
    target.linSetPwd = (LinearLayout) finder.castView(view, R.id.lin_setpwd, "field 'linSetPwd'");
    view = finder.findRequiredView(source, R.id.et_oldpwd, "field 'oldpwd'");
    target.oldpwd = (EditText) finder.castView(view, R.id.et_oldpwd, "field 'oldpwd'");
    view = finder.findRequiredView(source, R.id.et_newpwd1, "field 'newpwd1'");
    target.newpwd1 = (EditText) finder.castView(view, R.id.et_newpwd1, "field 'newpwd1'");
    view = finder.findRequiredView(source, R.id.et_newpwd2, "field 'newpwd2'");
    target.newpwd2 = (EditText) finder.castView(view, R.id.et_newpwd2, "field 'newpwd2'");
  }

  /**
   * Undoes inject field by field, so any view added to inject must also be nulled here.
   */
  @Override public void reset(T target) {
    target.etSetValue = null;
    target.linSetPwd = null;
    target.oldpwd = null;
    target.newpwd1 = null;
    target.newpwd2 = null;
  }
}
