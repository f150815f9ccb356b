/*
 * Tests the contact detail screen. Contacts are synced from the stub server first. A person's row
 * map, as the department list passes it, fills the detail fields. The call, mail and OA mail
 * buttons then start the matching intents. A user guid that is not in the synced data makes the
 * screen toast and finish.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.widget.TextView;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.stubs.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MOAContactsDetailActivityTest {
	private LocalServer server;
	private MOAContactAction contacts;

	@Before
	public void setUp() {
		// Each test syncs contacts for a fresh login. It waits until a service has been started
		// before reading them.
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		MOABaseActivity host = Robolectric.buildActivity(MOABaseActivity.class).setup().get();
		contacts = new MOAContactAction(host);
		contacts.synData();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(MOAContactsDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aPersonShowsTheirDetailsAndCallsOrWrites() {
		// the row map the department list passes for 王强
		HashMap<String, Object> map = contacts.getAllUserByOuGuid("ou-it").get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAContactsDetailActivity.class);
		intent.putExtra("userMap", map);
		MOAContactsDetailActivity a = TestSupport.launch(intent);
		assertEquals("王强", text(a, R.id.moa_contact_detail_header_name));
		assertEquals("信息科", text(a, R.id.moa_contact_detail_deptname));
		assertEquals("工程师", text(a, R.id.moa_contact_detail_title));
		assertEquals("男", text(a, R.id.moa_contact_detail_sex));
		assertEquals("13912340003", text(a, R.id.moa_contact_detail_moible));
		assertEquals("051885550003", text(a, R.id.moa_contact_detail_office_shortNo));
		assertEquals("wangqiang@oa.example", text(a, R.id.moa_contact_detail_mail));

		a.findViewById(R.id.moa_contact_detail_moible_call).performClick();
		// A call button starts an intent whose data is a tel: URI with the number shown.
		assertEquals("tel:13912340003", TestSupport.nextStarted().getDataString());
		a.findViewById(R.id.moa_contact_detail_work_call).performClick();
		assertEquals("tel:051885550003", TestSupport.nextStarted().getDataString());
		a.findViewById(R.id.moa_contact_detail_homephone_call).performClick(); // no home phone: no call
		a.findViewById(R.id.moa_contact_detail_mail_call).performClick();
		// The mail button's started intent carries the ACTION_SEND intent in EXTRA_INTENT. It
		// addresses the person's mail.
		Intent send = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("wangqiang@oa.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		a.findViewById(R.id.moa_contact_detail_header_oa_mail).performClick();
		Intent mail = TestSupport.nextStarted();
		assertEquals(MOAMailEditActivity.class.getName(), mail.getComponent().getClassName());
		// The OA mail button opens the mail editor. Its detailInfo carries the person's name and
		// guid in the from fields.
		MOAEmailDetailModel to = (MOAEmailDetailModel) mail.getSerializableExtra("detailInfo");
		assertEquals("王强", to.FROMDISPNAME);
		assertEquals("u-wangqiang", to.FromUserGuid);
	}

	@Test
	public void aPersonNotSyncedAsksForASync() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAContactsDetailActivity.class);
		intent.putExtra("userguid", "u-unknown");
		// Only create is run. The screen toasts and finishes during create when the guid is
		// unknown.
		MOAContactsDetailActivity a = Robolectric.buildActivity(MOAContactsDetailActivity.class, intent).create().get();
		assertEquals("信息获取失败,请同步数据", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
