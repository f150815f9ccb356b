/*
 * Binds the fragment's WebView field to the layout view with id moa_message_alert_webview when
 * injected, and clears it again on reset.
 */
package com.quaralia.mobileoa.frgs;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class FrmMessageAlertsFragment$$ViewInjector<T extends com.quaralia.mobileoa.frgs.FrmMessageAlertsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moa_message_alert_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.moa_message_alert_webview, "field 'webView'");
  }

  /**
   * Drops the reference so the fragment holds no view after reset.
   */
  @Override public void reset(T target) {
    target.webView = null;
  }
}
