/*
 * Main tab container. onCreate finds the JSSMainTabbarFragment from the layout and runs
 * FrmUpdateAction's update handling. Pressing back requires two presses within two seconds to
 * close. An intent delivered to the running instance resets the tab bar to the first tab.
 */
package com.quaralia.jss12345.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.jss12345.frgs.JSSMainTabbarFragment;
import com.quaralia.mobileoa.actys.MOABaseActivity;

public class JSSMainActivity extends MOABaseActivity {

	private JSSMainTabbarFragment mainTabbarFragment;

	/**
	 * Starting at 0 means the first back press is always more than 2000 ms later, so it shows the
	 * toast instead of closing.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.jss_mainactivity);
		getNbBar().hide();
		mainTabbarFragment = (JSSMainTabbarFragment) getFragmentManager().findFragmentById(R.id.msb_frgTabbar);
		FrmUpdateAction.updateActionDeal(getActivity(), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Example: a press at 10000 ms shows the toast and sets exitTime to 10000. A press at
			// 11500 is only 1500 ms later and finishes; a press at 12500 would show the toast
			// again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.toastShort(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uses the fragment found in onCreate, and updates its index, the tab icon and the shown
		// item so all three point to tab 0.
		mainTabbarFragment.index = 0;
		mainTabbarFragment.tabbar.changeSelectedIcon(0);
		mainTabbarFragment.setItem(0);
	}
}
