/*
 * Splash screen that routes by stored login state. Below API 14 it shows a dialog whose only
 * button closes the app. Otherwise, after two seconds, it opens MOAMainActivity when
 * MOA_KEY_ISLogin is "1" and JSSLoginActivity when it is not, then finishes so back never returns
 * here.
 */
package com.quaralia.jss12345.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;

public class JSSInitActivity extends MOABaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.jss_init_activity);
		getNbBar().hide();
		// ICE_CREAM_SANDWICH is API 14, so devices on API 13 or lower get only the dialog and
		// never navigate.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
       {
           AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
           builder.setMessage("当前系统不支持移动办公要求最低版本");
           builder.setTitle("兼容性提示");
           builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
           builder.create().show();
       }else if("1".equals(FrmDBService.getConfigValue("MOA_KEY_ISLogin"))){
		// The Handler is created on the main thread in onCreate, so the delayed navigation runs
		// there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent=new Intent(JSSInitActivity.this,MOAMainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);

	} else{
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent=new Intent(JSSInitActivity.this,JSSLoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);

	}
	}

}
