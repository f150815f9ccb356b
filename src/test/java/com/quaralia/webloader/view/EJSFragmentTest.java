/*
 * Robolectric tests for the web page container, which BaseWebLoader launches with a PAGE_URL
 * extra. Each test reaches the EJSFragment in frgContent and calls its WebView's clients directly,
 * as the WebView would when the page loads a link or asks for a file. The test then answers the
 * action sheet or activity result that follows, and checks the intent started, the value handed
 * back through the file callback, or the download record. DebugSwitch shadows WebView so the
 * debugging switch can be read back after a launch.
 */
package com.quaralia.webloader.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.filechoose.FileChooseActivity;
import com.quaralia.TestSupport;
import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.stubs.LocalServer;
import com.quaralia.webloader.BaseWebLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EJSFragmentTest {
	private static final String PAGE = "http://127.0.0.1:1/list.html";
	private Activity activity;
	private EJSFragment f;
	/**
	 * The last Uri[] the fragment handed to the file callback. answered tells "called with null"
	 * apart from "not called", because chosen is null in both cases.
	 */
	private Uri[] chosen;
	private boolean answered;

	@Before
	public void open() {
		activity = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class).putExtra("PAGE_URL", PAGE));
		f = (EJSFragment) activity.getFragmentManager().findFragmentById(R.id.frgContent);
		// Called once after launch and its result ignored, so the later nextStarted calls in a
		// test follow the test's own taps.
		TestSupport.nextStarted();
	}

	/** Taps the index-th entry of the action sheet on screen, as it shows them. */
	private void tapSheetItem(int index) {
		// Entries are counted in the order TestSupport.visibleTexts returns them from the newest
		// dialog's views.
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String text = TestSupport.visibleTexts(sheet).get(index);
		ArrayList<View> views = new ArrayList<View>();
		sheet.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches any view whose text contains the entry, ignoring case, so only
		// an exact match is clicked. Each match is cast to TextView.
		for (View v : views) if (text.equals(((TextView) v).getText().toString())) { v.performClick(); break; }
		// Runs the click handler and any work it posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's &lt;input type=file accept=..&gt; asks for a file. */
	private void chooseFile(final String accept) {
		// Reset so this request alone decides whether the callback was called.
		answered = false;
		shadowOf(f.wv).getWebChromeClient().onShowFileChooser(f.wv, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				answered = true;
				chosen = value;
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { accept }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void linkOffersBrowserOrDownload() {
		String file = "http://127.0.0.1:1/files/guide.pdf";
		// An ordinary page link is loaded in the WebView itself.
		shadowOf(f.wv).getWebViewClient().shouldOverrideUrlLoading(f.wv, "http://127.0.0.1:1/next.html");
		assertEquals("http://127.0.0.1:1/next.html", shadowOf(f.wv).getLastLoadedUrl());
		shadowOf(f.wv).getWebViewClient().onPageFinished(f.wv, PAGE);

		// A .pdf link opens a sheet instead of loading. Entry 0 must start ACTION_VIEW with the
		// file URL.
		shadowOf(f.wv).getWebViewClient().shouldOverrideUrlLoading(f.wv, file);
		tapSheetItem(0);
		Intent browser = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(file, browser.getDataString());

		shadowOf(f.wv).getWebViewClient().shouldOverrideUrlLoading(f.wv, file);
		// Entry 1 must create a download record for the URL. The last loaded URL staying next.html
		// shows the file link never replaced the page.
		tapSheetItem(1);
		assertNotNull(new MOADownLoadAction(activity).getDownloadModelByUrl(file));
		assertEquals("http://127.0.0.1:1/next.html", shadowOf(f.wv).getLastLoadedUrl());
	}

	@Test
	public void fileInputOffersAlbumCameraOrFile() throws Exception {
		// The non-ASCII name checks that the path comes back unchanged inside the file Uri.
		File doc = new File(activity.getCacheDir(), "申请表.doc");
		doc.createNewFile();
		chooseFile("*/*");
		tapSheetItem(2);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileChooseActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", doc.getPath()));
		assertArrayEquals(new Uri[] { Uri.fromFile(doc) }, chosen);

		chooseFile("image/*");
		Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(activity).receiveResult(album, Activity.RESULT_CANCELED, null);
		assertNull(chosen);

		chooseFile("");
		// With an empty accept type the callback waits on the sheet. Cancelling the sheet must
		// still answer, with null.
		assertFalse(answered);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(chosen);
		assertEquals(true, answered);
	}

	@Test
	public void downloadAfterLeavingAPageFinishes() {
		LocalServer server = TestSupport.startServer();
		try {
			// A second container is taken through destroy before the download starts, so the
			// download runs with no page of its own alive.
			Robolectric.buildActivity(BaseWebLoader.class, new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class)
					.putExtra("PAGE_URL", PAGE)).setup().pause().stop().destroy();
			final MOADownLoadAction action = new MOADownLoadAction(activity);
			final long id = action.downloadInBackground(server.url() + "/oa/OAWebService/ReadAttachFile_V6?AttachGuid="
					+ server.data().putFile("指南.txt", new byte[10]), "指南.txt", MOADownLoadAction.DOWNLOAD_TYPE_TODO, false);
			// Polls until the record for this id has Status 4.
			TestSupport.waitFor(() -> action.getDownloadModelById(id).Status == 4);
		} finally {
			// In finally, so the server stops even when waitFor fails.
			server.stop();
		}
	}

	/** Records what the page container asks of the WebView debugging switch. */
	@Implements(WebView.class)
	public static class DebugSwitch extends ShadowWebView {
		/**
		 * Static because the shadowed method is static. Its value outlives a test, so the test
		 * resets it first.
		 */
		static boolean on;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			on = enabled;
		}
	}

	@Test
	@Config(shadows = DebugSwitch.class)
	public void pagesOpenToDebuggerOnlyInDebuggableBuilds() {
		DebugSwitch.on = false;
		TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class).putExtra("PAGE_URL", PAGE));
		assertFalse(DebugSwitch.on);
		// The flag is set on the ApplicationInfo from the @Before activity. The second launch is
		// expected to read the changed flag and turn debugging on.
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebLoader.class).putExtra("PAGE_URL", PAGE));
		assertTrue(DebugSwitch.on);
	}
}
