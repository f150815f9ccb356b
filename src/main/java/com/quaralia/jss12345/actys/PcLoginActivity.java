/*
 * Confirms a scan-to-login request. It reads the "url" extra, appends the stored login id as the
 * username parameter and runs PCLoginTask. It then shows a toast with the result and closes,
 * whatever the outcome.
 */
package com.quaralia.jss12345.actys;

import android.os.Bundle;
import android.util.Log;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.jss12345.task.PCLoginTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.google.gson.JsonObject;

public class PcLoginActivity extends MOABaseActivity {
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_pc_login);
		getNbBar().setNBTitle("扫码登录");
		url = getIntent().getStringExtra("url");
		Log.i("PcLogin", "url=  :"+url);
		pcLogin();
	}




	private void pcLogin() {
		PCLoginTask task = new PCLoginTask();
		// The "&" assumes the scanned url already has a query string; for example, "...?code=ab"
		// becomes "...?code=ab&username=u1".
		task.url = url +"&username="+FrmDBService.getConfigValue("MOA_KEY_LoginId");

		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object object) {
				// A null result, or any exception while reading status.url, shows the invalid-code
				// toast. Otherwise a non-empty url counts as success and an empty one as failure.
				if (null==object) {
					ToastUtil.toastShort(PcLoginActivity.this, "二维码无效");
				}else {
					try {
					JsonObject statusObject = ((JsonObject) object).getAsJsonObject("status");
					String statusUrl = statusObject.get("url").getAsString();
						if (!"".equals(statusUrl)) {
							ToastUtil.toastShort(PcLoginActivity.this, "验证成功");
						}else{
							ToastUtil.toastShort(PcLoginActivity.this, "验证失败");

						}
					}catch(Exception e){
						ToastUtil.toastShort(PcLoginActivity.this, "二维码无效");
					}
				}
				// Runs on every branch, so the screen closes after a single attempt.
				finish();
			}
		};
		task.start();
	}
}
