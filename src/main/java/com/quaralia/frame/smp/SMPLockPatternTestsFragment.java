/*
 * Demo screen for creating a lock pattern and then checking it with the LockPatternActivity
 * library. One button starts the create flow with request code 1001, and the other starts the
 * compare flow with 1002, passing the last created pattern. onActivityResult stores a newly
 * created pattern in patternStr and shows a toast for a successful check, a failed check or any
 * other result code.
 */
package com.quaralia.frame.smp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.ToastUtil;

import haibison.android.lockpattern.LockPatternActivity;

public class SMPLockPatternTestsFragment extends SMPBaseFragment {
    /**
     * Kept only in this fragment instance; it is null until a pattern has been created here.
     */
    String patternStr;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.smp_lockpattern);
        findViewById(R.id.btOpenLockPattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LockPatternActivity.newIntentToCreatePattern(getActivity());
                startActivityForResult(intent, 1001);
            }
        });
        findViewById(R.id.btValidateLockPattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no pattern has been created yet, null is passed as the pattern to compare
                // against.
                Intent intent = LockPatternActivity.newIntentToComparePattern(getContext(),
                        patternStr == null ? null : patternStr.toCharArray());
                startActivityForResult(intent, 1002);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                // OK results are split by request code; only the create flow (1001) reads the new
                // pattern from EXTRA_PATTERN.
                char[] pattern = data.getCharArrayExtra(
                        LockPatternActivity.EXTRA_PATTERN);
                // The char array is kept as a String so the next compare request can turn it back
                // into chars.
                patternStr = new String(pattern);
            } else if (requestCode == 1002) {
                // An OK result for the compare flow means the drawn pattern matched.
                ToastUtil.toastShort(getContext(), "验证成功");

            }
        } else if (resultCode == LockPatternActivity.RESULT_FAILED) {
            // RESULT_FAILED is checked regardless of request code, so it is reported the same way
            // for either flow.
            ToastUtil.toastShort(getContext(), "手势密码验证失败");
        } else {
            // Any other code is shown as its number; Activity.RESULT_CANCELED, for example,
            // appears as 0.
            ToastUtil.toastShort(getContext(), resultCode + "");
        }
    }
}
