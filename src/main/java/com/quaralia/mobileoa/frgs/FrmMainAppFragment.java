/*
 * Shows a grid of app entries taken from MOAMainPageAction's config list and starts a
 * MOALoadAppConfigTask with id 1; refresh reloads the grid when that task reports true. Tapping an
 * entry opens an in-app screen by class name for types "1" and "2", or an installed external app
 * for type "3", and otherwise offers to download it. onResume rebuilds the navigation bar around
 * the user photo, reloads the list when the fragment is re-entered, and asks a new
 * MOANotificationAction for user info. refresh also handles the user-info and alert-count task
 * ids. The right nav button toggles a popup, built on first use, for writing mail or adding a
 * schedule.
 */
package com.quaralia.mobileoa.frgs;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.DialogUtil;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOAMainPageAction;
import com.quaralia.mobileoa.action.MOANotificationAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.adapter.MOAIconAdapter;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.task.MOALoadAppConfigTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonObject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

public class FrmMainAppFragment extends MOABaseFragment implements BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {

	private MOAIconAdapter adapter;
	private GridView gv;
	/**
	 * Stays false until the first onResume ends, so true means the fragment has been shown before.
	 */
	private boolean firstEnter;
	private ImageLoader imageLoader;
	/**
	 * Replaced on every onResume, and refresh writes results into whichever instance is current.
	 */
	private MOANotificationAction notificationAction;
	/**
	 * Built on the first onNBRight call and reused after that.
	 */
	private EpointGridPopView popupWindow;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// The adapter starts with the list as it is now, and refresh swaps in the new list once
		// task 1 finishes.
		adapter = new MOAIconAdapter(MOAMainPageAction.getMainPageAppConfigList(), getContext());
		setLayout(R.layout.frm_mainlayout);
		loadAppConfig();
		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
	}

	public void loadAppConfig() {
		// Id 1 is the id refresh checks before reading obj as a Boolean.
		MOALoadAppConfigTask task = new MOALoadAppConfigTask(1, this);
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Any exception from JSON parsing, class lookup or launching is caught at the end and
			// only printed, so a bad entry does nothing on screen.
			final MOAAppConfigModel m = adapter.list.get(position);
			if (m.type.equals("1") || m.type.equals("2")) {
				if (m.className.trim().length() != 0) {
					Intent i = new Intent();
					if (!TextUtils.isEmpty(m.params)) {
						// params must be a JSON object, and each value is passed as its toString
						// form, so a number 5 arrives as the string "5".
						JSONObject jsonObj = new JSONObject(m.params);
						Iterator<String> it = jsonObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String value = jsonObj.get(key).toString();
							// Only pages opened through BaseWebLoader get the user identity
							// appended to PAGE_URL, encoded, after "?" or after "&" when the URL
							// already has a query string.
							if (BaseWebLoader.class.getName().equals(m.className.trim())&&key.equals("PAGE_URL")) {
								value += (value.contains("?") ? "&" : "?") + "UserGuid=" + Uri.encode(MOABaseInfo.getUserGuid());
								value += "&UserName=" + Uri.encode(MOABaseInfo.getUserDisplayName());
								value += "&LoginID=" + Uri.encode(MOABaseInfo.getUserLoginId());
							}
							// 直接原样传递参数
							i.putExtra(key, value);
						}
					}
					Class<?> cls = Class.forName(m.className);
					i.setClass(getActivity(), cls);
					// Set after the params loop, so it overrides any "viewtitle" key that params
					// supplies.
					i.putExtra("viewtitle", m.moduleName);
					getActivity().startActivity(i);
				}
			} else if (m.type.equals("3")) {
				if (PhoneUtil.ExistAppInSystem(getActivity(), m.packageName)) {
					// Type 3 targets another app through an explicit package and class, and
					// NEW_TASK starts it in its own task.
					ComponentName component = new ComponentName(m.packageName, m.className);
					Intent i = new Intent();
					i.setComponent(component);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(i);
				} else {
					// appUrl holds a file name, used both in the prompt and as the last part of
					// the download URL and the save path.
					final String appName = m.appUrl;
					DialogUtil.showDialog(getActivity(), "下载应用", "是否下载" + appName + "?", true,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									// The config URL becomes the download URL by replacing
									// "androidphone.xml" with "app/" plus the name, so
									// "…/androidphone.xml" and "x.apk" give "…/app/x.apk".
									String appUrl = MOABaseInfo.getAppConfigUrl().replace("androidphone.xml",
											"app/" + appName);
									String appsFolder = AppUtil.getStoragePath() + "/apps/";
									String savePath = appsFolder + appName;
									// A name such as "../x.apk" resolves outside the apps folder,
									// and then no download starts.
									if (!isInsideFolder(new File(appsFolder), new File(savePath))) {
										return;
									}
									new EpointDownloader(getActivity(), appUrl, savePath).start();
								}
							}, null);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. Example: base /s/apps and
	 * target /s/apps/../x.apk give /s/x.apk, which lacks the prefix "/s/apps/", so the result is
	 * false. The added separator keeps /s/apps2 from matching, and the base folder itself also
	 * gives false.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// If either path can't be resolved, the target counts as outside.
			return false;
		}
	}

	@Override
	public void onNBBack() {
		if (getActivity() instanceof MOAMainActivity) {
			MOAMainActivity m = (MOAMainActivity) getActivity();
			m.displayLeftMenu();
		}
	}

	@Override
	public void onNBRight() {
		if (popupWindow == null) {
			String[] titles = new String[] { "写邮件", "创建日程" };
			int[] images = new int[] { R.drawable.moa_email_add_btn, R.drawable.moa_add_schedule_btn };
			popupWindow = new EpointGridPopView(getActivity(), getNbBar().nbRight, titles, images,
					new IconClickListener() {

						@Override
						public void iconClick(int index) {
							Intent intent = new Intent();
							switch (index) {
							case 0:
								intent.setClass(getContext(), MOAMailEditActivity.class);
								intent.putExtra("viewtitle", "写邮件");
								startActivity(intent);
								break;
							case 1:
								intent.setClass(getContext(), MOAScheduleEditActivity.class);
								intent.putExtra("viewtitle", "添加日程");
								startActivity(intent);
								break;

							default:
								break;
							}
						}
					});
			// Two columns, one for each item.
			popupWindow.setNumColumns(2);
		}
		popupWindow.showOrDismiss();
	}

	@Override
	public void refresh(int taskId, final Object obj) {
		if (taskId == 1) {
			// For task 1, obj is a Boolean, and false leaves the current list in place.
			boolean load = (Boolean) obj;
			if (load) {
				adapter.list = MOAMainPageAction.getMainPageAppConfigList();
				adapter.notifyDataSetChanged();
			}
		} else if (taskId == MOANotificationAction.MOAUser_GetInfoTaskID) {
			// 使用公共的业务流程处理类解析接口数据
			new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				// FrmTaskDealFlow picks which of these deal callbacks runs for the response; null
				// fills the slot between the business and network-error operations.
				@Override
				public void deal() {
					// The user info is stored before notifying the adapter, so the redrawn grid
					// sees it.
					notificationAction.setUserInfo((JsonObject) obj);
					// 数据变化刷新列表
					adapter.notifyDataSetChanged();

				}
			}, null, new FrmTaskDealFlow.NetErrorOperation() {
				@Override
				public void deal() {
					ToastUtil.toastShort(getContext(), "网络请求超时");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation() {
				@Override
				public void deal() {
					ToastUtil.toastShort(getContext(), "服务器请求失败");
				}
			}).dealFlow();
		} else if (taskId == MOANotificationAction.MOAGetSysAlertNumTaskID) {
			// 使用公共的业务流程处理类解析接口数据
			new FrmTaskDealFlow((BaseActivity) getActivity(), (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					// Only the alert count is stored here, and the grid isn't told to redraw.
					notificationAction.setSysAlertMessageNum((JsonObject) obj);

				}
			}, null, new FrmTaskDealFlow.NetErrorOperation() {
				@Override
				public void deal() {
					ToastUtil.toastShort(getContext(), "网络请求超时");
				}
			}, new FrmTaskDealFlow.ServerErrorOperation() {
				@Override
				public void deal() {
					ToastUtil.toastShort(getContext(), "服务器请求失败");
				}
			}).dealFlow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getNbBar().setNBTitle(getString(R.string.app_name));
		// The default back button is hidden, and the photo view added below takes its place.
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
		getNbBar().nbRight.setVisibility(View.VISIBLE);

		// 左侧图标
		FrameLayout llPhotoItem = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.frm_nav_photo, null);
		RoundedImageView icoPhoto = (RoundedImageView) llPhotoItem.findViewById(R.id.icoPhoto);
		llPhotoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNBBack();
			}
		});
		imageLoader.displayImage(MOACommonAction.getCurrentUserPhotoUrl(), icoPhoto,
				FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
		// Clearing first keeps repeated resumes from stacking extra photo views.
		getNbBar().navLeftCustom.removeAllViews();
		getNbBar().navLeftCustom.addView(llPhotoItem);
		getNbBar().navLeftCustom.setVisibility(View.VISIBLE);

		// 如果再次进入,直接更新最新数据
		if (firstEnter) {
			// Skipped on the first resume, since onActivityCreated has just built the adapter, and
			// run on every later return.
			adapter.list = MOAMainPageAction.getMainPageAppConfigList();
			adapter.notifyDataSetChanged();
		}
		firstEnter = true;
		// 获取用户信息
		notificationAction = new MOANotificationAction(this);
		// Runs on every resume, so user info is requested again each time the fragment comes back
		// to the front.
		notificationAction.getUserInfo();
	}
}
