/*
 * Registration page: a BaseWebLoader screen whose only addition is calling
 * SelectPhotosAction.finishActys on every resume.
 */
package com.quaralia.jss12345.actys;

import android.os.Bundle;

import com.quaralia.webloader.BaseWebLoader;
import com.selectphotos.action.SelectPhotosAction;

public class JSSRegistActivity extends BaseWebLoader{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		SelectPhotosAction.finishActys();
	}
}
