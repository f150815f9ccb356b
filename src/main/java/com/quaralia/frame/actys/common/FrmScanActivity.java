/*
 * Uses the library's capture screen as it is and only replaces the status text on the barcode view
 * returned by super.initializeContent, so layout and scanning remain the library's.
 */
package com.quaralia.frame.actys.common;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫码页：IntentIntegrator.setCaptureActivity(FrmScanActivity.class) 启动。
 * 扫描、权限、方向锁定与结果返回（IntentIntegrator.parseActivityResult 可读）都由
 * zxing-android-embedded 的 CaptureActivity/CaptureManager 完成，这里只换上中文提示。
 */
public class FrmScanActivity extends CaptureActivity {

	@Override
	protected DecoratedBarcodeView initializeContent() {
		DecoratedBarcodeView barcodeView = super.initializeContent();
		barcodeView.setStatusText("将二维码/条码放入框内，即可自动扫描");
		return barcodeView;
	}
}
