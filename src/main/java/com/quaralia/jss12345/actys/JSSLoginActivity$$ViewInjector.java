/*
 * Binds JSSLoginActivity's views. inject looks up seven views by id in the source, casts each into
 * the matching field of the target, and gives four of them (commit, forgot password, register,
 * enter) a listener that forwards to target.onClick. reset sets all seven fields back to null.
 * Because the fields are written directly, they must stay non-private in JSSLoginActivity.
 */
package com.quaralia.jss12345.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class JSSLoginActivity$$ViewInjector<T extends JSSLoginActivity>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// If the id is not found in the source, findRequiredView fails with an error that includes
		// the quoted field description.
		view = finder.findRequiredView(source, R.id.jss_login_name, "field 'userName'");
		target.userName = finder.castView(view, R.id.jss_login_name,
				"field 'userName'");
		view = finder.findRequiredView(source, R.id.jss_login_pas,
				"field 'password'");
		target.password = finder.castView(view, R.id.jss_login_pas,
				"field 'password'");
		view = finder.findRequiredView(source,
				R.id.jss_login_commit, "field 'loginCommit' and method 'onClick'");
		target.loginCommit = finder.castView(view,
				R.id.jss_login_commit, "field 'loginCommit'");
		// DebouncingOnClickListener drops a click that arrives before the previous one has been
		// handled, so a rapid double tap does not call onClick twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.jss_login_for,
				"field 'forgetPas' and method 'onClick'");
		target.forgetPas = finder.castView(view, R.id.jss_login_for,
				"field 'forgetPas'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.jss_login_regist,
				"field 'regist' and method 'onClick'");
		target.regist = finder.castView(view, R.id.jss_login_regist,
				"field 'regist'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// mIp gets no listener; the activity only reads its text when saving MOA_KEY_URL.
		view = finder.findRequiredView(source, R.id.ip, "field 'mIp'");
		target.mIp = finder.castView(view, R.id.ip, "field 'mIp'");
		view = finder.findRequiredView(source, R.id.jss_login_enter,
				"field 'enter' and method 'onClick'");
		target.enter = finder.castView(view, R.id.jss_login_enter,
				"field 'enter'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void reset(T target) {
		target.userName = null;
		target.password = null;
		target.loginCommit = null;
		target.forgetPas = null;
		target.regist = null;
		target.mIp = null;
		target.enter = null;
	}
}
