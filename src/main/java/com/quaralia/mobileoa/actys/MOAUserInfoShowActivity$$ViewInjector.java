/*
 * Binds the thirteen views of the personal settings screen: the round head image, the seven
 * clickable rows and the five text values beside them. inject finds each view by its resource id
 * and casts it to the field's type. If a view is absent or of another type, it stops with an error
 * that names the field. reset sets all thirteen fields back to null.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.makeramen.RoundedImageView;

public class MOAUserInfoShowActivity$$ViewInjector<T extends MOAUserInfoShowActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each field is assigned only after its cast
    // succeeds. A failure partway leaves the earlier fields set and the later ones unset.
    View view;
    view = finder.findRequiredView(source, R.id.userset_headImageView, "field 'headimg'");
    target.headimg = (RoundedImageView) finder.castView(view, R.id.userset_headImageView, "field 'headimg'");
    view = finder.findRequiredView(source, R.id.lin_userset_headimg, "field 'linheadimg'");
    target.linheadimg = (LinearLayout) finder.castView(view, R.id.lin_userset_headimg, "field 'linheadimg'");
    view = finder.findRequiredView(source, R.id.lin_userset_mobile, "field 'linMobile'");
    target.linMobile = (LinearLayout) finder.castView(view, R.id.lin_userset_mobile, "field 'linMobile'");
    view = finder.findRequiredView(source, R.id.lin_userset_office, "field 'linOffice'");
    target.linOffice = (LinearLayout) finder.castView(view, R.id.lin_userset_office, "field 'linOffice'");
    view = finder.findRequiredView(source, R.id.lin_userset_home, "field 'linHome'");
    target.linHome = (LinearLayout) finder.castView(view, R.id.lin_userset_home, "field 'linHome'");
    view = finder.findRequiredView(source, R.id.lin_userset_email, "field 'linEmail'");
    target.linEmail = (LinearLayout) finder.castView(view, R.id.lin_userset_email, "field 'linEmail'");
    view = finder.findRequiredView(source, R.id.lin_userset_password, "field 'linPassword'");
    target.linPassword = (LinearLayout) finder.castView(view, R.id.lin_userset_password, "field 'linPassword'");
    view = finder.findRequiredView(source, R.id.lin_userset_deviceid, "field 'linDeviceId'");
    target.linDeviceId = (LinearLayout) finder.castView(view, R.id.lin_userset_deviceid, "field 'linDeviceId'");
    view = finder.findRequiredView(source, R.id.tv_userset_mobile, "field 'tvMobile'");
    target.tvMobile = (TextView) finder.castView(view, R.id.tv_userset_mobile, "field 'tvMobile'");
    view = finder.findRequiredView(source, R.id.tv_userset_office, "field 'tvOffice'");
    target.tvOffice = (TextView) finder.castView(view, R.id.tv_userset_office, "field 'tvOffice'");
    view = finder.findRequiredView(source, R.id.tv_userset_email, "field 'tvEmail'");
    target.tvEmail = (TextView) finder.castView(view, R.id.tv_userset_email, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.tv_userset_home, "field 'tvHome'");
    target.tvHome = (TextView) finder.castView(view, R.id.tv_userset_home, "field 'tvHome'");
    // The device id view is bound like the others; the activity fills it from the phone rather
    // than from the server reply.
    view = finder.findRequiredView(source, R.id.tv_userset_deviceid, "field 'tvDeviceId'");
    target.tvDeviceId = (TextView) finder.castView(view, R.id.tv_userset_deviceid, "field 'tvDeviceId'");
  }

  /**
   * Must null exactly the fields that inject assigns; a field added to one method but not the
   * other keeps a stale view after reset.
   */
  @Override public void reset(T target) {
    target.headimg = null;
    target.linheadimg = null;
    target.linMobile = null;
    target.linOffice = null;
    target.linHome = null;
    target.linEmail = null;
    target.linPassword = null;
    target.linDeviceId = null;
    target.tvMobile = null;
    target.tvOffice = null;
    target.tvEmail = null;
    target.tvHome = null;
    target.tvDeviceId = null;
  }
}
