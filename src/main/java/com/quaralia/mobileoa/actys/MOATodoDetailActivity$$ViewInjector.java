package com.quaralia.mobileoa.actys;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class MOATodoDetailActivity$$ViewInjector<T extends MOATodoDetailActivity>
    implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnZwbj, "field 'btnZWBJ' and method 'ZwbjOnclick'");
    target.btnZWBJ = (ImageButton) finder.castView(view, R.id.btnZwbj, "field 'btnZWBJ'");
    // Butterknife's DebouncingOnClickListener drops taps that come in quick succession, so a
    // double tap runs ZwbjOnclick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ZwbjOnclick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnOperate, "field 'btnOperate' and method 'OperateOnclick'");
    target.btnOperate = (ImageButton) finder.castView(view, R.id.btnOperate, "field 'btnOperate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OperateOnclick();
        }
      });
    // The three containers have no click handler, so they are only looked up and cast.
    view = finder.findRequiredView(source, R.id.pdfForm, "field 'pdfForm'");
    target.pdfForm = (LinearLayout) finder.castView(view, R.id.pdfForm, "field 'pdfForm'");
    view = finder.findRequiredView(source, R.id.webForm, "field 'webViewForm'");
    target.webViewForm = (WebView) finder.castView(view, R.id.webForm, "field 'webViewForm'");
    view = finder.findRequiredView(source, R.id.linShouxie, "field 'linShouxie'");
    target.linShouxie = (LinearLayout) finder.castView(view, R.id.linShouxie, "field 'linShouxie'");
  }

  @Override public void reset(T target) {
    target.btnZWBJ = null;
    target.btnOperate = null;
    target.pdfForm = null;
    target.webViewForm = null;
    target.linShouxie = null;
  }
}
