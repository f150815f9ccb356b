package com.quaralia.mobileoa.frgs;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class FrmMessage2AlertsFragment$$ViewInjector<T extends FrmMessage2AlertsFragment>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		// Both views are required; a missing id fails here, and the message names the field it was
		// meant for.
		View view = finder.findRequiredView(source,
				R.id.moa_message_alert_listView, "field 'listView'");
		target.listView = finder.castView(view,
				R.id.moa_message_alert_listView, "field 'listView'");
		view = finder.findRequiredView(source, R.id.swipeRefreshLayout,
				"field 'mSwipeLayout'");
		target.mSwipeLayout = finder.castView(view,
				R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
	}

	@Override
	public void reset(T target) {
		// Clears both injected views, so inject must run again before either is used.
		target.listView = null;
		target.mSwipeLayout = null;
	}
}
