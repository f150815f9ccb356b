/*
 * Turns the gesture lock on or off from a switch, using LockPatternActivity to create a pattern or
 * to confirm the stored one before it is cleared. onCreate registers the listener before setting
 * the switch from hasSetLockPattern(), so onCheckedChanged also runs for that first state, and its
 * has-pattern checks keep it from launching anything. Results arrive in onActivityResult under
 * request codes 1001 (create) and 1002 (compare).
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmLockPatternAction;
import com.quaralia.frame.core.utils.ToastUtil;

import haibison.android.lockpattern.LockPatternActivity;

public class MOASecuritySettingActivity extends MOABaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	@InjectView(R.id.swLockPattern) Switch swLockPattern;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_securitysetting);
		getNbBar().setNBTitle("安全设置");
		swLockPattern.setOnCheckedChangeListener(this);
		swLockPattern.setChecked(FrmLockPatternAction.hasSetLockPattern());
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A screen is launched only when the stored state differs from the switch. Switching on
		// without a pattern starts creation; switching off with a pattern asks the user to draw
		// the current one.
		if (isChecked) {
			if (! FrmLockPatternAction.hasSetLockPattern()) {
				Intent intent = LockPatternActivity.newIntentToCreatePattern(getActivity());
				this.startActivityForResult(intent, 1001);
			}
		} else {
			if (FrmLockPatternAction.hasSetLockPattern()) {
				Intent intent = LockPatternActivity.newIntentToComparePattern(getContext(),
						FrmLockPatternAction.getLockPattern().toCharArray());
				this.startActivityForResult(intent, 1002);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				FrmLockPatternAction.setLockPattern(pattern);
			} else if (requestCode == 1002) {
				ToastUtil.toastShort(getContext(), "验证成功");
				// The switch is already off from the user's tap, so this causes no listener call;
				// the pattern is then cleared.
				swLockPattern.setChecked(false);
				FrmLockPatternAction.cleanLockPattern();
			} 
		} else if (resultCode == LockPatternActivity.RESULT_FAILED) {
			// pattern comparison failed
			swLockPattern.setChecked(FrmLockPatternAction.hasSetLockPattern());
			ToastUtil.toastShort(getContext(), "手势密码验证失败");
		} else {
			// Cancelling, or any other result, puts the switch back to the stored state, for
			// example back on after an aborted compare. The listener then sees that nothing needs
			// to change and launches nothing.
			swLockPattern.setChecked(FrmLockPatternAction.hasSetLockPattern());
		}
	}
}
