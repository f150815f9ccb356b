/*
 * Checks two MOATodoAction calls with an OA user logged in against a local stub server.
 * startProcess sends a process guid and hands the parsed reply to a refresh handler; the test
 * waits for it, finds the created to-do in the stub data by its guid and reloads the to-do list.
 * getStepValue turns one flow step into a script call, and the test parses that call's arguments
 * as JSON to read them back.
 */
package com.quaralia.mobileoa.action;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.quaralia.TestSupport;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.actys.MOATodoListActivity;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;
import com.quaralia.stubs.Data;
import com.quaralia.stubs.LocalServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MOATodoActionTest {
	LocalServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.loginOA("zhangwei", "111111");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startProcessGivesTheUserItsFirstTodo() {
		final MOATodoListActivity list = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOATodoListActivity.class)
				.putExtra("viewtitle", "待办事宜"));
		// One-slot array so the anonymous handler can store the reply for the test thread to poll.
		final JsonObject[] reply = new JsonObject[1];
		new MOATodoAction(list).startProcess("proc-sp", new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object obj) {
				reply[0] = (JsonObject) obj;
			}
		});
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		// Code "1" in BusinessInfo is the answer the test expects; UserArea carries the guid of
		// the new to-do.
		assertEquals("1", reply[0].getAsJsonObject("BusinessInfo").get("Code").getAsString());
		String guid = reply[0].getAsJsonObject("UserArea").get("MessageItemGuid").getAsString();
		JsonObject todo = server.data().find("todos", "MessageItemGuid", guid);
		assertEquals("u-zhangwei", Data.s(todo, "ToUserGuid"));
		assertEquals("act-sp-sq", Data.s(todo, "ActivityGuid"));
		assertEquals("wait", Data.s(todo, "Status"));

		// and it is on the user's to-do list, with his four others
		list.search("");
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.handleAdapter.getCount() == 5;
			}
		});
	}

	@Test
	public void stepScriptCarriesTheOpinionAsWritten() throws Exception {
		MOAFlowInfoModel step = new MOAFlowInfoModel();
		step.HandleDateTime = "2024-05-06 09:30:00";
		// The opinion holds an apostrophe and double quotes, so any escaping error in the
		// generated script breaks the JSON parse or changes the value.
		step.Opinion = "It's fine, see \"plan\"";
		step.HandleUserName = "王强";
		step.ActivityName = "科长审核";
		MOATodoListActivity list = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MOATodoListActivity.class)
				.putExtra("viewtitle", "已办事宜"));
		String script = new MOATodoAction(list).getStepValue(step);
		// The text between the first '(' and the last ')' is the argument list; wrapped in
		// brackets it parses as a JSON array, with the opinion at index 3 and the handler followed
		// by the step name in brackets at index 4.
		JSONArray args = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
		assertEquals(step.Opinion, args.getString(3));
		assertEquals("王强[科长审核]", args.getString(4));
	}
}
