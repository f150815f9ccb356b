package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dianju.showpdf.DJContentView;
import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointSideMenu;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.net.EpointDownloadThread;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOADianJuAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.action.MOAZWBJAction;
import com.quaralia.mobileoa.frgs.MOATodoOperateMenu;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 待办详情
 * 
 */
public class MOATodoDetailActivity extends MOABaseActivity implements
		EpointDownloadThread.EpointDownloadNotify, BaseTask.BaseTaskCallBack,
		ActionSheet.MenuItemClickListener, FrmDownLoadListener,
		MOADianJuAction.dianjuOperateAct {
	@InjectView(R.id.btnZwbj)
	ImageButton btnZWBJ;
	@InjectView(R.id.btnOperate)
	ImageButton btnOperate;
	@InjectView(R.id.pdfForm)
	LinearLayout pdfForm;
	@InjectView(R.id.webForm)
	WebView webViewForm;
	@InjectView(R.id.linShouxie)
	LinearLayout linShouxie;
	/**
	 * The item's guid from the "messageitemguid" extra. It serves as the detail request key, the
	 * body file name, the upload clientGuid and an extra passed to every screen opened from here.
	 */
	public String MessageItemGuid = "";
	/**
	 * 当前待办/已办交互动作
	 */
	MOATodoAction moaTodoAction;
	/**
	 * 办理菜单弹出窗
	 */
	EpointSideMenu moaTodoNextMenu;
	/**
	 * 办理操作按钮弹出窗
	 */
	MOATodoOperateMenu moaTodoOperateMenu;
	/**
	 * 选择事项
	 */
	MOAOperationModel currentOperation;
	/**
	 * 操作菜单标题
	 */
	private String[] operateTitles = null;
	/**
	 * 表示点聚是使用pdf还是使用电子笔
	 */
	private String PdfOrNodes = "";

	/**
	 * Created on the main thread in onCreate, so the download callbacks can pass results through
	 * it and the views are changed on that thread. Codes: 1 opens the PDF/AIP viewer, 2 opens the
	 * .doc editor, -1 shows a download failure.
	 */
	Handler mhandler;
	/**
	 * Stays null until a PDF or AIP download finishes and InitDJView builds it. getNodes, the back
	 * handlers and onConfigurationChanged all check it for null first.
	 */
	private DJContentView djContentView;
	// 事项转入时选择子事项
	private final int ChooseTargetRequestCode = 1;

	/**
	 * The chosen target activity guids, each followed by ";", for example "A;B;".
	 */
	String chooseActivityGuids = "";
	String istodo = "1";
	long zwbjdownloadid = 0;
	/**
	 * Created only when Detail_CanZWBJ is "1". Message code 2 uses it to build the intent that
	 * opens the editor.
	 */
	MOAZWBJAction zwbjAction;
	/**
	 * Must be "1", together with a non-empty operation list, for the "下一步" button to be shown.
	 */
	private String CanHanle = "";
	// WPS保存正文后上传
	private BroadcastReceiver mSaveReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getExtras().getString(
					"ThirdPartyPackage");

			// Reacts only to saves whose ThirdPartyPackage extra equals this app's package, so
			// saves started by other apps are ignored.
			if (getPackageName().equals(packageName)) {

				EpointToast.showLong(MOATodoDetailActivity.this, "保存...");

				List<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();

				HashMap<String, Object> map = new HashMap<String, Object>();

				// Sends one attachment: the edited body at zwbjfilepath, under its file name, with
				// an empty attachGuid. The outcome arrives in refresh under UploadDocTaskId.
				map.put("attachGuid", "");

				map.put("path", moaTodoAction.zwbjfilepath);

				map.put("name", new File(
						moaTodoAction.zwbjfilepath).getName());

				maps.add(map);

				MOAAttachUploadTask task = new MOAAttachUploadTask(MOATodoAction.UploadDocTaskId, MOATodoDetailActivity.this);

				task.attches = maps;

				task.clientGuid = MessageItemGuid;

				task.type = "ZWWord";

				task.start();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Switches to the ActionSheet theme before any content is set, so the operation sheet in
		// onNBRight uses that style.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		// 初始化动态事件
		moaTodoAction = new MOATodoAction(this);
		FrmDownLoadManager.getInstance(this).setDownLoadListener(this);
		if (getIntent().hasExtra("istodo")) {
			istodo = getIntent().getStringExtra("istodo");
			if (istodo.equals("1")) {
				getNbBar().setNBTitle("待办详情");
			} else {
				getNbBar().setNBTitle("已办详情");
			}
		} else {
			getNbBar().setNBTitle("待办详情");
		}
		if(getIntent().hasExtra("CanHanle")){
			CanHanle = getIntent().getStringExtra("CanHanle");
		}
		// setWebViewSetting reads webViewForm next, so the layout and its views must be in place
		// by then.
		setLayout(R.layout.moa_tododetaillayout);
		getNbBar().nbRightText.setText("下一步");
		getNbBar().nbRightText.setVisibility(View.GONE);
		// 设置webview显示
		setWebViewSetting();
		MessageItemGuid = getIntent().getStringExtra("messageitemguid");
		// The progress indicator stays up until refresh calls hideProgress, which it does for
		// every task id.
		showProgress();
		// refresh handles the reply under GetTodoDetailTaskId or GetDoneDetailTaskId.
		moaTodoAction.getTodoDetailTask(MessageItemGuid, istodo);
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					InitDJView(msg.getData().getString("filepath"));
				} else if (msg.what == 2) {
					try {
						startActivity(zwbjAction.getOpenIntent(moaTodoAction.zwbjfilepath));
					} catch (Exception e) {
						EpointToast.showShort(getActivity(),
								"请安装WPS");
					}
				} else if (msg.what == -1) {
					EpointToast.showShort(getActivity(),
							"文件下载失败");
				}
			}
		};

		// Registered here and unregistered in onDestroy, so a body save is uploaded only while
		// this activity exists.
		IntentFilter filter = new IntentFilter(
				"cn.wps.moffice.broadcast.AfterSaved");
		registerReceiver(mSaveReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSaveReceiver);
	}

	public void setWebViewSetting() {
		WebSettings settings = webViewForm.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;

		// Maps low density to CLOSE, medium to MEDIUM and high to FAR. Any other density, xhdpi
		// for example, keeps the WebView's default zoom.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); // 以上两行作用为：所要加载的网页适应手机屏幕
		settings.setBuiltInZoomControls(true);
		webViewForm.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});

	}

	@OnClick(R.id.btnOperate)
	public void OperateOnclick() {
		showOperatePop();
	}

	@OnClick(R.id.btnZwbj)
	public void ZwbjOnclick() {
		String downloadurl = moaTodoAction.Detail_DocDownloadUrl;
		MOADownLoadAction downLoadAction = new MOADownLoadAction(getActivity());
		zwbjdownloadid = downLoadAction.downloadInBackground(downloadurl,
				MessageItemGuid + ".doc", "TODO", true);
	}

	/**
	 * 刷新详情
	 * 
	 * 
	 * @see com.quaralia.frame.core.task.BaseTask.BaseTaskCallBack#refresh(int,
	 *      java.lang.Object)
	 */
	@Override
	public void refresh(int taskId, final Object obj) {

		// Hides the progress indicator first, whatever the task id, including an upload result.
		hideProgress();
		if (taskId == MOATodoAction.GetTodoDetailTaskId) {
			// 获取待办详情
			new FrmTaskDealFlow(this, (JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							btnOperate.setVisibility(View.VISIBLE);
							moaTodoAction.getTodoDetailByJson(
									(JsonObject) obj);
							SetDetailView();
						}
					}, null, null, null).dealFlow();
		} else if (taskId == MOATodoAction.UploadDocTaskId) {
			// The upload task returns a Boolean, true when the edited body was uploaded.
			boolean issucceed = (Boolean) obj;

			if (issucceed) {

				EpointToast.showShort(getActivity(), "正文编辑修改完成");
			} else {

				EpointToast.showShort(getActivity(), "发文原稿上传失败");
			}
		}else if (taskId == MOATodoAction.GetDoneDetailTaskId) {
			// 获取已办详情
			new FrmTaskDealFlow(this, (JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							// SetDetailView sets btnOperate visible again whenever Detail_Isfirst
							// is not "1".
							btnOperate.setVisibility(View.GONE);
							moaTodoAction.getDoneDetailByJson(
									(JsonObject) obj);
							SetDetailView();
						}
					}, null, null, null).dealFlow();
		}
	}

	public void SetDetailView() {
		// When Detail_Isfirst is "1", nothing is laid out: no form, no operate titles and no next
		// button.
		if (!moaTodoAction.Detail_Isfirst.equals("1")) {

			// A non-empty PDF URL selects the signable PDF view with the handwriting bar.
			// Otherwise the plain web form URL is loaded.
			if (!moaTodoAction.Detail_PDFDownloadUrl
					.equals("")) {
				pdfForm.setVisibility(View.VISIBLE);
				webViewForm.setVisibility(View.GONE);
				linShouxie.setVisibility(View.VISIBLE);
				// The relative path is appended to the interface URL plus "/OAWebService/". The
				// download then reaches InitDJView through onFinish and mhandler code 1.
				String downloadUrl = MOABaseInfo.getOAInterfaceURL()
						+ File.separator + "OAWebService/"
						+ moaTodoAction.Detail_PDFDownloadUrl;
				Log.i("Eric", downloadUrl);
				MOADownLoadAction downLoadAction = new MOADownLoadAction(
						MOATodoDetailActivity.this);

				// Sign write type 1 downloads an AIP file and any other type a PDF. InitDJView
				// later opens the file according to that ending.
				if (MOABaseInfo.getSignWriteType() == 1) {
					downLoadAction.downloadInBackground(downloadUrl,
							"GW.aip", "TODO", true);
				} else {
					downLoadAction.downloadInBackground(downloadUrl,
							"GW.pdf", "TODO", true);
				}
				// PdfOrNodes becomes "pdf" for sign type 0 and "nodes" otherwise. It is set only
				// when signing is allowed on this step and the user must hand-sign; in the other
				// case it keeps its earlier value, "" at first.
				if (moaTodoAction.Detail_activityInfo.CanPDFSign.equals("1") &&
						MOABaseInfo.isUserNeedWriteSign()) {
					if (MOABaseInfo.getSignWriteType() == 0) {
						PdfOrNodes = "pdf";
					} else {
						PdfOrNodes = "nodes";
					}
					MOADianJuAction.WriteTypes = MOABaseInfo
							.getWriteType();
				} else {
					MOADianJuAction.WriteTypes = "";
				}
			} else {

				webViewForm
						.loadUrl(moaTodoAction.Detail_FormUrl);
				pdfForm.setVisibility(View.GONE);
				webViewForm.setVisibility(View.VISIBLE);
			}
			// 获取附件列表长度
			if (moaTodoAction.Detail_materialList.size() > 0) {
				// The order must match showOperatePop, where index 0 opens the steps and index 1
				// opens the attachments.
				operateTitles = new String[] { "步骤", "附件" };
			} else {
				operateTitles = new String[] { "步骤" };
			}

			btnOperate.setVisibility(View.VISIBLE);
			if (moaTodoAction.Detail_CanZWBJ.equals("1")) {
				btnZWBJ.setVisibility(View.VISIBLE);
				zwbjAction = new MOAZWBJAction(
						MOATodoDetailActivity.this);
			} else {
				btnZWBJ.setVisibility(View.GONE);
			}
			// The right-hand button opens the operation sheet in onNBRight, so it is shown only
			// when there is something to choose and the caller passed CanHanle "1".
			if (moaTodoAction.Detail_operationList.size() > 0
					&&CanHanle.equals("1")) {
				getNbBar().nbRightText.setVisibility(View.VISIBLE);
			} else {
				getNbBar().nbRightText.setVisibility(View.GONE);
			}
		}

	}

	private void showOperatePop() {
		// The menu is built on the first call only, so it keeps the operateTitles in place at that
		// moment. Later calls just toggle it.
		if (moaTodoOperateMenu == null) {
			moaTodoOperateMenu = new MOATodoOperateMenu(this,
					btnOperate, operateTitles,
					new IconClickListener() {

						@Override
						public void iconClick(int index) {
							switch (index) {
							case 0:
								// 跳转到步骤页面
								Intent mintent = new Intent(
										getActivity(),
										MOATodoStepActivity.class);
								startActivity(mintent);
								break;
							case 1:
								// 跳转到附件列表
								List<HashMap<String, String>> attachs = new ArrayList<HashMap<String, String>>();
								// Each material becomes a string map with the keys
								// MOAAttachListActivity reads: name, download URL, big-file flag,
								// size and guid.
								for (MOAMaterialInfoModel model : moaTodoAction.Detail_materialList) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("AttachFileName",
											model.MaterialInstanceName);
									map.put("AttachDownLoadUrl",
											model.DownLoadUrl);
									map.put("IsBigFile",
											model.isBigFile);
									map.put("AttachFileSize",
											model.AttachLength);
									map.put("attachguid",
											model.MaterialInstanceGuid);
									attachs.add(map);
								}
								Intent intent = new Intent(
										getActivity(),
										MOAAttachListActivity.class);
								intent.putExtra("attachList",
										(Serializable) attachs);
								intent.putExtra("type", "TODO");

								intent.putExtra(
										"attachtype",
										moaTodoAction.AttachCompetence);
								intent.putExtra("messageitemguid", MessageItemGuid);
								startActivity(intent);
								break;
							}
						}
					});
		}
		moaTodoOperateMenu.showOrDismiss();
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Names are taken in list order, so the index the ActionSheet reports back to onItemClick
		// matches Detail_operationList.
		String[] operate = new String[moaTodoAction.Detail_operationList.size()];

		for (int i = 0; i < moaTodoAction.Detail_operationList
				.size(); i++) {
			operate[i] = moaTodoAction.Detail_operationList
					.get(i).OperationName;
		}

		ActionSheet menuView = new ActionSheet(getActivity());
		menuView.setCancelButtonTitle("取消");
		menuView.addItems(operate);
		menuView.setItemClickListener(MOATodoDetailActivity.this);
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public void onNBBack() {
		super.onNBBack();
		// Releases the viewer and calls saveFile("") before leaving. The result is RESULT_CANCELED
		// so the caller can tell the item was not processed.
		if (djContentView != null) {
			djContentView.disposeResource();
			djContentView.saveFile("");
			djContentView = null;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key the same way as onNBBack, then still passes the event on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (djContentView != null) {
				djContentView.disposeResource();
				djContentView.saveFile("");
				djContentView = null;
			}
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(int index) {
		// A SplitType of "20" lets the user pick among several target activities in
		// chooseTargetDialog first. Any other type goes straight to the next step screen.
		String splitType = moaTodoAction.Detail_activityInfo.SplitType;
		currentOperation = moaTodoAction.Detail_operationList
				.get(index);
		// 转入
		if (splitType.equals("20")) {
			chooseTargetDialog();
		} else {
			Intent mintent = new Intent(getActivity(),
					MOATodoNextStepActivity.class);
			mintent.putExtra("operationmodel", currentOperation);
			mintent.putExtra("messageitemguid", MessageItemGuid);
			mintent.putExtra("pdfornodes", PdfOrNodes);
			// For sign type 0, getNodes writes the signed PDF to getPDFFilePath for the next step
			// to upload, and pdfcontent is empty. For other types the handwriting node data
			// travels in pdfcontent.
			if (MOABaseInfo.getSignWriteType() == 0) {
				// 保存签批后的PDF，下一步上传
				getNodes();
				mintent.putExtra("pdfcontent", "");
			} else {

				mintent.putExtra("pdfcontent", getNodes());
			}
			mintent.putExtra("viewtitle",
					"事项处理");
			startActivityForResult(mintent, 22);
		}
	}

	/**
	 * Returns "" when no viewer exists, for sign type 0, and when the viewer's node data starts
	 * with "error".
	 */
	private String getNodes() {
		String tempNodes = "";
		if (djContentView != null) {
			if (MOABaseInfo.getSignWriteType() == 0) {
				djContentView.saveFile(moaTodoAction
						.getPDFFilePath());
			} else {
				tempNodes = djContentView.getNodes();
				if (tempNodes.startsWith("error")) {
					tempNodes = "";
				}

			}
		}
		return tempNodes;
	}

	/**
	 * 事项转入选择路程
	 */
	public void chooseTargetDialog() {
		// Every target starts checked. chooseActivityGuids begins as each guid followed by ";", so
		// targets A and B give "A;B;".
		List<MOATargetActivityInfoModel> taglist = currentOperation.TargetActivityList;
		String[] TargetTitles = new String[taglist.size()];
		boolean[] booleansList = new boolean[taglist.size()];
		chooseActivityGuids = "";
		for (int i = 0; i < taglist.size(); i++) {
			TargetTitles[i] = taglist.get(i).ActivityName;
			booleansList[i] = true;
			chooseActivityGuids = chooseActivityGuids
					+ currentOperation.TargetActivityList
							.get(i).ActivityGuid + ";";
		}
		// The dialog cannot be cancelled, so only the confirm or cancel button closes it. Cancel
		// does nothing.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("多路选择")
				.setMultiChoiceItems(TargetTitles, booleansList,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Checking appends the guid and unchecking removes "guid;". With
								// "A;B;", unchecking B leaves "A;", and checking it again gives
								// "A;B;".
								if (isChecked) {
									chooseActivityGuids = chooseActivityGuids
											+ currentOperation.TargetActivityList
													.get(which).ActivityGuid
											+ ";";
								} else {
									chooseActivityGuids = chooseActivityGuids
											.replace(
													currentOperation.TargetActivityList
															.get(which).ActivityGuid
															+ ";", "");
								}

							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							// Builds the same intent as onItemClick, plus the chosen guids, and
							// uses the same request code 22.
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {
								dialoginterface.dismiss();
								Intent mintent = new Intent(getActivity(),
										MOATodoNextStepActivity.class);
								mintent.putExtra("operationmodel",
										currentOperation);
								mintent.putExtra("choosetargetguids",
										chooseActivityGuids);
								mintent.putExtra("messageitemguid", MessageItemGuid);
								mintent.putExtra("pdfornodes", PdfOrNodes);
								if (MOABaseInfo.getSignWriteType() == 0) {
									// 保存签批后的PDF，下一步上传
									getNodes();
									mintent.putExtra("pdfcontent", "");
								} else {

									mintent.putExtra("pdfcontent", getNodes());
								}
								startActivityForResult(mintent, 22);

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void InitDJView(String filePath) {

		djContentView = new DJContentView(getActivity());

		// AIP files go through openTempFile and other files through openFile, matching the name
		// chosen in SetDetailView.
		if (filePath.endsWith("aip")) {
			djContentView.openTempFile(filePath);
		} else {
			djContentView.openFile(filePath);
		}
		djContentView.setValue("DEL_FORCETYPE_VALUE", "8192");
		// A failure while getting the licence or adding the view shows "PDF文件错误" and returns. In
		// that case dianjuAction is not created and the handwriting bar stays empty.
		try {
			if (!MOABaseInfo.getDJUserId().equals("")) {

				DJgetLicOnline();
			}
			pdfForm.addView(djContentView);
		} catch (Exception e) {
			EpointToast.showShort(getActivity(),
					"PDF文件错误");

			return;
		}

		// The handwriting bar sends its actions back through OperatedjContentView, which this
		// activity implements.
		dianjuAction = new MOADianJuAction(getActivity(), djContentView);

		linShouxie.addView(dianjuAction.getView());
	}

	/**
	 * Licensing is done only when DJ user id is non-empty, PDF signing is allowed and the user
	 * must hand-sign.
	 */
	private void DJgetLicOnline() {
		// 只有可进行PDF签批且需要上传手写才需要进行用户授权
		if (moaTodoAction.Detail_activityInfo.CanPDFSign.equals("1") &&
				MOABaseInfo.isUserNeedWriteSign()) {
			String AIP_USER_ID = "http://www.dianju.cn:9239";
			String liccheck="";
			// A network failure shows a toast and is not rethrown. Login is still attempted
			// afterwards, and success is logged only when the reply equals "ok", ignoring case.
			try {
				liccheck = djContentView.getLicOnline(AIP_USER_ID,
						MOABaseInfo.getDJUserId());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ToastUtil.toastShort(getActivity(), "点聚授权失败!");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.toastShort(getActivity(), "点聚授权失败!");
			}finally{
				if (liccheck.equalsIgnoreCase("ok")) {
					LogUtil.Log2Storage("在线注册成功!");
				}
			}
			
			// 参数2：在线
			int login = djContentView.login(
					FrmDBService.getConfigValue("MOA_KEY_LoginId"), 2, "");
			// The login result code is only written to the storage log.
			LogUtil.Log2Storage("点聚登陆" + login);
		}
	}

	@Override
	public void doAfterDownloaded(String filePath) {
		// An empty path means the download failed and posts code -1. The other endings map as in
		// onFinish.
		if (!filePath.equals("")) {
			Message message = new Message();
			if (filePath.endsWith("doc")) {
				message.what = 2;
			} else if (filePath.endsWith("aip")) {
				message.what = 1;
			} else if (filePath.endsWith("pdf")) {
				message.what = 1;
			}
			Bundle mbundle = new Bundle();
			mbundle.putString("filepath", filePath);
			message.setData(mbundle);
			mhandler.sendMessage(message);
		} else {
			mhandler.sendEmptyMessage(-1);
		}
	}

	MOADianJuAction dianjuAction;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 21) {
			// 画笔设置返回
			if (resultCode == RESULT_OK) {
				// Defaults of width 3 and colour 0 apply if the pen settings screen leaves an
				// extra out.
				int width = data.getIntExtra("width", 3);
				int color = data.getIntExtra("color", 0);

				dianjuAction.setPen(width, color);
			}
		} else if (requestCode == 22) {
			// Only a RESULT_OK from the next step screen closes this screen, and it passes OK on
			// to its own caller.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	@Override
	public void OperatedjContentView(int OperateType,
			HashMap<String, Object> params) {
		// Dispatches on the action code from the handwriting bar. Most branches act on
		// djContentView.currNodeName and call freshPDF so the change is redrawn.
		if (OperateType == 2) {
			djContentView.insertNote(
					djContentView.currNodeName, 7, 0, 0,
					0, 0, 0);
			djContentView.freshPDF();
		} else if (OperateType == 3) {
			djContentView.insertNote(
					djContentView.currNodeName, 8, 0, 0,
					0, 0, 0);
			djContentView.freshPDF();
		} else if (OperateType == 5) {
			djContentView
					.delNodeText(djContentView.currNodeName);
		} else if (OperateType == 9) {
			djContentView.setValue(djContentView.currNodeName,
					"");
			djContentView.freshPDF();
		} else if (OperateType == 4) {
			// Requires a "write_nodename" entry in params. The node is made active and switched to
			// action 11.
			String write_nodename = params.get("write_nodename")
					.toString();
			djContentView.activeNode(write_nodename);
			djContentView.setCurrAction(11);
			djContentView.setValue(write_nodename,
					":PROP:HWCHARFORMAT:2000,600,600");

		} else if (OperateType == 7) {
			// 打开画笔设置
			Intent mintent = new Intent(getActivity(),
					MOADJSettingActivity.class);
			startActivityForResult(mintent, 21);
		} else if (OperateType == 6) {
			djContentView.setCurrAction(0);
		} else if (OperateType == 1) {
			String nodevalue = params.get("node").toString();
			djContentView.pasteNodesToArea(djContentView.currNodeName,
					nodevalue);
			djContentView.freshPDF();
		} else if (OperateType == 11) {
			// Turns the text-entry rectangle into page coordinates. For corners (1000,2000) and
			// (5000,4000), w is 4000 and h is 2000, so the note goes at (3000,4000) with size
			// 14000 by 7000.
			if (params.containsKey("write_nodename")) {
				String write_nodename = params.get("write_nodename")
						.toString();

				int[] xy = djContentView
						.getPageXY(
								djContentView.getLuruText().left,
								djContentView.getLuruText().top);
				int[] RB = djContentView.getPageXY(
						djContentView.getLuruText().right,
						djContentView.getLuruText().bottom);

				int w = RB[0] - xy[0];
				int h = RB[1] - xy[1];
				djContentView.insertNote(write_nodename, 14, djContentView
						.getCurrPage(), xy[0] + 2000, xy[1] + 2000, w + 10000,
						h + 5000);

				djContentView.setValue(write_nodename, ":PROP:FACENAME:宋体");
				djContentView.setValue(write_nodename, ":PROP:FONTSIZE:14");

				List<String> editNodes = new ArrayList<String>();
				editNodes.add(write_nodename);
				djContentView.setEditNodes(editNodes);
				djContentView.setEditTextNote(dianjuAction.etKeyCode);
				djContentView.setCurrAction(11);
				djContentView.activeTextNode(write_nodename);
			}
			// Toggles the soft keyboard even when no node name was given.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			djContentView.freshPDF();
		} else if (OperateType == 10) {
			// Unlike the other branches that read params, this one checks for null first.
			if (params != null) {
				String keyvalue = params.get("write_nodevalue")
						.toString();
				djContentView.setValue(djContentView.currNodeName, keyvalue);
				djContentView.freshPDF();
			}
		} else if (OperateType == 13) {
			ToastUtil.toastShort(
					getActivity(),
					"请点击表单中的具体位置来放置签章");
		} else if (OperateType == 14) {
			// 下一页
			int currentPdfindex = djContentView.getCurrPage();
			// Page indexes start at 0, so with 5 pages index 4 is the last and "next" goes no
			// further.
			if (currentPdfindex == djContentView.getPageCount() - 1) {
				ToastUtil.toastShort(this, "已是最后一页");
			} else {
				djContentView.changePage(1);
			}
		} else if (OperateType == 15) {
			// 上一页
			int currentPdfindex = djContentView.getCurrPage();
			if (currentPdfindex == 0) {
				ToastUtil.toastShort(this, "已是第一页");
			} else {
				djContentView.changePage(-1);
			}
		}
	}

	/**
	 * Only an open viewer is told about the screen change. Without one there is nothing to
	 * relayout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (djContentView != null) {
			djContentView.setScreeanChange(true);
		}
	}

	@Override
	public void onStart(long downloadId, int fileSize) {
	}

	/**
	 * Unlike doAfterDownloaded, this callback does not check for an empty path. A path with any
	 * other ending leaves code 0, which handleMessage ignores.
	 */
	@Override
	public void onFinish(long downloadId, String filePath) {
		Message message = new Message();
		// Storing the .doc path here is what lets mSaveReceiver later upload the edited file.
		if (filePath.endsWith("doc")) {
			moaTodoAction.zwbjfilepath = filePath;
			message.what = 2;
		} else if (filePath.endsWith("aip")) {
			message.what = 1;
		} else if (filePath.endsWith("pdf")) {
			message.what = 1;
		}
		Bundle mbundle = new Bundle();
		mbundle.putString("filepath", filePath);
		message.setData(mbundle);
		mhandler.sendMessage(message);
	}

	@Override
	public void onPause(long downloadId) {
	}

	/**
	 * Errors reported through this callback show nothing to the user.
	 */
	@Override
	public void onError(long downloadId, String errorMsg) {
	}

	@Override
	public void onPercent(long downloadId, int downLoadSize, int fileSize) {
	}

}
