/*
 * Tests the person picker fed by contacts that are synced from the stub server. Multi choice
 * returns checked users through checkCallBack. Single choice returns one user through
 * singleCheckCallBack, and a filtered transactor list shows only the people it names. The helpers
 * read rows from the adapter and mark checked ones with ✓; tap clicks a row by its name. Checks
 * persist across the department tree, search, address-book groups and the chosen list. Both
 * callbacks are static, so tearDown clears them.
 */
package com.quaralia.mobileoa.actys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOAEmailAction;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.stubs.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MOAChoosePersonActivityTest {
	private LocalServer server;
	private MOAChoosePersonActivity picker;
	private ListView lv;
	private MOABaseActivity host;
	private final List<Object> results = new ArrayList<Object>();

	/**
	 * Each test starts from a fresh server and login. It then syncs contacts through a bare host
	 * activity and waits until a service has been started before opening the picker.
	 */
	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		host = Robolectric.buildActivity(MOABaseActivity.class).setup().get();
		new MOAContactAction(host).synData();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
	}

	@After
	public void tearDown() {
		// The static callbacks would otherwise reach pickers opened by later tests.
		MOAChoosePersonActivity.checkCallBack = null;
		MOAChoosePersonActivity.singleCheckCallBack = null;
		server.stop();
	}

	private void open(Intent intent) {
		picker = TestSupport.launch(intent);
		lv = (ListView) picker.findViewById(R.id.moa_chooseperson_listview);
	}

	/**
	 * Builds every row with the adapter's getView, not from the list's children, so rows that are
	 * not laid out also count. A row gets ✓ only when dept_check is visible and its drawable was
	 * created from moa_checked_btn.
	 */
	private List<String> rows() {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			android.widget.ImageView check = (android.widget.ImageView) row.findViewById(R.id.dept_check);
			boolean checked = check.getVisibility() == View.VISIBLE && shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.moa_checked_btn;
			l.add(TestSupport.visibleTexts(row).get(0) + (checked ? "✓" : ""));
		}
		return l;
	}

	/**
	 * Matches the name with the ✓ removed and clicks by position. A missing name fails with the
	 * current rows in the message.
	 */
	private void tap(String name) {
		List<String> r = rows();
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).replace("✓", "").equals(name)) {
				lv.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError(name + " not in " + r);
	}

	private String confirm() {
		return picker.getNbBar().nbRightText.getText().toString();
	}

	/** Picks an item of the source popup ("所有部门", "我的部门", "我的地址簿", "已选"). */
	private void source(int index) {
		// Opens the source popup, then clicks the given index in its gvIcon grid.
		picker.findViewById(R.id.moa_chooseperson_opterator_iv).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((GridView) content.findViewById(R.id.gvIcon)).performItemClick(null, index, 0);
	}

	/**
	 * The address-book groups load from the server, so the test polls until the first row starts
	 * with the expected text.
	 */
	private void waitRows(final String first) {
		TestSupport.waitFor(() -> !rows().isEmpty() && rows().get(0).startsWith(first));
	}

	@Test
	public void multiChoiceFromDepartmentsSearchAndGroupsComesBackThroughTheCallback() {
		// The tag given here, ToUser, is the one the callback later receives.
		MOAEmailAction.goChoosePersonActivity(host, "ToUser", null,
				new MOAChoosePersonActivity.CheckCallBack() {
					@Override
					public void checkedCallBack(String tag, ArrayList<MOAUserModel> users, HashMap<String, Object> checked) {
						results.add(tag);
						TreeSet<String> names = new TreeSet<String>();
						// A TreeSet sorts the entries, so the assertion does not depend on the
						// order in which users are returned.
						for (MOAUserModel u : users) names.add(u.DisplayName + "/" + u.UserGuid);
						results.add(names.toString());
					}
				});
		open(TestSupport.nextStarted());
		assertEquals("确定(0)", confirm());
		tap("政务服务中心");
		tap("综合办公室");
		assertEquals("[张伟, 李娜]", rows().toString());
		tap("张伟");
		assertEquals("[张伟✓, 李娜]", rows().toString());
		assertEquals("确定(1)", confirm());
		// Check all checks both people in the department, giving 确定(2). Clear then unchecks them
		// all.
		picker.findViewById(R.id.moa_chooseperson_checkall_tv).performClick();
		assertEquals("确定(2)", confirm());
		picker.findViewById(R.id.moa_chooseperson_clear_tv).performClick();
		assertEquals("[张伟, 李娜]", rows().toString());
		assertEquals("确定(0)", confirm());
		tap("李娜");
		// Back goes up one level to the centre's departments.
		picker.findViewById(R.id.moa_chooseperson_back_tv).performClick();
		assertEquals("[综合办公室, 信息科, 财务科]", rows().toString());

		((EditText) picker.findViewById(R.id.frm_search_et)).setText("王");
		picker.findViewById(R.id.frm_search_btn).performClick();
		assertEquals("[王强]", rows().toString());
		tap("王强");
		((EditText) picker.findViewById(R.id.frm_search_et)).setText("不存在");
		picker.findViewById(R.id.frm_search_btn).performClick();
		// A search with no match shows an empty list.
		assertEquals("[]", rows().toString());

		source(1); // my department
		// 李娜, checked in the department earlier, still shows checked under my department.
		assertEquals("[张伟, 李娜✓]", rows().toString());
		source(2); // my address book: the groups from the server, then one group's people
		waitRows("常用联系人");
		assertEquals("[常用联系人, 信息化项目组]", rows().toString());
		tap("信息化项目组");
		waitRows("王强");
		// 王强, checked from a search result, shows checked in the group as well.
		assertEquals("[王强✓, 刘洋]", rows().toString());
		tap("刘洋");
		source(3); // the chosen
		// The chosen list has exactly the three checked people: 李娜, 王强 and 刘洋.
		assertEquals(3, rows().size());
		assertEquals("确定(3)", confirm());

		picker.getNbBar().nbRightText.performClick();
		assertTrue(picker.isFinishing());
		assertEquals("ToUser", results.get(0));
		// Each entry pairs a display name with its user guid.
		assertEquals("[刘洋/u-liuyang, 李娜/u-lina, 王强/u-wangqiang]", results.get(1));
	}

	@Test
	public void aClearedSearchKeepsTheChecksAndTheBarsBackGoesUpAfterReturningToTheTop() {
		// 陈静 sits at the top level, next to the centre
		synchronized (server.data()) {
			// With an empty OUGuid the user is listed at the top level. The contacts are then
			// synced again so the picker sees this.
			server.data().user("u-chenjing").addProperty("OUGuid", "");
		}
		new MOAContactAction(host).synData();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
		open(new Intent(RuntimeEnvironment.getApplication(), MOAChoosePersonActivity.class));
		assertEquals("[政务服务中心, 陈静]", rows().toString());
		((EditText) picker.findViewById(R.id.frm_search_et)).setText("陈");
		picker.findViewById(R.id.frm_search_btn).performClick();
		tap("陈静");
		((EditText) picker.findViewById(R.id.frm_search_et)).setText("");
		picker.findViewById(R.id.frm_search_btn).performClick();
		// Clearing the search returns to the top level, and 陈静 keeps the check made in the search
		// results.
		assertEquals("[政务服务中心, 陈静✓]", rows().toString());
		tap("陈静");
		assertEquals("确定(0)", confirm());

		// Enter the centre, go back with the list's back button, then enter again. The bar's back
		// then goes up a level and does not finish the picker.
		tap("政务服务中心");
		picker.findViewById(R.id.moa_chooseperson_back_tv).performClick();
		tap("政务服务中心");
		picker.getNbBar().nbBack.performClick();
		assertFalse(picker.isFinishing());
		assertEquals("[政务服务中心, 陈静]", rows().toString());
	}

	@Test
	public void singleChoiceReturnsThePersonTappedOrConfirmedAndFiltersKeepToTheirList() {
		MOAChoosePersonActivity.singleCheckCallBack = new MOAChoosePersonActivity.SingleCheckCallBack() {
			@Override
			public void singleCheckCallBack(String tag, MOAUserModel user) {
				results.add(user.DisplayName + "/" + user.UserGuid + "/" + user.OUGuid);
			}
		};
		// as the web bridge opens it
		Intent single = new Intent(RuntimeEnvironment.getApplication(), MOAChoosePersonActivity.class);
		// With Choose_Tag_Single set to 1, the confirm button is hidden and tapping a person
		// finishes straight away.
		single.putExtra(MOAChoosePersonActivity.Choose_Tag_Single, "1");
		open(single);
		assertEquals(View.GONE, picker.getNbBar().nbRightText.getVisibility());
		tap("政务服务中心");
		tap("信息科");
		tap("王强");
		assertTrue(picker.isFinishing());
		// The single callback gets the user with the OU of the department it was tapped in.
		assertEquals("[王强/u-wangqiang/ou-it]", results.toString());

		// forwarding a text: the choice is confirmed first
		single.putExtra(MOAChoosePersonActivity.MsgType, 0);
		single.putExtra(MOAChoosePersonActivity.Choose_Tag_Single, "会议改到三点");
		open(single);
		tap("政务服务中心");
		tap("财务科");
		tap("陈静");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发送到: 陈静", shadowOf(d).getTitle().toString());
		assertEquals("会议改到三点", shadowOf(d).getMessage().toString());
		// Here the negative button is the one that completes the choice. Idling lets its handling
		// run before the result is read.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("陈静/u-chenjing/ou-fin", results.get(1));

		// a to-do step's transactor list: only those people
		Intent filter = new Intent(RuntimeEnvironment.getApplication(), MOAChoosePersonActivity.class);
		// CheckTag becomes the tag passed to checkCallBack. The semicolon-separated names and
		// guids limit the list to those two people.
		filter.putExtra("CheckTag", "act-2");
		filter.putExtra("TransactorFilterUserNames", "李娜;刘洋");
		filter.putExtra("TransactorFilterUserGuids", "u-lina;u-liuyang");
		MOAChoosePersonActivity.checkCallBack = new MOAChoosePersonActivity.CheckCallBack() {
			@Override
			public void checkedCallBack(String tag, ArrayList<MOAUserModel> users, HashMap<String, Object> checked) {
				results.add(tag + ":" + users.get(0).UserGuid + ":" + users.size());
			}
		};
		open(filter);
		// The source bar is hidden for a filtered list, so only the named people can be chosen.
		assertEquals(View.GONE, picker.findViewById(R.id.moa_chooseperson_bar).getVisibility());
		assertEquals("[李娜, 刘洋]", rows().toString());
		tap("刘洋");
		picker.getNbBar().nbRightText.performClick();
		// The result reads tag, then first user guid, then user count.
		assertEquals("act-2:u-liuyang:1", results.get(2));
	}
}
