/*
 * Wires two views of a FrmShowAllPhotoActivity to its methods: inject finds the preview view and
 * the ok button in source, then routes their debounced clicks to PreviewOnClick and
 * okButtonOnClick on the target.
 */
package com.quaralia.mobileoa.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class FrmShowAllPhotoActivity$$ViewInjector<T extends FrmShowAllPhotoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the string only names this binding in that
    // error.
    view = finder.findRequiredView(source, R.id.showallphoto_preview, "method 'PreviewOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.PreviewOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.showallphoto_ok_button, "method 'okButtonOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.okButtonOnClick();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
