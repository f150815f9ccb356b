/*
 * Scans a QR code with a DecoratedBarcodeView and hands http/https text to PcLoginActivity.
 * Scanning is one-shot: onCreate arms decodeSingle with the shared callback, and handleDecode arms
 * it again after rejecting a result. The preview starts in onResume only while the camera
 * permission is held. Otherwise the permission is requested once, and onRequestPermissionsResult
 * either resumes the view or closes the page. onPause always pauses the view, and key events reach
 * the view before default handling.
 */
package com.quaralia.jss12345.qr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.jss12345.actys.PcLoginActivity;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 扫码登录PC端：首页右上角的二维码按钮打开。扫到登录地址（http/https 网址）时打开
 * PcLoginActivity（extra "url"）并关闭本页；其他内容提示“二维码无效”后继续扫描。
 * 相机预览与解码由 zxing-android-embedded 的 DecoratedBarcodeView 完成，解码结果交给
 * {@link #handleDecode(BarcodeResult)}。
 */
public class CaptureActivity extends MOABaseActivity {

	private static final int CAMERA_PERMISSION_CODE = 4201;
	private static final Pattern LOGIN_URL = Pattern.compile("^(?i)https?://[^\\s/?#]+[^\\s]*$");

	private DecoratedBarcodeView barcodeView;
	/**
	 * Set when the request is made, so later onResume calls in this instance do not ask again.
	 */
	private boolean permissionAsked = false;

	private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {
			handleDecode(result);
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.jss_qr_capture);
		getNbBar().setNBTitle("扫一扫");
		barcodeView = (DecoratedBarcodeView) findViewById(R.id.jss_qr_scanner);
		barcodeView.setStatusText("将电脑上的登录二维码放入框内，即可自动扫描");
		barcodeView.decodeSingle(barcodeCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runtime permission checks apply only from Android M. Below that the camera permission is
		// granted at install, so the view resumes directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (!permissionAsked) {
				permissionAsked = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION_CODE);
			}
			return;
		}
		barcodeView.resume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_PERMISSION_CODE) {
			// An empty grantResults array counts as a denial and closes the page after the toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				barcodeView.resume();
			} else {
				ToastUtil.toastShort(this, "没有相机权限，无法扫码");
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		barcodeView.pause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets each key first, and only keys it does not consume reach the
		// default handling.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理一次解码结果（库在解码成功时经 BarcodeCallback 送来）。
	 * 登录地址打开 PcLoginActivity 并关闭本页；否则提示后继续扫描。
	 */
	void handleDecode(BarcodeResult result) {
		// A null result or null text falls through to the invalid-code toast, because isLoginUrl
		// rejects null.
		String text = result == null ? null : result.getText();
		if (text != null) {
			text = text.trim();
		}
		if (isLoginUrl(text)) {
			Intent intent = new Intent(this, PcLoginActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
			finish();
			return;
		}
		ToastUtil.toastShort(this, "二维码无效");
		// decodeSingle stops after one result, so it is armed again here unless the activity is
		// already closing.
		if (!isFinishing()) {
			barcodeView.decodeSingle(barcodeCallback);
		}
	}

	/**
	 * 扫码登录的二维码内容是 http/https 网址
	 */
	private static boolean isLoginUrl(String text) {
		return text != null && LOGIN_URL.matcher(text).matches();
	}
}
