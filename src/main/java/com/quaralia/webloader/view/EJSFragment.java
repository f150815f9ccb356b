/*
 * Hosts a web page in a fragment and connects it to native features: a prompt-based JS bridge,
 * file and photo pickers, QR scanning, downloads, pull-to-refresh and the navigation bar.
 * onActivityCreated builds the views and WebView clients, then configures the bar from a
 * WebLoaderModel and loads the page. Native results go back to the page through Callback objects
 * stored by name in a shared map. The page registers these callbacks, and activity results, resume
 * events and refresh gestures look them up. File-chooser requests keep the WebView's pending
 * ValueCallback until a picker result or a cancelled menu answers it once. The same option menu is
 * reused for chooser sources and for link handling, with whichTag telling onItemClick which mode
 * applies.
 */
package com.quaralia.webloader.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.io.Service;
import com.quaralia.frame.core.res.ResManager;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.utils.PhotoSelector;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.webloader.action.EJSobj;
import com.quaralia.webloader.jsbridge.BridgeImpl;
import com.quaralia.webloader.jsbridge.Callback;
import com.quaralia.webloader.jsbridge.JSBridge;
import com.quaralia.webloader.model.WebLoaderModel;
import com.filechoose.FileChooseActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the search bar, action-sheet and segment-control listeners, so page JS is notified of
 * searches, segment changes and menu choices.
 */
public class EJSFragment extends MOABaseFragment implements FrmSearchBar.SearchActionListener, ActionSheet.MenuItemClickListener, SegActionCallBack {
	@InjectView(R.id.wv)
	public EJSWebView wv;

	/**
	 * Read without a null check in initData and in the WebView client, so it must be assigned
	 * before onActivityCreated runs.
	 */
	public WebLoaderModel model;

	/**
	 * 是否下拉刷新
	 */
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	private FrmSearchBar searchBar;

	/**
	 * Event codes passed as the first argument of JSBridge.getJSONObject, so the page can tell a
	 * resume (3), a swipe refresh (2) and an activity or selection result (4) apart.
	 */
	private static final int ResumeOnRefresh_CODE = 3;
	public static final int ActivityResult_CODE = 4;
	private boolean isResumeRefreshPage = false;
	/**
	 * Request code whose results go to the openLocal or openPage callback. The page can change it
	 * through setIntentRequestCode.
	 */
	private int intentRequestCode = 4112;

	private static final int SwipeOnRefresh_CODE = 2;
	/**
	 * Page callbacks keyed by bridge name, such as openScan, openLocal, openPage, selectPics,
	 * setResumeCallback and setSwipeRefreshEnable. A new registration under the same name replaces
	 * the old one.
	 */
	private HashMap<String, Callback> callbacks = new HashMap<String, Callback>();

	private static final int CAMERA_REQUEST_CODE = 4097;
	private static final int IMAGE_REQUEST_CODE = 4098;
	private static final int FILE_REQUEST_CODE = 4099;
	private PhotoSelector photoSelector;

	/**
	 * Labels shown by showSelect. onItemClick reads them back by the clicked position, so both
	 * must see the same array.
	 */
	private String[] items;
	/**
	 * 0 means the menu picks a file-chooser source. 1 means it decides how an http link is opened.
	 */
	private int whichTag;
	private MOADownLoadAction downLoadAction;
	private FrmDownLoadListener downLoadListener;
	private String downloadUrl;
	/**
	 * Pending chooser answer from onShowFileChooser. The untyped field below holds the one from
	 * the older openFileChooser overloads.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	private ValueCallback filePathCallback;

	/**
	 * False until the first page finishes loading. It controls whether progress is hidden on
	 * finish and whether http links are intercepted.
	 */
	private boolean isLoadFinish = false;

	/**
	 * 当前页面的地址，JS接口对象据此判断是否本应用的页面
	 */
	public volatile String currentUrl;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		// initView must run first: initData uses the search bar and the WebView settings that
		// initView creates.
		initView();
		initData();
	}

	private void initView() {
		// The layout is set first because the search bar reads the root view and the swipe layout
		// is used on the next lines.
		this.setLayout(R.layout.activity_base_web_loader);
		searchBar = new FrmSearchBar(getRootView(), this);
		this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				searchBar.clearKeyWord();

				// The refresh is only reported to the page if it registered through
				// setSwipeRefreshEnable. The page ends the spinner with stopSwipeRefresh.
				Callback callback = callbacks.get("setSwipeRefreshEnable");
				if (callback != null) {
					callback.apply(JSBridge.getJSONObject(SwipeOnRefresh_CODE, "", null));
				}
			}
		});
		// Pull-to-refresh starts disabled and without a callback until the page enables it.
		setSwipeRefreshEnable(false, null, "setSwipeRefreshEnable");

		setUpWebViewDefaults();
		photoSelector = new PhotoSelector();
		downLoadAction = new MOADownLoadAction(getActivity());
		// The download manager holds a single listener. The reference is kept so onDestroyView can
		// detach it only while it is still this one.
		FrmDownLoadManager.getInstance(getActivity()).setDownLoadListener(downLoadListener = new FrmDownLoadListener() {

			@Override
			public void onStart(long downloadId, int fileSize) {
				// Download events are moved onto the UI thread before touching the loading dialog.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading();
					}
				});
			}

			@Override
			public void onPercent(final long downloadId, int downloadSize, int fileSize) {

			}

			@Override
			public void onFinish(final long downloadId, final String path) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						File f = new File(path);
						if (f.exists()) {
							// Opens the downloaded file only when the reported path exists.
							// Otherwise a toast says the file does not exist.
							IOHelp.openFile(EJSFragment.this.getActivity(), f);
						} else {
							EpointToast.showShort(EJSFragment.this.getActivity(), "文件不存在");
						}
					}
				});
			}

			@Override
			public void onPause(long downloadId) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
			}

			@Override
			public void onError(long downloadId, String errorMsg) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
			}

		});
	}

	/* 
	 * 初始化配置
	 */
	private void initData() {
		//注册Android对象
		wv.addJavascriptInterface(new EJSobj(this, wv), "android");
		//注册默认的obj
		JSBridge.register("epoint_bridge", BridgeImpl.class);
		//注册自定义的obj，如果有的话
		if (!TextUtils.isEmpty(model.customAPIPath)) {
			try {
				// A failed class lookup is only printed, so the page still loads with the default
				// bridge alone.
				JSBridge.register("custom_epoint_bridge", Class.forName(model.customAPIPath));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		//显示标题栏
		if (!model.showNavigation) {
			getNbBar().hide();
		}
		//添加多个segment
		if (!TextUtils.isEmpty(model.pageTitle)) {
			// A comma-separated title becomes a segment control, one tab per part, and taps go to
			// segAction. For example "A,B" gives two tabs with indexes 0 and 1.
			if (model.pageTitle.contains(",")) {
				getNbBar().addNBCustomView(new ActionBarSeg(getActivity(), this, model.pageTitle.split(","),
						R.drawable.frm_nav_tab_bg, 0).create());
			} else {
				getNbBar().setNBTitle(model.pageTitle);
			}
		}
		//显示返回按钮
		if (!model.showBackButton) {
			getNbBar().nbBack.setVisibility(View.GONE);
		}
		//显示右侧文字
		if (!TextUtils.isEmpty(model.nbRightText)) {
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
			getNbBar().nbRightText.setText(model.nbRightText);
		}
		//显示右侧图片
		if (!TextUtils.isEmpty(model.nbRightImage)) {
			getNbBar().nbRight.setVisibility(View.VISIBLE);
			getNbBar().nbRight.setImageResource(ResManager.getDrawableInt(model.nbRightImage));
		}
		//显示搜索框
		if (!model.showSearchBar) {
			searchBar.hideSearch();
		}
		//网络状态检查
		if (!Service.checkNet(getContext())) {
			this.showNetStatus();
		} else {
			currentUrl = model.pageUrl;
			wv.loadUrl(model.pageUrl);
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebViewDefaults() {
		WebSettings settings = this.wv.getSettings();
		String ua = settings.getUserAgentString();
		// Appends a marker and the app version name to the default user agent, so pages can
		// recognize this container.
		settings.setUserAgentString((ua + " EpointEJS/" + PhoneUtil.getVersionName(getContext())));

		// Enable Javascript
		settings.setJavaScriptEnabled(true);

		// Use WideViewport and Zoom out if there is no viewport defined
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// Enable pinch to zoom without the zoom buttons
		settings.setBuiltInZoomControls(true);

		// 设置系统不适用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 支持DOM Storage
		settings.setDomStorageEnabled(true);

		// 设置Application缓存目录
		String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);

		// Allow file access and enable AppCache
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}

		// Remote WebView debugging is switched on only for debuggable builds on KitKat or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isLoadFinish && url.startsWith("http://")) {
					downloadUrl = url;
					whichTag = 1;
					items = new String[] { "外部浏览器打开", "本地下载" };
					showSelect();
				} else {
					view.loadUrl(url);
				}
				// Always reports the URL as handled, because loading is done explicitly by
				// view.loadUrl or by the menu choice.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// On the first finish, the progress indicator is hidden only if the model asks for
				// it, so the page can hide it itself. Later finishes always hide it.
				if (isLoadFinish) {
					hideProgress();
				} else if (model.autoHideLoading) {
					hideProgress();
				}
				isLoadFinish = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Kept current on every navigation, because the JS interface object decides by
				// this URL whether the page belongs to the app.
				currentUrl = url;
				// Skipped during pull-to-refresh, since the swipe spinner already shows activity.
				if (model.showLoadProgress && !swipeRefreshLayout.isRefreshing()) {
					showProgress();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				hideProgress();
			}

		});

		wv.setWebChromeClient(new WebChromeClient() {

			// Older WebView chooser entry points store an untyped callback, which later receives a
			// single Uri instead of an array.
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				filePathCallback = uploadMsg;
				dealOpenFileChooser(acceptType);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				filePathCallback = uploadMsg;
				dealOpenFileChooser(acceptType);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				mFilePathCallback = filePathCallback;
				// Starts empty so that, below Lollipop or with no accept types, the chooser falls
				// back to the camera-and-album choice.
				String[] acceptTypes = new String[0];
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					acceptTypes = fileChooserParams.getAcceptTypes();
				}
				dealOpenFileChooser(acceptTypes.length > 0 ? acceptTypes[0] : "");
				return true;
			}

			/**
			 * js交互
			 */
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					JsPromptResult result) {
				//只有本应用的页面可以调用原生方法
				if (!JSBridge.isAppPage(url)) {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
				// Pages from the app get the string returned by JSBridge.callJava as the prompt's
				// result. Other pages get the default prompt handling.
				result.confirm(JSBridge.callJava(EJSFragment.this, view, message));
				return true;
			}

		});

	}

	/**
	 * 页面resume的时候是否刷新页面，默认不刷新
	 * @param isResumeRefreshPage
	 */
	public void setIsResumeRefreshPage(boolean isResumeRefreshPage) {
		this.isResumeRefreshPage = isResumeRefreshPage;
	}

	/**
	 * 是否允许下拉刷新
	 * @param isEnable
	 */
	public void setSwipeRefreshEnable(boolean isEnable, Callback callback, String callbackName) {
		// Disabling also drops the stored callback, so an old page handler is no longer called on
		// refresh.
		this.swipeRefreshLayout.setEnabled(isEnable);
		if (isEnable) {
			setEjsCallback(callback, callbackName);
		} else {
			callbacks.remove(callbackName);
		}
	}

	/**
	 * 获取搜索框
	 * @return
	 */
	public FrmSearchBar getSearchBar() {
		return searchBar;
	}

	/**
	 * 设置resquest_code
	 */
	public void setIntentRequestCode(int requestCode, Callback callback, String callbackName) {
		intentRequestCode = requestCode;
		setEjsCallback(callback, callbackName);
	}

	/**
	 * 设置EJSFragment的回调事件
	 * @param callback
	 */
	public void setEjsCallback(Callback callback, String callbackName) {
		callbacks.put(callbackName, callback);
	}

	/**
	 * 下拉刷新结束方法
	 */
	public void stopSwipeRefresh() {
		// Ends the spinner that onRefresh started. The page calls this when its refresh work is
		// done.
		this.swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onNBBack() {
		this.getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//扫描二维码
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			Callback callback = callbacks.get("openScan");
			if (callback != null) {
				if (resultCode == Activity.RESULT_OK) {
					try {
						// Only successful scans are parsed. Anything else reports a cancelled scan
						// to the page.
						IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
								resultCode, data);
						String ewmString = result.getContents();
						JSONObject object = new JSONObject();
						object.put("content", ewmString);
						callback.apply(JSBridge.getJSONObject(ActivityResult_CODE, "", object));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					callback.apply(JSBridge.getFailJSONObject("取消扫描"));
				}
			}

			//拍照
		} else if (requestCode == CAMERA_REQUEST_CODE) {// 相机
			if (resultCode == Activity.RESULT_OK) {
				// Every chooser branch ends in filePathCallback, including with null on failure,
				// so the pending WebView callback is always released.
				String filePath = photoSelector.handleCamera();
				filePathCallback(file2Uri(filePath));
			} else {
				filePathCallback(null);
			}

			//选择照片
		} else if (requestCode == IMAGE_REQUEST_CODE) {// 选图片
			if (resultCode == Activity.RESULT_OK) {
				String filePath = photoSelector.handlePick(getActivity(), data);
				filePathCallback(file2Uri(filePath));
			} else {
				filePathCallback(null);
			}

			//选择文件
		} else if (requestCode == FILE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = data.getStringExtra("path");
				filePathCallback(file2Uri(filePath));
			} else {
				filePathCallback(null);
			}

			//自定义的请求码
		} else if (requestCode == intentRequestCode) {
			//这里是获取本页面的callback,是一对一关系
			Callback callback = callbacks.get("openLocal");
			// A callback registered as openLocal takes priority over openPage when both exist.
			if (callback == null) {
				//这里是获取二次打开页面的callback，是一对多关系
				callback = callbacks.get("openPage");
			}
			if (callback != null) {
				try {
					// A null Intent, for example a plain back press, sends an empty resultData
					// along with the result code.
					String resultData = data == null ? "" : data.getStringExtra("resultData");
					JSONObject object = new JSONObject();
					object.put("resultCode", resultCode);
					object.put("resultData", resultData);
					callback.apply(JSBridge.getJSONObject(ActivityResult_CODE, "", object));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void dealOpenFileChooser(String acceptType) {
		whichTag = 0;
		if (TextUtils.isEmpty(acceptType)) {
			acceptType = "image_camera";
		} else if ("*/*".equals(acceptType)) {
			acceptType = "image_camera_file";
		} else {
			acceptType = acceptType.split("/")[0];
		}
		items = acceptType.replace("image", "相册").replace("camera", "拍照").replace("file", "文件").split("_");
		// A single label that matches no known source is still shown in a one-item menu.
		if (items.length == 1) {
			if ("拍照".equals(items[0])) {
				photoSelector.requestSysCamera(this, CAMERA_REQUEST_CODE);
			} else if ("相册".equals(items[0])) {
				photoSelector.requestPhotoPick(this, IMAGE_REQUEST_CODE);
			} else if ("文件".equals(items[0])) {
				FileChooseActivity.goFileChooseActivity(this, FILE_REQUEST_CODE,
						ThemeConfig.getCurrentSelectedTheme().topbarImage,
						ThemeConfig.getCurrentSelectedTheme().topbarFilterColor);
			} else {
				showSelect();
			}
		} else {
			showSelect();
		}
	}

	private void showSelect() {
		// Falls back to camera and album when no labels were prepared.
		if (items == null || TextUtils.isEmpty(items[0])) {
			items = new String[] { "拍照", "相册" };
		}
		final ActionSheet menuView = new ActionSheet(EJSFragment.this.getActivity());
		menuView.setCancelButtonTitle("取消");
		menuView.addItems(items);
		menuView.setItemClickListener(EJSFragment.this);
		menuView.setCancelableOnTouchMenuOutside(true);
		// A cancelled menu answers the pending chooser with null, so the WebView is not left
		// waiting.
		menuView.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (menuView.getIsCancel()) {
					filePathCallback(null);
				}
			}
		});
		menuView.showMenu();
	}

	/**
	 * Answers whichever chooser callback is pending and clears it, so each request gets exactly
	 * one reply. The legacy callback receives only the first Uri.
	 */
	private void filePathCallback(Uri[] results) {

		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		}

		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(results == null ? null : results[0]);
			filePathCallback = null;
		}
	}

	/**
	 * Returns null for an empty path or a missing file, which the chooser treats as no selection.
	 * A missing file also shows a toast.
	 */
	private Uri[] file2Uri(String filePath) {
		Uri[] uri = null;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				uri = new Uri[] { Uri.fromFile(file) };
			} else {
				EpointToast.showShort(this.getActivity(), "您选择的文件不存在");
			}
		}

		return uri;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When resume refresh is on, a registered resume callback lets the page refresh itself.
		// Otherwise the page reloads with isLoadFinish reset, so the first-load progress rule
		// applies again.
		if (isResumeRefreshPage) {
			Callback callback = callbacks.get("setResumeCallback");
			if (callback != null) {
				callback.apply(JSBridge.getJSONObject(ResumeOnRefresh_CODE, "", null));
			} else {
				isLoadFinish = false;
				wv.reload();
			}
		} else {
			Callback callback = callbacks.get("selectPics");
			if (callback != null) {
				try {
					JSONArray jsonArray = new JSONArray();
					// Sends the image paths currently held in the shared selection list as a path
					// array.
					for (ImageItem item : SelectPhotosAction.tempSelectBitmap) {
						jsonArray.put(item.imagePath);
					}
					JSONObject object = new JSONObject();
					object.putOpt("path", jsonArray);
					callback.apply(JSBridge.getJSONObject(ActivityResult_CODE, "", object));
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The callback is removed even if building the JSON fails, so the selection is
					// delivered at most once.
					callbacks.remove("selectPics");
				}
			}
		}

	}

	/*
	 * @see com.quaralia.custom.ActionSheet.MenuItemClickListener#onItemClick(int)
	 */
	@Override
	public void onItemClick(int itemPosition) {
		if (items != null) {
			// Uses the mode set by whoever last opened the menu: dealOpenFileChooser sets 0 and
			// the link interception sets 1.
			switch (whichTag) {
			case 0:
				String actionStr = items[itemPosition];
				if ("相册".equals(actionStr)) {
					photoSelector.requestPhotoPick(EJSFragment.this, IMAGE_REQUEST_CODE);
				} else if ("拍照".equals(actionStr)) {
					photoSelector.requestSysCamera(EJSFragment.this, CAMERA_REQUEST_CODE);
				} else if ("文件".equals(actionStr)) {
					FileChooseActivity.goFileChooseActivity(this, FILE_REQUEST_CODE,
							ThemeConfig.getCurrentSelectedTheme().topbarImage,
							ThemeConfig.getCurrentSelectedTheme().topbarFilterColor);
				}
				break;
			case 1:
				// In link mode, position 0 opens downloadUrl in an external app through
				// ACTION_VIEW, and position 1 starts a background download that reports through
				// the listener set in initView.
				if (itemPosition == 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(downloadUrl));
					getActivity().startActivity(intent);
				} else if (itemPosition == 1) {
					downLoadAction.downloadInBackground(downloadUrl, "", "", true);
				}
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SelectPhotosAction.clearCach();
		// Callbacks are cleared and the view is dropped, so later results and resumes find no page
		// handlers.
		callbacks.clear();
		wv = null;
		//释放下载回调，除非已换成别的页面的
		FrmDownLoadManager manager = FrmDownLoadManager.getInstance(getActivity());
		// Another page may have installed its own listener on the shared manager since, and that
		// one is left in place.
		if (manager.getDownLoadListener() == downLoadListener) {
			manager.setDownLoadListener(null);
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Calls a global JS function that the page is expected to define for right-button taps.
		wv.loadUrl("javascript:onClickNBRightEJS()");
	}

	@Override
	public void search(String keyWord) {
		// quote the keyword as a JS string literal so it cannot break out of the call
		wv.loadUrl("javascript:onSearchEJS(" + JSONObject.quote(keyWord) + ")");
	}

	@Override
	public void segAction(int selectIndex) {
		// The selected segment index reaches the page JS as a quoted string, for example '1' for
		// the second tab.
		wv.loadUrl("javascript:onChangeSegEJS('" + selectIndex + "')");
	}
}
