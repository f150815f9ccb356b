/*
 * Takes to-do items from the list through the detail screen to the next-step screen and checks
 * what the stub server stores after each submission. send chains the screens: it clears the
 * search, waits for the item's row, taps it, launches the detail, waits for its right button,
 * presses it and picks an operation from the action sheet. The detailIntent and sendIntent fields
 * keep the intents from the latest send, so a test can later hand results back to the detail and
 * the list. submit clears earlier toasts before pressing send, so waitForToast reports the toast
 * from that press.
 */
package com.quaralia.mobileoa.actys;

import static com.quaralia.mobileoa.actys.MOANetDiskChildFilesActivityTest.sheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOATodoNextStepActivityTest {
	LocalServer server;
	MOATodoListActivity list;
	Intent detailIntent;
	MOATodoDetailActivity detail;
	Intent sendIntent;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
		list = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOATodoListActivity.class)
				.putExtra("viewtitle", "待办事宜"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the item's position in the action's handle list, or -1 if it is absent; it serves
	 * both to wait for a row and to check that an item has left.
	 */
	private int row(String guid) {
		for (int i = 0; i < list.moaTodoAction.handleList.size(); i++)
			if (list.moaTodoAction.handleList.get(i).MessageItemGuid.equals(guid)) return i;
		return -1;
	}

	/**
	 * Reads the record as the server stores it, so checks see stored fields rather than screen
	 * state.
	 */
	private JsonObject todo(String guid) {
		return server.data().find("todos", "MessageItemGuid", guid);
	}

	/** Taps the list's row of the item, 下一步 and the operation; returns the send screen (null when a dialog asks first). */
	private MOATodoNextStepActivity send(final String guid, int operation) {
		// An empty search makes sure a filter left by an earlier step cannot hide the row.
		list.search("");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(guid) >= 0;
			}
		});
		((ListView) list.findViewById(R.id.lv)).performItemClick(null, row(guid), row(guid));
		detailIntent = TestSupport.nextStarted();
		detail = TestSupport.launch(detailIntent);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The visible right button is taken as the sign that the detail has loaded its
				// operations.
				return detail.getNbBar().nbRightText.getVisibility() == View.VISIBLE;
			}
		});
		detail.getNbBar().nbRightText.performClick();
		sheetItem(operation);
		// A dialog in place of a new screen means the operation asks for a choice first; the
		// caller then drives that dialog itself, as the split test does.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog) return null;
		sendIntent = TestSupport.nextStarted();
		return TestSupport.launch(sendIntent);
	}

	private void submit(MOATodoNextStepActivity s) {
		ShadowToast.reset();
		s.getNbBar().nbRightText.performClick();
	}

	@Test
	public void sendOnWithChosenPersonOpinionSmsAndUrgency() {
		// The added item's guid is generated, so it is read back from the returned record.
		final String guid = Data.s(server.data().addTodo("proc-sp", "陈静请假申请（病假2天）", "u-zhangwei", "u-chenjing"), "MessageItemGuid");
		MOATodoNextStepActivity s = send(guid, 0);
		assertEquals("申请", s.tvCurrentStepName.getText().toString());
		assertEquals("提交", s.tvCurrentOperationName.getText().toString());
		MOATodoNextStepActivity.ChoosePersonViewHolder row = s.choosePersonLst.get(0);
		assertEquals("审批", row.tvActivityName.getText().toString());
		// The step starts with one chosen person.
		assertEquals("1", row.tvChoosedPerson.getText().toString());

		// the person picker shows the step's allowed people; liuyang instead of zhangwei
		row.ibadduser.performClick();
		Intent pick = TestSupport.nextStarted();
		// CheckTag carries the approval step's activity guid to the picker.
		assertEquals("act-sp-sp", pick.getStringExtra("CheckTag"));
		MOAChoosePersonActivity picker = TestSupport.launch(pick);
		ListView users = (ListView) picker.findViewById(R.id.moa_chooseperson_listview);
		// Tapping row 0 and then row 1 still leaves one chosen person, as the unchanged count
		// shows, and the stored results further down show the item going to the second user.
		users.performItemClick(null, 0, 0);
		users.performItemClick(null, 1, 1);
		picker.getNbBar().nbRightText.performClick();
		assertEquals("1", row.tvChoosedPerson.getText().toString());

		// an opinion of one's own, SMS on, urgent
		s.btnPersonOpinion.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertEquals("同意，请抓紧落实", s.etOpinion.getText().toString());
		s.togSendMessage.performClick();
		s.linImportDegree.performClick();
		// Sheet index 2 sets the highest urgency, which is stored below as SendSms_JJCD "3", one
		// more than the index.
		sheetItem(2);
		assertEquals("紧急", s.tvImportDegree.getText().toString());

		submit(s);
		// The server marks the item done asynchronously, so the status is polled.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "done".equals(Data.s(todo(guid), "Status"));
			}
		});
		assertEquals("处理完成!", TestSupport.waitForToast());
		JsonObject t = todo(guid);
		assertEquals("同意，请抓紧落实", Data.s(t, "Opinion"));
		assertEquals("1", Data.s(t, "SendSms"));
		assertEquals("3", Data.s(t, "SendSms_JJCD"));
		// Exactly one new waiting item exists for the chosen user, and it sits at the approval
		// step.
		List<JsonObject> sent = server.data().todos("u-liuyang", "wait");
		assertEquals(1, sent.size());
		assertEquals("act-sp-sp", Data.s(sent.get(0), "ActivityGuid"));
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// the detail and the list close and reload: the item has left the to-do list
		shadowOf(detail).receiveResult(sendIntent, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, null);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A count of 4 means the list is back to the seeded items once the added item has
				// gone.
				return row(guid) < 0 && list.handleAdapter.getCount() == 4;
			}
		});
	}

	@Test
	public void sendRefusals() {
		// no opinion where one is required: 提交 of a new 申请 has no default opinion
		String leave = Data.s(server.data().addTodo("proc-sp", "陈静请假申请（病假2天）", "u-zhangwei", "u-chenjing"), "MessageItemGuid");
		// The opinion check refuses the send before anything is stored.
		submit(send(leave, 0));
		assertEquals("请填写意见", TestSupport.waitForToast());

		// no people where they are required: 批示 sent to 阅办, which has nobody by default
		MOATodoNextStepActivity s = send("mi-2", 0);
		s.linCurrentTarget.performClick();
		// Sheet index 1 switches the target to the step that has no people by default.
		sheetItem(1);
		assertEquals("阅办", s.tvCurrentTargetName.getText().toString());
		submit(s);
		assertEquals("请选择处理人!", TestSupport.waitForToast());
		// The loading view is gone, so the refused send left no progress showing.
		assertEquals(View.GONE, s.findViewById(R.id.frm_loading).getVisibility());

		// 送阅 without readers: the app sends it, the server refuses
		submit(send("mi-1", 1));
		assertEquals("请选择阅读人员", TestSupport.waitForToast());
		// None of the three refused sends changed a stored status.
		for (String g : new String[] { leave, "mi-2", "mi-1" }) assertEquals("wait", Data.s(todo(g), "Status"));
	}

	@Test
	public void splitTwentyAsksForTheBranchesFirst() {
		// Moving the new item to act-fw-hg puts it at the step whose next operation splits into
		// branches.
		JsonObject t = server.data().addTodo("proc-fw", "关于调整作息时间的通知", "u-zhangwei", "u-lina");
		t.addProperty("ActivityGuid", "act-fw-hg");
		final String guid = Data.s(t, "MessageItemGuid");
		// send returns null because the branch dialog appears instead of the send screen.
		assertNull(send(guid, 0));
		AlertDialog branches = (AlertDialog) ShadowDialog.getLatestDialog();
		// laid out as shown: both branches checked
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, branches.getListView().getCheckedItemCount());
		// Tapping row 1 unchecks that branch, so choosetargetguids lists a single guid followed by
		// a semicolon.
		branches.getListView().performItemClick(null, 1, 1);
		branches.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		sendIntent = TestSupport.nextStarted();
		assertEquals("act-fw-qf;", sendIntent.getStringExtra("choosetargetguids"));
		MOATodoNextStepActivity s = TestSupport.launch(sendIntent);
		assertEquals(1, s.choosePersonLst.size());
		assertEquals("签发", s.choosePersonLst.get(0).tvActivityName.getText().toString());
		submit(s);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "done".equals(Data.s(todo(guid), "Status"));
			}
		});
		List<JsonObject> mine = server.data().where("todos", "PVIGuid", Data.s(t, "PVIGuid"));
		assertEquals(2, mine.size());
		assertEquals("act-fw-qf", Data.s(mine.get(1), "ActivityGuid"));
		assertEquals("u-zhangwei", Data.s(mine.get(1), "ToUserGuid"));
	}

	@Test
	public void endingOperationWithoutPageSubmitsAtOnce() {
		// 办结 (Is_ShowOperationPage "20") needs no page: the flow ends as the screen opens
		MOATodoNextStepActivity s = send("mi-1", 2);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "done".equals(Data.s(todo("mi-1"), "Status"));
			}
		});
		assertEquals("处理完成!", TestSupport.waitForToast());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The process instance record is also marked done, which shows that the whole flow ended.
		assertEquals("done", Data.s(server.data().find("pvis", "PVIGuid", "pvi-1"), "Status"));
	}
}
