/*
 * Shows the flow steps from the static MOATodoAction.Detail_flowinfoList as an HTML timeline in a
 * WebView. onCreate configures the WebView, then setStepView formats one list item per step into
 * htmlpage, and only after that loads htmlpage. If the loading step ran before setStepView, the
 * page would still contain the raw %s slot. If the step list is null, the template is loaded
 * unformatted.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;

public class MOATodoStepActivity extends MOABaseActivity {
	MOATodoAction moaTodoAction;
	@InjectView(R.id.webStep)
	WebView webStep;
	int StepSize;
	/**
	 * A template with one %s slot for the list items; setStepView overwrites this field with the
	 * formatted page.
	 */
	String htmlpage = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">" + "    <head>" + "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" + "        <title>时间轴 </title>" + "        <script src=\"file:///android_asset/js/modernizr.custom.js\"></script>" + "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/default.css\" />" + "        <!--必要样式-->" + "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/component.css\" />" + "    </head>" + "    <body>" + "        <div class=\"container\">" + "             <div class=\"main\">" + "                 <ul id=\"ul\" class=\"cbp_tmtimeline\"> %s                </ul>" + "             </div>" + "         </div>" + "     </body> </html>";
	/**
	 * Its five slots are filled in order with the datetime attribute, the date, the time, the
	 * opinion as the heading, and name[activity] as the paragraph.
	 */
	String StepItem = "<li style=\"margin-bottom:5em;\"><time class=\"cbp_tmtime\" datetime=\"%s\"><span>%s</span><span>%s</span></time><div class=\"cbp_tmicon cbp_tmicon-screen\"></div><div class=\"cbp_tmlabel\"><h2>%s</h2><p style=\"font-size: 2.5em;margin-bottom: -0.2em;margin-top: -0.8em;\">%s</p></div></li>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moaTodoAction = new MOATodoAction(this);
		setLayout(R.layout.moa_todo_step);
		getNbBar().setNBTitle("步骤");
		setWebView();
		setStepView();
		webStep.loadDataWithBaseURL(null, htmlpage, "text/html", "utf-8", null);
	}

	public void setStepView() {
		if (MOATodoAction.Detail_flowinfoList != null) {
			String stephtml = "";
			// Walks the list from its end, so the last entry is shown first.
			for (int i = MOATodoAction.Detail_flowinfoList.size() - 1; i >= 0; i--) {
				MOAFlowInfoModel mfl = MOATodoAction.Detail_flowinfoList.get(i);
				String timeStr = mfl.HandleDateTime == null ? null : TextUtils.htmlEncode(mfl.HandleDateTime);
				String date = TextUtils.isEmpty(mfl.HandleDateTime) ? "" : DateUtil.getDateStr(mfl.HandleDateTime);
				// Only the part before the first space is kept; for example, "A B" becomes "A",
				// and an empty HandleDateTime gives "".
				date = TextUtils.htmlEncode(date.split(" ")[0]);
				String timeOnly = TextUtils.isEmpty(mfl.HandleDateTime) ? "" : DateUtil.getTimeByDateTimeStr(mfl.HandleDateTime);
				// Null values stay null here, and String.format prints them as "null".
				timeOnly = timeOnly == null ? null : TextUtils.htmlEncode(timeOnly);
				// user-supplied text is escaped before being placed into the page
				String content = mfl.Opinion == null ? null : TextUtils.htmlEncode(mfl.Opinion);
				// A null user or activity name is concatenated as the text "null" before escaping.
				String sendName = TextUtils.htmlEncode(mfl.HandleUserName + "[" + mfl.ActivityName + "]");
				stephtml += String.format(StepItem, timeStr, date, timeOnly, content, sendName);
			}
			htmlpage = String.format(htmlpage, stephtml);
			// Runs over the whole page after formatting, so line breaks in opinions render as HTML
			// breaks.
			htmlpage = htmlpage.replace("\n", "<br>");
		}
	}

	public void setWebView() {
		WebSettings webset = webStep.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Low, medium and high densities each get their own default zoom; other densities keep the
		// WebView default.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			webset.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webset.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			webset.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		webset.setJavaScriptEnabled(true);
		webset.setDisplayZoomControls(false);
		webset.setUseWideViewPort(true);
		webset.setLoadWithOverviewMode(true);
		webStep.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links load in this same WebView, and returning true stops them from
				// being handed to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}
}
