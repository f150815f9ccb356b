/*
 * Binds the seven view fields of MOAChoosePersonActivity to their layout views and releases them
 * again. inject looks up each view by its id in source through the ButterKnife finder, casts it to
 * the field's declared type and stores it on the target. reset sets the same seven fields back to
 * null. The quoted field name passed with each lookup only labels the field the view is meant for.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAChoosePersonActivity$$ViewInjector<T extends MOAChoosePersonActivity> implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		// Each lookup uses the required form, so a layout without one of these ids fails injection
		// instead of leaving a null field behind.
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_back_tv, "field 'backTv'");
		target.backTv = (TextView) finder.castView(view, R.id.moa_chooseperson_back_tv, "field 'backTv'");
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_checkall_tv, "field 'checkAllTv'");
		target.checkAllTv = (TextView) finder.castView(view, R.id.moa_chooseperson_checkall_tv, "field 'checkAllTv'");
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_clear_tv, "field 'clearTv'");
		target.clearTv = (TextView) finder.castView(view, R.id.moa_chooseperson_clear_tv, "field 'clearTv'");
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_opterator_iv, "field 'operatorIv'");
		target.operatorIv = (ImageView) finder.castView(view, R.id.moa_chooseperson_opterator_iv, "field 'operatorIv'");
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_listview, "field 'listView'");
		target.listView = (ListView) finder.castView(view, R.id.moa_chooseperson_listview, "field 'listView'");
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_line, "field 'line'");
		// The divider line is held as a plain View, so it needs no cast.
		target.line = view;
		view = (View) finder.findRequiredView(source, R.id.moa_chooseperson_bar, "field 'topBar'");
		target.topBar = (LinearLayout) finder.castView(view, R.id.moa_chooseperson_bar, "field 'topBar'");
	}

	@Override
	public void reset(T target) {
		// These are exactly the fields that inject fills, so after reset the activity holds no
		// view references from the injected layout.
		target.backTv = null;
		target.checkAllTv = null;
		target.clearTv = null;
		target.operatorIv = null;
		target.listView = null;
		target.line = null;
		target.topBar = null;
	}

}
