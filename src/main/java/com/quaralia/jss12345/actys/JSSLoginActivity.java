/*
 * Login screen. onCreate pre-fills the last login id, and onClick sends each button to its action.
 * login checks the inputs and runs JSSLogin_Task. When LoginStatus is "1", it saves the user guid
 * and login id and chains getUserInfo. getUserInfo runs JSSGetUserInfo_Task, copies the first
 * profile record into config keys, marks the user as logged in and opens MOAMainActivity. The
 * loading indicator shown in login is hidden on each path where the chain ends.
 */
package com.quaralia.jss12345.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.jss12345.model.UserInfo;
import com.quaralia.jss12345.task.JSSGetUserInfo_Task;
import com.quaralia.jss12345.task.JSSLogin_Task;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JSSLoginActivity extends MOABaseActivity{
	/**
	 * The view fields are package-private because JSSLoginActivity$$ViewInjector assigns them
	 * directly.
	 */
	@InjectView(R.id.jss_login_name)
	EditText userName;
	@InjectView(R.id.jss_login_pas)
	EditText password;
	@InjectView(R.id.jss_login_commit)
	Button loginCommit;
	@InjectView(R.id.jss_login_for)
	TextView forgetPas;
	@InjectView(R.id.jss_login_regist)
	TextView regist;
	/**
	 * Whatever the user types here is stored as MOA_KEY_URL once login and profile loading
	 * succeed.
	 */
	@InjectView(R.id.ip)
	EditText mIp;
	@InjectView(R.id.jss_login_enter)
	TextView enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.jss_loginactivity);
		getNbBar().hide();
		// Restores the id saved by an earlier login, so a returning user only needs to type the
		// password.
		userName.setText(FrmDBService.getConfigValue("MOA_KEY_LoginId"));
	}
	@OnClick({R.id.jss_login_commit,R.id.jss_login_for,R.id.jss_login_regist,R.id.jss_login_enter})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.jss_login_commit:
			login();
			break;
		case R.id.jss_login_for:
			// The forgot-password and register pages receive only a title and URL;
			// JSSForgetPasActivity fills every other web setting with its defaults.
			Intent forgetIntent = new Intent(JSSLoginActivity.this,JSSForgetPasActivity.class);
			forgetIntent.putExtra("PAGE_TITLE", "找回密码");
			forgetIntent.putExtra("PAGE_URL", "https://203.0.113.10:8083/app/html/settings/findPwdWay.html");
			startActivity(forgetIntent);
			break;
		case R.id.jss_login_regist:
			Intent intent=new Intent(JSSLoginActivity.this,JSSRegistActivity.class);
			intent.putExtra("PAGE_TITLE", "注册");
			intent.putExtra("PAGE_URL", "https://203.0.113.10:8083/app/html/settings/reg_one.html");
			startActivity(intent);
			break;
		case R.id.jss_login_enter:
			// Opens the main screen without logging in. MOA_KEY_ISLogin is left unchanged, so the
			// next launch still goes to the login screen.
			Intent enterIntent = new Intent(JSSLoginActivity.this,MOAMainActivity.class);
			startActivity(enterIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called only from login's success branch and reads the MOA_KEY_UserGuid value saved just
	 * before. The loading indicator started in login is hidden first.
	 */
	private void getUserInfo() {
		JSSGetUserInfo_Task task = new JSSGetUserInfo_Task();
		task.UserGuid = FrmDBService.getConfigValue("MOA_KEY_UserGuid");
		task.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object result) {
				hideLoading();
				// If checkReturn fails, nothing is saved and the user stays on this screen.
				if (MOACommonAction.checkReturn(result, true, getContext())) {
					JsonObject userAreaObject = ((JsonObject) result).getAsJsonObject("UserArea");
					// Profile fields are read and stored only when jsonList holds a JsonArray. For
					// any other JSON type they are skipped, yet MOAMainActivity still opens below,
					// with MOA_KEY_ISLogin not set.
					Class dataClass  = userAreaObject.get("jsonList").getClass();
					if (JsonArray.class == dataClass) {
						JsonArray array = userAreaObject.getAsJsonArray("jsonList");
						UserInfo userInfo=new UserInfo();
						// Only the first record of the array is used, and each field is read with
						// getAsString.
						userInfo.ContactMobile = array.get(0).getAsJsonObject().get("ContactMobile").getAsString();
						userInfo.ContactMail = array.get(0).getAsJsonObject().get("ContactMail").getAsString();
						userInfo.ClientName = array.get(0).getAsJsonObject().get("ClientName").getAsString();
						userInfo.ContactTel = array.get(0).getAsJsonObject().get("ContactTel").getAsString();
						userInfo.ContactFax = array.get(0).getAsJsonObject().get("ContactFax").getAsString();
						userInfo.ContactPerson = array.get(0).getAsJsonObject().get("ContactPerson").getAsString();
						userInfo.IDNumber = array.get(0).getAsJsonObject().get("IDNumber").getAsString();
						userInfo.Sex = array.get(0).getAsJsonObject().get("Sex").getAsString();
						FrmDBService.setConfigValue("MOA_KEY_ContactMobile",userInfo.ContactMobile);
						FrmDBService.setConfigValue("MOA_KEY_ContactMail",userInfo.ContactMail);
						FrmDBService.setConfigValue("MOA_KEY_ClientName",userInfo.ClientName);
						FrmDBService.setConfigValue("MOA_KEY_ContactTel",userInfo.ContactTel);
						FrmDBService.setConfigValue("MOA_KEY_ContactFax",userInfo.ContactFax);
						FrmDBService.setConfigValue("MOA_KEY_ContactPerson",userInfo.ContactPerson);
						FrmDBService.setConfigValue("MOA_KEY_IDNumber",userInfo.IDNumber);
						FrmDBService.setConfigValue("MOA_KEY_Sex",userInfo.Sex);
						FrmDBService.setConfigValue("MOA_KEY_LoginId", userName.getText().toString());
						// Setting "1" here makes JSSInitActivity skip the login screen on later
						// launches.
						FrmDBService.setConfigValue("MOA_KEY_ISLogin", "1");		
						FrmDBService.setConfigValue("MOA_KEY_URL", mIp.getText().toString());
					}
					// Reached whenever checkReturn passes, whether or not the profile was stored.
					Intent intent = new Intent(JSSLoginActivity.this,MOAMainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
		task.start();
	}

	/**
	 * The user name is checked before the password, so one tap shows at most one toast. A value of
	 * only spaces passes, because TextUtils.isEmpty checks only for length zero.
	 */
	private void login() {
		if (TextUtils.isEmpty(userName.getText().toString())) {
			ToastUtil.toastShort(this, "用户名不能为空");
		}else if (TextUtils.isEmpty(password.getText().toString())) {
			ToastUtil.toastShort(this, "密码不能为空");
		}else {
			// Every path below hides this indicator, either directly or inside getUserInfo.
			showLoading();
			JSSLogin_Task task = new JSSLogin_Task();
			task.loginID = userName.getText().toString();
			task.PassWord = password.getText().toString();
			task.refreshHandler = new BaseRequestor.RefreshHandler() {

				@Override
				public void refresh(Object result) {
					if (MOACommonAction.checkReturn(result, true, getContext())) {
						JsonObject loginObject = ((JsonObject) result).getAsJsonObject("UserArea");
						String UserGuid    = loginObject.get("UserGuid").getAsString();
						String LoginStatus = loginObject.get("LoginStatus").getAsString();
						if("1".equals(LoginStatus)){
							// The guid is saved before getUserInfo because that method reads it
							// back from config.
							FrmDBService.setConfigValue("MOA_KEY_UserGuid", UserGuid);
							FrmDBService.setConfigValue("MOA_KEY_LoginId", userName.getText().toString());
							getUserInfo();
						}else {
							hideLoading();
							ToastUtil.toastShort(getContext(), ((JsonObject) result).getAsJsonObject("BusinessInfo").get("Description").getAsString());
						}
					}else {
						hideLoading();
					}
				}
			};
			task.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
