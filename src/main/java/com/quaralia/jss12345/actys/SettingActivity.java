/*
 * Settings screen with four tappable rows handled by one method. onCreate loads the settings
 * layout and sets the navigation bar title. onViewClicked switches on the tapped view's id. The
 * quit row hands off to the shared quit action. Each of the other three rows opens BaseWebLoader
 * with a page title and the matching address from JSSDefaultConfig.
 */
package com.quaralia.jss12345.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.jss12345.constant.JSSDefaultConfig;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.webloader.BaseWebLoader;

public class SettingActivity extends MOABaseActivity {
    /**
     * These fields are filled by the view injector, so their names and types must match what it
     * assigns.
     */
    @InjectView(R.id.person_info_layout)
    LinearLayout personInfoLayout;
    @InjectView(R.id.pass_layout)
    LinearLayout passLayout;
    @InjectView(R.id.phone_layout)
    LinearLayout phoneLayout;
    @InjectView(R.id.quitButton)
    TextView quitText;
    @InjectView(R.id.rl_quitButton)
    RelativeLayout quitLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.setting_layout);
        getNbBar().setNBTitle("个人设置");

    }

    /**
     * This id list must cover every view whose listener forwards here; quitButton is left out
     * because only its enclosing layout is clickable.
     */
    @OnClick({R.id.rl_quitButton,R.id.person_info_layout, R.id.pass_layout, R.id.phone_layout})
    public void onViewClicked(View view) {
        // An id not matched by any case falls through with no action.
        switch (view.getId()) {
            case R.id.rl_quitButton:
                MOACommonAction.quitUserPage(getActivity());
                break;
            case R.id.person_info_layout:
                // The three page branches differ only in title and address. The PAGE_TITLE and
                // PAGE_URL extra keys are plain literals, so a misspelt key silently sends no
                // value.
                Intent personInfoIntent = new Intent();
                personInfoIntent.setClass(this, BaseWebLoader.class);
                personInfoIntent.putExtra("PAGE_TITLE","修改个人资料");
                personInfoIntent.putExtra("PAGE_URL",JSSDefaultConfig.PersonInfoUrl);
                startActivity(personInfoIntent);
                break;
            case R.id.pass_layout:
                Intent passwordIntent = new Intent();
                passwordIntent.setClass(this, BaseWebLoader.class);
                passwordIntent.putExtra("PAGE_TITLE","修改密码");
                passwordIntent.putExtra("PAGE_URL", JSSDefaultConfig.PassWordUrl);
                startActivity(passwordIntent);
                break;
            case R.id.phone_layout:
                Intent phoneIntent = new Intent();
                phoneIntent.setClass(this, BaseWebLoader.class);
                phoneIntent.putExtra("PAGE_TITLE","修改手机号");
                phoneIntent.putExtra("PAGE_URL",JSSDefaultConfig.PhoneUrl);
                startActivity(phoneIntent);
                break;
        }
    }
}
