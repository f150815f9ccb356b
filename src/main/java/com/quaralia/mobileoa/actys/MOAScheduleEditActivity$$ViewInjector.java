/*
 * Binds each view field of the schedule edit screen to its widget by resource id, and clears those
 * bindings again. inject looks up every id in the given source through the Butter Knife finder,
 * casts the view to the field's declared type and stores it on the target. reset sets the same
 * fields back to null. The list of fields and ids must match the @InjectView annotations on the
 * activity, so adding a field there means adding a lookup here and a matching null in reset.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.zcw.togglebutton.ToggleButton;

public class MOAScheduleEditActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAScheduleEditActivity> implements ButterKnife.Injector<T> {
  /**
   * Runs the lookups in field order. findRequiredView fails with the quoted field description in
   * its message when an id is missing from the layout, so a missing widget stops injection at that
   * field, and only the fields before it are assigned.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etSubject, "field 'etSubject'");
    // castView converts the View to the field's type through the generic target, and the same
    // description string labels a failed cast.
    target.etSubject = finder.castView(view, R.id.etSubject, "field 'etSubject'");
    view = finder.findRequiredView(source, R.id.etLocation, "field 'etLocation'");
    target.etLocation = finder.castView(view, R.id.etLocation, "field 'etLocation'");
    view = finder.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tvStartTime, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tvEndTime, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.tvNoticeTime, "field 'tvNoticeTime'");
    target.tvNoticeTime = finder.castView(view, R.id.tvNoticeTime, "field 'tvNoticeTime'");
    view = finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.etContent, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.tvImportance_low, "field 'tvImportance_low'");
    target.tvImportance_low = finder.castView(view, R.id.tvImportance_low, "field 'tvImportance_low'");
    view = finder.findRequiredView(source, R.id.tvImportance_middle, "field 'tvImportance_middle'");
    target.tvImportance_middle = finder.castView(view, R.id.tvImportance_middle, "field 'tvImportance_middle'");
    view = finder.findRequiredView(source, R.id.tvImportance_high, "field 'tvImportance_high'");
    target.tvImportance_high = finder.castView(view, R.id.tvImportance_high, "field 'tvImportance_high'");
    // tbNotice is bound to the third-party ToggleButton rather than a platform widget, so the
    // layout entry for this id must be of that class for the cast to succeed.
    view = finder.findRequiredView(source, R.id.tbNotice, "field 'tbNotice'");
    target.tbNotice = finder.castView(view, R.id.tbNotice, "field 'tbNotice'");
    view = finder.findRequiredView(source, R.id.ivLine1, "field 'ivLine1'");
    target.ivLine1 = finder.castView(view, R.id.ivLine1, "field 'ivLine1'");
    view = finder.findRequiredView(source, R.id.tvNoticeText, "field 'tvNoticeText'");
    target.tvNoticeText = finder.castView(view, R.id.tvNoticeText, "field 'tvNoticeText'");
    view = finder.findRequiredView(source, R.id.tvNoticeMobileText, "field 'tvNoticeMobileText'");
    target.tvNoticeMobileText = finder.castView(view, R.id.tvNoticeMobileText, "field 'tvNoticeMobileText'");
    view = finder.findRequiredView(source, R.id.ivLine2, "field 'ivLine2'");
    target.ivLine2 = finder.castView(view, R.id.ivLine2, "field 'ivLine2'");
    view = finder.findRequiredView(source, R.id.etNoticeMobile, "field 'etNoticeMobile'");
    target.etNoticeMobile = finder.castView(view, R.id.etNoticeMobile, "field 'etNoticeMobile'");
  }

  /**
   * Clears all fifteen fields so the target no longer holds the views; after this the activity's
   * fields are null until the next inject.
   */
  @Override public void reset(T target) {
    target.etSubject = null;
    target.etLocation = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvNoticeTime = null;
    target.etContent = null;
    target.tvImportance_low = null;
    target.tvImportance_middle = null;
    target.tvImportance_high = null;
    target.tbNotice = null;
    target.ivLine1 = null;
    target.tvNoticeText = null;
    target.tvNoticeMobileText = null;
    target.ivLine2 = null;
    target.etNoticeMobile = null;
  }
}
