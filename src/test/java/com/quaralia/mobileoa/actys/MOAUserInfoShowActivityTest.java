/*
 * Checks the personal information screen against the stub server's user record: contact fields,
 * the password and the photo. setUp waits until the mobile number is shown, so each test starts
 * after the profile has loaded. edit opens an edit screen from a row, fills either one field or
 * the three password fields depending on how many values it gets, saves, waits for a toast and
 * passes the result back only when the edit screen is finishing. stored reads the server's copy of
 * the user, so tests check the saved values as well as the screen.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.sheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOAUserInfoShowActivityTest {
	LocalServer server;
	MOAUserInfoShowActivity show;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		show = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOAUserInfoShowActivity.class)
				.putExtra("viewtitle", "个人信息"));
		waitForText(R.id.tv_userset_mobile, "13912340001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	String text(int id) {
		return ((TextView) show.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view's text equals the value exactly; the view is looked up again on each
	 * poll.
	 */
	void waitForText(final int id, final String value) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(text(id));
			}
		});
	}

	/** Taps a row, types into the edit screen it opens and saves; a screen that closes hands its result back. */
	MOAUserInfoSetActivity edit(int row, String... values) {
		show.findViewById(row).performClick();
		Intent intent = TestSupport.nextStarted();
		final MOAUserInfoSetActivity set = TestSupport.launch(intent);
		// A single value fills the one text field; any other number of values is treated as old,
		// new and repeated password, so exactly three are needed then.
		int[] fields = values.length == 1 ? new int[] { R.id.et_setuserinfo } : new int[] { R.id.et_oldpwd, R.id.et_newpwd1, R.id.et_newpwd2 };
		for (int i = 0; i < fields.length; i++) {
			((EditText) set.findViewById(fields[i])).setText(values[i]);
		}
		// Clears old toasts so the wait below ends on the toast from this save.
		ShadowToast.reset();
		set.getNbBar().nbRightText.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// Only an edit screen that is finishing has a result to hand back; a refused save stays
		// open and the show screen is left as it was.
		if (set.isFinishing()) {
			shadowOf(show).receiveResult(intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		}
		return set;
	}

	String stored(String key) {
		return Data.s(server.data().user("u-zhangwei"), key);
	}

	@Test
	public void editsEachFieldAndChangesThePassword() throws Exception {
		assertEquals("0518-85550001", text(R.id.tv_userset_office));
		assertEquals("0518-86660001", text(R.id.tv_userset_home));
		assertEquals("zhangwei@oa.example", text(R.id.tv_userset_email));
		// Each entry holds the row to tap, the view showing the value, the key in the user record
		// and the new value.
		Object[][] edits = { { R.id.lin_userset_mobile, R.id.tv_userset_mobile, "Mobile", "13800138000" },
				{ R.id.lin_userset_office, R.id.tv_userset_office, "TelephoneOffice", "0518-85551234" },
				{ R.id.lin_userset_home, R.id.tv_userset_home, "TelephoneHome", "0518-86664321" },
				{ R.id.lin_userset_email, R.id.tv_userset_email, "Email", "zw@oa.example" } };
		for (Object[] e : edits) {
			edit((Integer) e[0], (String) e[3]);
			// Waits for the screen to show the new value, then checks the server's copy.
			waitForText((Integer) e[1], (String) e[3]);
			assertEquals(e[3], stored((String) e[2]));
		}

		assertTrue(edit(R.id.lin_userset_password, "111111", "222222", "222222").isFinishing());
		assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
		// Logging out and back in with the new password shows the server now holds it.
		MOACommonAction.quitLogin();
		TestSupport.loginOA("zhangwei", "222222");
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		assertFalse(edit(R.id.lin_userset_password, "000000", "222222", "222222").isFinishing());
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// The refused change left the stored password unchanged.
		assertEquals("111111", stored("Password"));
	}

	@Test
	public void aPhotoIsTakenCroppedAndUploaded() throws Exception {
		// Registers a cropping activity with an intent filter for the crop action and image data
		// with the shadow package manager, so that the crop intent the screen starts resolves to
		// an activity.
		ComponentName cropper = new ComponentName("com.android.gallery3d", "com.android.gallery3d.filtershow.crop.CropActivity");
		IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
		crop.addCategory(Intent.CATEGORY_DEFAULT);
		crop.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropper, crop);

		// the main tab shows the photo from the memory cache
		final ImageView tabPhoto = new ImageView(show);
		ImageLoader.getInstance().displayImage(MOACommonAction.getCurrentUserPhotoUrl(), tabPhoto, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
		TestSupport.waitFor(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty() && tabPhoto.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) tabPhoto.getDrawable()).getBitmap();
		// the image cache was cleaned (settings) since the photo was last shown
		ImageLoader.getInstance().clearDiskCache();
		show.findViewById(R.id.lin_userset_headimg).performClick();
		// Sheet index 0 is the camera.
		sheetItem(0);
		Intent camera = TestSupport.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 640x480 JPEG to the file the capture intent asked for, as the camera would,
		// before the camera result is delivered.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(show).receiveResult(camera, Activity.RESULT_OK, null);

		Intent cropping = TestSupport.nextStarted();
		assertEquals("com.android.camera.action.CROP", cropping.getAction());
		// The crop result carries a 200x200 red bitmap under "data"; the upload is then checked
		// for width 200 and a red centre pixel at (100, 100), with loose thresholds allowing for
		// JPEG loss.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		ShadowToast.reset();
		shadowOf(show).receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals("头像修改成功!", TestSupport.waitForToast());
		byte[] photo = server.data().photo("u-zhangwei");
		Bitmap served = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		assertEquals(200, served.getWidth());
		int pixel = served.getPixel(100, 100);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
		// the tab may draw the old photo until it loads the new one
		assertFalse(shown.isRecycled());
	}
}
