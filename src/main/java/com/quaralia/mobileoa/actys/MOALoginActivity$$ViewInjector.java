/*
 * Binds the login screen's views and click handlers onto a MOALoginActivity for ButterKnife.
 * inject looks up each required view in source, casts it and stores it in the target's
 * package-private field, then wires debouncing click listeners that call go2platformSet and login;
 * reset clears the four fields again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;
import com.makeramen.RoundedImageView;

public class MOALoginActivity$$ViewInjector<T extends MOALoginActivity> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.etLoginId, "field 'etLoginId'");
		target.etLoginId = (EditText) finder.castView(view, R.id.etLoginId, "field 'etLoginId'");
		view = finder.findRequiredView(source, R.id.etPsw, "field 'etPassword'");
		target.etPassword = (EditText) finder.castView(view, R.id.etPsw, "field 'etPassword'");
		view = finder.findRequiredView(source, R.id.headImageView, "field 'headImageView'");
		target.headImageView = (RoundedImageView) finder.castView(view, R.id.headImageView, "field 'headImageView'");
		// The description names both the field and the method because this one view is stored on
		// the target and also gets the click listener below.
		view = finder.findRequiredView(source, R.id.ivSetPlatform, "field 'ivSetPlatform' and method 'go2platformSet'");
		target.ivSetPlatform = (ImageView) finder.castView(view, R.id.ivSetPlatform, "field 'ivSetPlatform'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.go2platformSet();
			}
		});
		// The login button is looked up only to attach its listener, so no field holds it and
		// reset has nothing to clear for it.
		view = finder.findRequiredView(source, R.id.btLogin, "method 'login'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.login();
			}
		});
	}

	@Override public void reset(T target) {
		target.etLoginId = null;
		target.etPassword = null;
		target.headImageView = null;
		target.ivSetPlatform = null;
	}
}
