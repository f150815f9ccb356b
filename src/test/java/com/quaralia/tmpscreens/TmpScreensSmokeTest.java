package com.quaralia.tmpscreens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.TestSupport;
import com.quaralia.frame.actys.FrmCaseContentActivity;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.frame.smp.SMPCommonListViewActivity;
import com.quaralia.jss12345.actys.JSSMainActivity;
import com.quaralia.mobileoa.action.MOAIntroAction;
import com.quaralia.mobileoa.actys.*;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.FrmPhotoAlbumActivity;
import com.quaralia.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmpScreensSmokeTest {

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	void show(Activity a) {
		idle();
		System.out.println("SCREEN " + a.getClass().getSimpleName() + ": "
				+ TestSupport.visibleTexts(a.getWindow().getDecorView()));
	}

	@Test
	public void smoke() throws Exception {
		LocalServer server = TestSupport.startServer();
		try {
			try { TestSupport.loginOA("zhangsan", "123456"); } catch (Throwable t) { System.out.println("login: " + t); }
			Activity main = Robolectric.buildActivity(MOAMainActivity.class).setup().get();
			show(main);
			FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, "5");
			for (int i = 0; i < 4; i++) {
				FrmMainTabbarFragment.mainTabbarFragment.setItem(i);
				show(main);
			}
			FrmMainTabbarFragment.mainTabbarFragment.setItem(0);
			show(main);
			MOAIntroAction.openIntroPage(main);
			idle();

			Activity jss = Robolectric.buildActivity(JSSMainActivity.class).setup().get();
			show(jss);

			List<HashMap<String, String>> attachs = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("AttachFileName", "a.doc"); m.put("AttachDownLoadUrl", "x/a.doc"); m.put("IsBigFile", "0");
			m.put("AttachFileSize", "2048"); m.put("attachguid", "g1");
			attachs.add(m);
			Intent it = new Intent(); it.putExtra("attachList", (Serializable) attachs); it.putExtra("type", "TODO");
			it.putExtra("attachtype", "1"); it.putExtra("messageitemguid", "mi");
			show(Robolectric.buildActivity(MOAAttachListActivity.class, it).setup().get());

			Intent d = new Intent(); d.putExtra("Download", true);
			show(Robolectric.buildActivity(MOADownloadAttachManagerActivity.class, d).setup().get());
			Intent f = new Intent(); f.putExtra("guid", "mail1"); f.putExtra("showNotice", true);
			f.putExtra("fromClassName", MOAMailDetailActivity.class.getName());
			show(Robolectric.buildActivity(MOAFeedBackActivity.class, f).setup().get());
			MOADJSettingActivity dj = Robolectric.buildActivity(MOADJSettingActivity.class).setup().get();
			show(dj); dj.onNBRight();
			Intent u = new Intent(); u.putExtra("viewtitle", "附件"); u.putExtra("selectedAttach", new ArrayList<HashMap<String, Object>>());
			show(Robolectric.buildActivity(MOAAttachUploadActivity.class, u).setup().get());
			show(Robolectric.buildActivity(FrmPhotoAlbumActivity.class).setup().get());
			show(Robolectric.buildActivity(FrmInputActivity.class).setup().get());
			show(Robolectric.buildActivity(SMPCommonListViewActivity.class).setup().get());
			String[] frs = { "SMPActionSheetFragment", "SMPSwipeMenuListViewFragment", "SMPShapeLoadingViewFragment",
					"SMPRecyclerViewFragment", "SMPViewPageFragment", "SMPNavigationFragment", "SMPListLoadRefreshFragment" };
			for (String fr : frs) {
				Intent c = new Intent(); c.putExtra("viewtitle", fr); c.putExtra("fragment", "com.quaralia.frame.smp." + fr);
				show(Robolectric.buildActivity(FrmCaseContentActivity.class, c).setup().get());
			}
		} finally {
			server.stop();
		}
	}
}
