/*
 * Offers a side menu from the navigation bar that either starts a ZXing scan or encodes typed text
 * as a QR image. The scan result comes back through onActivityResult into a selectable text view
 * and enables a button that opens the text as a web page. Typed text is encoded to a 500×500 bit
 * matrix, converted pixel by pixel to a bitmap and shown below the button.
 */
package com.quaralia.frame.smp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.actys.common.FrmScanActivity;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.webloader.BaseWebLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Map;

public class SMPZxingScanFragment extends SMPBaseFragment {

	LinearLayout ll;
	TextView tv;
	ImageView iv;
	Button btn;
	EpointSideMenu popupWindow;

	IntentIntegrator integrator;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding the integrator to the fragment makes the scan result arrive in this fragment's
		// onActivityResult.
		integrator = IntentIntegrator.forFragment(this);
		integrator.setCaptureActivity(FrmScanActivity.class);
		 // Lets the capture screen rotate instead of staying fixed in one orientation.
		 integrator.setOrientationLocked(false);
		initView();
	}

	/**
	 * Builds the views in code as one vertical column (text, button, image) that share one set of
	 * layout params with 10-pixel margins.
	 */
	private void initView() {
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 10, 10);

		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);

		tv = new TextView(getContext());
		tv.setTextSize(18);
		tv.setTextIsSelectable(true);
		tv.setLayoutParams(layoutParams);

		iv = new ImageView(getContext());

		iv.setLayoutParams(layoutParams);

		btn = new Button(getContext());
		btn.setText("访问页面");
		btn.setLayoutParams(layoutParams);
		// Hidden until a scan returns non-empty content.
		btn.setVisibility(View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanned text is used as the page address, so a scan that is not a URL is
				// still passed to the web loader.
				String url = tv.getText().toString();
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent(getActivity(), BaseWebLoader.class);
					intent.putExtra("PAGE_URL", url);
					intent.putExtra("PAGE_TITLE", "测试页面");
					startActivity(intent);
				}else{
					ToastUtil.toastShort(getContext(), "地址不能为空");
				}
			}
		});
		ll.addView(tv);
		ll.addView(btn);
		ll.addView(iv);

		setLayout(ll);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// The menu is built once on first press and reused, and showOrDismiss toggles it on each
		// press.
		if (popupWindow == null) {
			String[] titles = new String[] { "扫一扫", "生成二维码" };
			int[] images = new int[] { R.drawable.img_ewm_scan, R.drawable.img_ewm_create };

			View locationView = getNbBar().nbRight;
			popupWindow = new EpointSideMenu(getActivity(), locationView, titles, images, new IconClickListener() {
				public void iconClick(int index) {
					// Index 0 and 1 follow the order of the titles and images arrays above.
					if (index == 0) {
						integrator.initiateScan();
					} else if (index == 1) {
						showInputDialog();
					}
				}
			});
		}
		popupWindow.showOrDismiss();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// An empty or null scan result clears the text and hides the visit button again.
		String ewmString = result.getContents();
		tv.setText(ewmString);
		if (!TextUtils.isEmpty(ewmString)) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Paints set bits black and clear bits white into an int array, then copies it into a bitmap
	 * of the same size.
	 */
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				// Row-major layout with j as the row, e.g. with w = 500 the bit at i = 3, j = 2
				// lands at index 1003.
				rawData[i + (j * w)] = color;
			}
		}
		// RGB_565 is enough here because only black and white are written.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private void showInputDialog() {
		final EditText et = new EditText(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setCancelable(true);
		builder.setTitle("请输入二维码信息");
		builder.setView(et);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String info = et.getText().toString();
				if (!TextUtils.isEmpty(info)) {
					Map<EncodeHintType, Object> hints = new HashMap<>();
					/* 设置二维码信息编码 */
					hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
					BitMatrix bitMatrix;
					try {
						// Requests a 500×500 QR code with UTF-8 as the character set; a
						// WriterException leaves the previous image and shows a failure toast.
						bitMatrix = new MultiFormatWriter().encode(info, BarcodeFormat.QR_CODE, 500, 500, hints);
						iv.setImageBitmap(bitMatrix2Bitmap(bitMatrix));
					} catch (WriterException e) {
						e.printStackTrace();
						ToastUtil.toastShort(getContext(), "二维码生成失败");
					}
					
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

}
