/*
 * Shows the about screen: a titled navigation bar, the app name with its version, and a view that
 * opens the intro pages when clicked.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.action.MOAIntroAction;

public class MOAAboutActivity extends MOABaseActivity {

	@InjectView(R.id.tv_appname)
	TextView tvAppname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNbBar().setNBTitle("关于我们");
		setLayout(R.layout.moa_about_layout);
		// tvAppname is used only after setLayout has set the content. For example, app name "MOA"
		// and version name "1.0" give "MOA V1.0".
		tvAppname.setText(getString(R.string.app_name) + " V" + PhoneUtil.getVersionName(this));
	}

	@OnClick(R.id.tv_initpage)
	public void onClickInitpage(View v) {
		MOAIntroAction.openIntroPage(getActivity());
	}
}
