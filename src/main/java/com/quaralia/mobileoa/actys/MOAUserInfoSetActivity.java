/*
 * Edits one user attribute, or the password, chosen by the "type" extra that the show screen
 * passes in. onCreate reads that type and the current value, sets the bar title and switches
 * between the single input field and the three-field password block. The Save button in the bar
 * then checks the input and hands it to MOAUserSetAction. When task 2 or 3 reports back, refresh
 * shows a toast, returns RESULT_OK and closes, which makes the show screen reload the user's data.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAUserSetAction;
import com.google.gson.JsonObject;

/**
 * 用戶信息设置页面
 */
public class MOAUserInfoSetActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {
    @InjectView(R.id.lin_setpwd)
    LinearLayout linSetPwd;
    @InjectView(R.id.et_oldpwd)
    EditText oldpwd;
    @InjectView(R.id.et_newpwd1)
    EditText newpwd1;
    @InjectView(R.id.et_newpwd2)
    EditText newpwd2;
    @InjectView(R.id.et_setuserinfo)
    EditText etSetValue;
    MOAUserSetAction moaUserSetAction;
    /**
     * Expected values are "mobile", "office", "home", "email" or "password". Any other value keeps
     * the layout's title and hint but still shows Save, and saving then sends the typed text under
     * that type.
     */
    String Type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_setuserinfo_layout);
        moaUserSetAction = new MOAUserSetAction(this);
        Type = getIntent().getStringExtra("type");
        String value = "";
        if (getIntent().hasExtra("value")) {
            value = getIntent().getStringExtra("value");
        }
        // Fills the field only when the current value is non-empty, so an empty one leaves the
        // hint visible.
        if (!value.equals("")) {
            etSetValue.setText(value);
        }
        if (Type.equals("mobile")) {
            getNbBar().setNBTitle("修改手机号码");
            etSetValue.setHint("请输入手机号码");
        } else if (Type.equals("office")) {
            getNbBar().setNBTitle("办公室号码修改");
            etSetValue.setHint("请输入办公室号码");
        } else if (Type.equals("home")) {
            getNbBar().setNBTitle("家庭号码修改");
            etSetValue.setHint("请输入家庭号码");
        } else if (Type.equals("email")) {
            getNbBar().setNBTitle("邮箱修改");
            etSetValue.setHint("请输入邮箱");
            etSetValue.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        } else if (Type.equals("password")) {
            linSetPwd.setVisibility(View.VISIBLE);
            etSetValue.setVisibility(View.GONE);
            getNbBar().setNBTitle("密码修改");
        }
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        if (Type.equals("password")) {
            CommitPassword();
        } else {
            // Only the mobile number is required; office, home and email may be saved empty.
            if (Type.equals("mobile") && etSetValue.getText().toString().equals("")) {
                EpointToast.showShort(getActivity(), "手机号码不能为空!");
            } else {
                CommitUserInfo();
            }
        }
    }

    public void CommitUserInfo() {
        // 提交个人信息

        moaUserSetAction.changeUserInfo(Type, etSetValue.getText().toString());

    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: old empty,
     * new empty, confirm empty, new and confirm differing, new equal to old. For example, old "a1"
     * with new and confirm both "b2" passes, and the new password is passed before the old one.
     */
    public void CommitPassword() {
        if (oldpwd.getText().toString().equals("")) {
            EpointToast.showShort(getActivity(), "旧密码不能为空!");
        } else if (newpwd1.getText().toString().equals("")) {
            EpointToast.showShort(getActivity(), "新密码不能为空!");
        } else if (newpwd2.getText().toString().equals("")) {
            EpointToast.showShort(getActivity(), "确认新密码不能为空!");
        } else if (!newpwd1.getText().toString().equals(newpwd2.getText().toString())) {
            EpointToast.showShort(getActivity(), "两次密码不同!请重新输入!");
        }else if(newpwd1.getText().toString().equals(oldpwd.getText().toString())){
            EpointToast.showShort(getActivity(),"新密码不能与旧密码相同");
        }
        else {
            moaUserSetAction.changePwd(newpwd1.getText().toString(), oldpwd.getText().toString());
        }
    }

    @Override
    public void refresh(int taskId, Object obj) {
        // Only task ids 2 and 3 are handled. The success steps run as the deal callback of
        // FrmTaskDealFlow, and setResult comes before finish so the show screen receives
        // RESULT_OK.
        if (taskId == 2||taskId==3) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "修改完成");
                    setResult(RESULT_OK, new Intent(getActivity(), MOAUserInfoShowActivity.class));
                    finish();
                }
            }, null, null, null).dealFlow();
        }
    }
}
