/*
 * Activity for editing the platform address, the WXX mode, the web service kind (.NET or Java)
 * with its Java interface address, and for showing the device ID. onCreate sets the layout, then
 * initView fills the controls from FrmDBService config and MOABaseInfo. connectTest sends the
 * typed address to a FrmPlatformConnectTestRequestor and reports the answer in a toast. save
 * writes the choices back to FrmDBService and closes the screen. onCheckedChanged shows the Java
 * address controls only while the Java option is checked.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.task.FrmPlatformConnectTestRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class MOASetPlatform extends MOABaseActivity {

    @InjectView(R.id.etPlatformUrl)
    EditText etPlatformUrl;

    @InjectView(R.id.rb_wxx)
    RadioButton rbWxx;
    @InjectView(R.id.rb_hx)
    RadioButton rbHx;
    @InjectView(R.id.rb_no)
    RadioButton rbNo;

    @InjectView(R.id.rb_java)
    RadioButton rbJAVA;
    @InjectView(R.id.rb_net)
    RadioButton rbNet;
    @InjectView(R.id.etJavaWS)
    EditText etJavaWS;
    @InjectView(R.id.tv_java)
    TextView tvJava;

    @InjectView(R.id.moa_platformset_deviceid)
    TextView deviceIdTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_platformset);
        getNbBar().setNBTitle("中间平台配置");

        // initView writes into the view fields, so it is called after the layout is set.
        initView();

    }

    private void initView() {
        String savedUrl = FrmDBService.getConfigValue("MOA_PLATFORM_ADDRESS");
        // An empty or null saved address is replaced by the default from MOABaseInfo. The default
        // is stored first and then shown, so the config and the field hold the same value.
        if (TextUtils.isEmpty(savedUrl)) {
            FrmDBService.setConfigValue("MOA_PLATFORM_ADDRESS", MOABaseInfo.getPlatformURL());
            etPlatformUrl.setText(MOABaseInfo.getPlatformURL());
        } else {
            etPlatformUrl.setText(savedUrl);
        }
        // Mode 0 checks rbNo, 1 checks rbWxx and 2 checks rbHx. Any other value checks none of
        // them here.
        int wxxType = MOABaseInfo.isWxxEnable();
        if (wxxType == 0) {
            rbNo.setChecked(true);
        } else if (wxxType == 1) {
            rbWxx.setChecked(true);
        } else if (wxxType == 2) {
            rbHx.setChecked(true);
        }
        boolean isJAVAInterface = MOABaseInfo.isJAVAInterface();
        // The Java address is filled in every mode, so switching to Java later shows the stored
        // value.
        etJavaWS.setText(MOABaseInfo.getJavaFrameInterfaceURL());

        if (isJAVAInterface) {
            rbJAVA.setChecked(true);
            tvJava.setVisibility(View.VISIBLE);
            etJavaWS.setVisibility(View.VISIBLE);
        } else {
            rbNet.setChecked(true);
        }
        deviceIdTv.setText("设备ID:"+PhoneUtil.getDeviceId(this));
    }

    @OnClick(R.id.btTestConnect)
    public void connectTest() {

        // getText is tested raw, so text of only spaces passes. The same holds in save, where such
        // text is stored as an empty string after trim.
        if (TextUtils.isEmpty(etPlatformUrl.getText())) {// 配置地址是否null
            EpointToast.showShort(MOASetPlatform.this, "请输入配置地址");
        } else {

            FrmPlatformConnectTestRequestor req = new FrmPlatformConnectTestRequestor();
            // The address is sent untrimmed here, while save trims it.
            req.testUrl = etPlatformUrl.getText().toString();
            req.refreshHandler = new BaseRequestor.RefreshHandler() {

                @Override
                public void refresh(Object obj) {
                    // Only the exact string "Success" counts as a working connection. Any other
                    // result, including null, shows the failure toast.
                    String result = (String) obj;
                    if ("Success".equals(result)) {
                        EpointToast.showShort(getActivity(), "连接成功");
                    } else {
                        EpointToast.showShort(getContext(), "连接失败");
                    }

                }
            };

            req.start();

        }

    }

    @OnClick(R.id.btSave)
    public void save(){
    	if(TextUtils.isEmpty(etPlatformUrl.getText())){
        	EpointToast.showShort(getContext(), "请输入配置地址");
        }else{
		
			FrmDBService.setConfigValue("MOA_PLATFORM_ADDRESS", etPlatformUrl.getText().toString().trim());
			
			if(rbNo.isChecked()){
				FrmDBService.setConfigValue("MOAConfigKeys_WXX_TYPE", "0");
			}else if(rbWxx.isChecked()){
				
			}
			// .NET is stored as "0" and Java as "1". The Java address is written only in the Java
			// branch, so saving in .NET mode keeps the old stored address.
			if(rbNet.isChecked()){
				FrmDBService.setConfigValue("MOAConfigKeys_WebService_TYPE", "0");
			}else if(rbJAVA.isChecked()){
				FrmDBService.setConfigValue("MOAConfigKeys_WebService_TYPE", "1");
				FrmDBService.setConfigValue("MOAConfigKeys_JAVA_Interface_Address",etJavaWS.getText().toString().trim());
			}
			finish();
			EpointToast.showShort(getContext(), "保存成功");
		}
    }

    @OnCheckedChanged(R.id.rb_java)
    public void onCheckedChanged(boolean isChecked) {
        // Also called with false when rbJAVA loses its check, and that case hides the Java label
        // and field again.
        if (isChecked) {
            tvJava.setVisibility(View.VISIBLE);
            etJavaWS.setVisibility(View.VISIBLE);
        } else {
            tvJava.setVisibility(View.GONE);
            etJavaWS.setVisibility(View.GONE);
        }
    }
}
