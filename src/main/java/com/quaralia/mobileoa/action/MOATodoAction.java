package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOAFlowInfoModel;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoHandleModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOATransactorModel;
import com.quaralia.mobileoa.task.MOAGetDoneHandleDetailTask;
import com.quaralia.mobileoa.task.MOAGetHandleListTask;
import com.quaralia.mobileoa.task.MOAGetUnHandleListTask;
import com.quaralia.mobileoa.task.MOAGetWaitHandleDetailTask;
import com.quaralia.mobileoa.task.MOAStartProcessTask;
import com.quaralia.mobileoa.task.MOATodoGetCommOpinionTask;
import com.quaralia.mobileoa.task.MOATodoGetUserOpinion;
import com.quaralia.mobileoa.task.MOAWorkflow_DeleteAttachTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MOATodoAction extends MOABaseAction {
	public static final String HandleType_all = "";
	public static final String HandleType_other = "";
	public static final String HandleType_sp = "sp";
	public static final String HandleType_fw = "fw";
	public static final String HandleType_sw = "sw";
	/**
	 * Task ids are handed to each task and come back in the activity callback, where they tell one
	 * reply from another.
	 */
	public static final int GetLstDataTaskId = 1;
	public static final int GetTodoDetailTaskId = 2;
	public static final int GetCommOpinionTaskId = 3;
	public static final int GetUserOpinionTaskId = 4;
	public static final int UploadDocTaskId = 5;
	public static final int GetDoneDetailTaskId = 6;
	public static final int DeleteTaskId = 7;
	public static final int SetPenWidthAndColorReqCode = 21;
	public static final int DealReqCode = 22;
	public static final int DetailRequestCode = 23;

	public static final int Handler_OpenSignFile = 1;// 手写签批文件下载完成
	public static final int Handler_OpenDocFile = 2;// OFFICE文件下载完成
	public static final int Handler_DownloadFail = -1;// 下载失败

	public static String zwbjfilepath = "";
	/**
	 * Per-instance state, unlike the static detail fields below.
	 */
	public List<MOATodoHandleModel> handleList = new ArrayList<MOATodoHandleModel>();
	/**
	 * Sent as HandleType on every list request, so set it before calling GetTodoListTask.
	 */
	public String CurrentHandleType = "";
	/**
	 * The static Detail_* fields hold only the latest parsed detail; parsing another item
	 * overwrites them for every reader.
	 */
	public static MOATodoActivityInfoModel Detail_activityInfo = null;
	public static String Detail_CanZWBJ = "";
	public static String Detail_Isfirst = "";
	public static String Detail_ProcessGuid = "";
	public static String Detail_WorkItemGuid = "";
	public static String Detail_MessageItemGuid = "";
	public static String Detail_PVIGuid = "";
	public static String Detail_FormUrl = "";
	public static String Detail_PDFDownloadUrl = "";
	public static String Detail_DocDownloadUrl = "";
	public static List<MOAMaterialInfoModel> Detail_materialList = new ArrayList<MOAMaterialInfoModel>();
	public static List<MOAOperationModel> Detail_operationList = new ArrayList<MOAOperationModel>();
	public static List<MOAFlowInfoModel> Detail_flowinfoList = new ArrayList<MOAFlowInfoModel>();
	public static String AttachCompetence = "";

	/**
	 * The activity is cast to BaseTask.BaseTaskCallBack on each request, so one that does not
	 * implement it fails with a ClassCastException.
	 */
	public MOATodoAction(MOABaseActivity _activity) {
		super(_activity);
		CreateFolder();

	}

	/**
	 * Both branches use GetLstDataTaskId, so the callback cannot tell a to-do page from a done
	 * page by id alone. Page index and page size go to the task as decimal strings, for example 2
	 * and 20 become "2" and "20".
	 */
	public void GetTodoListTask(String _KeyWord, boolean IsTodo, int pageindex, int pagesize) {
		if (IsTodo) {
			MOAGetUnHandleListTask unHandleListTask = new MOAGetUnHandleListTask(GetLstDataTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			unHandleListTask.CurrentPageIndex = String.valueOf(pageindex);
			unHandleListTask.HandleType = CurrentHandleType;
			unHandleListTask.KeyWord = _KeyWord;
			// Only the to-do request carries MessageType, and it is sent empty.
			unHandleListTask.MessageType = "";
			unHandleListTask.PageSize = String.valueOf(pagesize);
			unHandleListTask.start();
		} else {
			MOAGetHandleListTask moaGetHandleListTask = new MOAGetHandleListTask(GetLstDataTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			moaGetHandleListTask.CurrentPageIndex = String.valueOf(pageindex);
			moaGetHandleListTask.HandleType = CurrentHandleType;
			moaGetHandleListTask.KeyWord = _KeyWord;
			moaGetHandleListTask.PageSize = String.valueOf(pagesize);
			moaGetHandleListTask.start();
		}
	}

	/**
	 * Only istodo equal to "1" selects the to-do detail request with GetTodoDetailTaskId; any
	 * other value selects the done detail with GetDoneDetailTaskId.
	 */
	public void getTodoDetailTask(String _messageGuid, String istodo) {
		if (istodo.equals("1")) {
			MOAGetWaitHandleDetailTask moaGetWaitHandleDetailTask = new MOAGetWaitHandleDetailTask(GetTodoDetailTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			moaGetWaitHandleDetailTask.MessageItemGuid = _messageGuid;
			moaGetWaitHandleDetailTask.start();
		} else {
			MOAGetDoneHandleDetailTask moaGetDoneHandleDetailTask = new MOAGetDoneHandleDetailTask(GetDoneDetailTaskId,
					(BaseTask.BaseTaskCallBack) activity);
			moaGetDoneHandleDetailTask.MessageItemGuid = _messageGuid;
			moaGetDoneHandleDetailTask.start();
		}
	}

	/**
	 * Expects UserArea.HandleList holding Handle entries. A missing key or any parse error is
	 * logged and the method returns the empty list it started with instead of throwing.
	 */
	public static List<MOATodoHandleModel> getListByJson(JsonObject object) {
		List<MOATodoHandleModel> list = new ArrayList<MOATodoHandleModel>();
		try {
			JsonArray handleArray = object.get("UserArea").getAsJsonObject().getAsJsonArray("HandleList");
			list = JsonUtil.<MOATodoHandleModel>DocumentJson(handleArray, MOATodoHandleModel.class, "Handle");
			Log.i("bs", list.toString());
		} catch (Exception e) {
			LogUtil.Log2Storage("handleList is Null");
		}
		return list;
	}

	/**
	 * Reads the to-do detail reply into the static Detail_* fields. Unlike the list parser, most
	 * required keys are read without a guard, so a missing one throws out of the method and leaves
	 * the earlier fields already overwritten.
	 */
	public void getTodoDetailByJson(JsonObject object) {
		JsonObject userArea = object.get("UserArea").getAsJsonObject();
		JsonObject workflowInfo;
		// fall back to the alternate spelling of the workflow info key
		if (userArea.get("Workflowinfo") == null)
			workflowInfo = userArea.get("Worklowinfo").getAsJsonObject();
		else
			workflowInfo = userArea.get("Workflowinfo").getAsJsonObject();
		Detail_CanZWBJ = workflowInfo.get("CanEditZW").getAsString();
		Detail_Isfirst = workflowInfo.get("IsFirst").getAsString();
		Detail_ProcessGuid = workflowInfo.get("ProcessGuid").getAsString();
		Detail_FormUrl = workflowInfo.get("FormShowUrl").getAsString();
		Detail_PDFDownloadUrl = workflowInfo.get("PDFDownloadUrl").getAsString();

		JsonObject waitHandleObj = workflowInfo.get("WaitHandleInfo").getAsJsonObject();
		Detail_WorkItemGuid = waitHandleObj.get("WorkItemGuid").getAsString();
		Detail_PVIGuid = waitHandleObj.get("ProcessVersionInstanceGuid").getAsString();
		// A missing MessageItemGuid throws inside the guard and is ignored, so the field keeps the
		// value it had before.
		try {
			Detail_MessageItemGuid = waitHandleObj.get("MessageItemGuid").getAsString();
		} catch (Exception e) {
		}
		JsonObject activityObj = workflowInfo.get("ActivityInfo").getAsJsonObject();
		// Built before the operations loop because that loop can overwrite its SplitType.
		Detail_activityInfo = new MOATodoActivityInfoModel();
		Detail_activityInfo.ActivityDispName = activityObj.get("ActivityDispName").getAsString();
		Detail_activityInfo.ActivityGuid = activityObj.get("ActivityGuid").getAsString();
		Detail_activityInfo.ActivityName = activityObj.get("ActivityName").getAsString();
		Detail_activityInfo.SplitType = activityObj.get("SplitType").getAsString();
		Detail_activityInfo.CanPDFSign = activityObj.get("CanPDFSign").getAsString();
		AttachCompetence = activityObj.get("AttachCompetence").getAsString();
		// Cleared first, so if MaterialList is absent or not an array the list stays empty.
		Detail_materialList.clear();
		try {

			JsonArray materialArray = workflowInfo.get("MaterialList").getAsJsonArray();
			Detail_materialList = JsonUtil.<MOAMaterialInfoModel>DocumentJson(materialArray, MOAMaterialInfoModel.class, "MaterialInfo");
			for (MOAMaterialInfoModel material : Detail_materialList) {
				// When several materials have type webflowattach, the URL of the last one is kept.
				if (material.MaterialType.equals("webflowattach")) {
					Detail_DocDownloadUrl = MOABaseInfo.getOAInterfaceURL() + File.separator + "OAWebService/" + material.DownLoadUrl;
				}
			}

		} catch (Exception e) {
		}
		Detail_operationList.clear();
		// The getClass comparison parses only a real JsonArray; any other element, such as JSON
		// null or a single object, leaves the operation list empty.
		if (workflowInfo.get("OperationList").getClass() == JsonArray.class) {
			JsonArray operateArray = workflowInfo.get("OperationList").getAsJsonArray();
			for (JsonElement operateJE : operateArray) {
				MOAOperationModel moaOperationModel = new MOAOperationModel();
				JsonObject operateObj = operateJE.getAsJsonObject().get("OperationInfo").getAsJsonObject();
				moaOperationModel.OperationGuid = operateObj.get("OperationGuid").getAsString();
				moaOperationModel.OperationName = operateObj.get("OperationName").getAsString();
				moaOperationModel.Is_RequireOpinion = operateObj.get("Is_RequireOpinion").getAsString();
				moaOperationModel.Is_ShowOperationPage = operateObj.get("Is_ShowOperationPage").getAsString();
				moaOperationModel.DefaultOpinion = operateObj.get("DefaultOpinion").getAsString();
				moaOperationModel.IsSongPY = operateObj.get("IsSongPY").getAsString();
				moaOperationModel.PYNeedUsers = operateObj.get("PYNeedUsers").getAsString();
				moaOperationModel.OperationType = operateObj.get("OperationType").getAsString();
				// Target activities for this operation: the optional extra reading step first,
				// then the ones from the server in their given order.
				List<MOATargetActivityInfoModel> moaTargetActivityInfoModelList = new ArrayList<MOATargetActivityInfoModel>();
				// When IsSongPY and PYNeedUsers are both "1", a fixed target with ActivityGuid
				// "yuedu" is put at the head of the list with empty transactor models. The shared
				// activity SplitType is then set to "10", and this persists for every later
				// operation.
				if (moaOperationModel.IsSongPY.equals("1") && moaOperationModel.PYNeedUsers.equals("1")) {
					MOATargetActivityInfoModel yueduActivityInfoModel = new MOATargetActivityInfoModel();
					yueduActivityInfoModel.ActivityGuid = "yuedu";
					yueduActivityInfoModel.ActivityName = "阅读";
					yueduActivityInfoModel.Is_TargetTransactor_Editable = "10";
					yueduActivityInfoModel.TransactorAllowMaxCount = "0";
					yueduActivityInfoModel.Is_ShowSelectUser = "1";
					yueduActivityInfoModel.DefaultTransactorList = new MOATransactorModel();
					yueduActivityInfoModel.TransactorFilterList = new MOATransactorModel();
					moaTargetActivityInfoModelList.add(yueduActivityInfoModel);
					Detail_activityInfo.SplitType = "10";
				}
				// As with OperationList, only an actual array is read; otherwise the operation
				// keeps just the optional fixed target, or none.
				Class c = operateObj.get("TargetActivityList").getClass();
				if (JsonArray.class == c) {
					JsonArray targetActivityList = operateObj.get("TargetActivityList").getAsJsonArray();
					for (JsonElement targetactivityJE : targetActivityList) {
						JsonObject targetActivityInfoObj = targetactivityJE.getAsJsonObject().get("TargetActivityInfo").getAsJsonObject();

						MOATargetActivityInfoModel moaTargetActivityInfoModel = new MOATargetActivityInfoModel();
						moaTargetActivityInfoModel.ActivityGuid = targetActivityInfoObj.get("ActivityGuid").getAsString();
						moaTargetActivityInfoModel.ActivityName = targetActivityInfoObj.get("ActivityName").getAsString();
						moaTargetActivityInfoModel.Is_TargetTransactor_Editable = targetActivityInfoObj.get("Is_TargetTransactor_Editable").getAsString();
						moaTargetActivityInfoModel.TransactorAllowMaxCount = targetActivityInfoObj.get("TransactorAllowMaxCount").getAsString();
						moaTargetActivityInfoModel.Is_ShowSelectUser = targetActivityInfoObj.get("Is_ShowSelectUser").getAsString();
						MOATransactorModel defaultTransactor = new MOATransactorModel();
						// A default transactor that is not a JSON object, for example an empty
						// string or an array, becomes an empty MOATransactorModel. A target
						// therefore always carries a model and never null.
						if (targetActivityInfoObj.get("DefaultTransactorList").isJsonObject()) {
							JsonObject defObj = targetActivityInfoObj.get("DefaultTransactorList").getAsJsonObject();
							defaultTransactor.UserGuid = defObj.get("UserGuid").getAsString();
							defaultTransactor.UserName = defObj.get("UserName").getAsString();
							moaTargetActivityInfoModel.DefaultTransactorList = defaultTransactor;
						} else {
							moaTargetActivityInfoModel.DefaultTransactorList = new MOATransactorModel();
						}
						MOATransactorModel transactor = new MOATransactorModel();
						// The filter list follows the same rule as the default transactor just
						// above.
						if (targetActivityInfoObj.get("TransactorFilterList").isJsonObject()) {
							JsonObject transaObj = targetActivityInfoObj.get("TransactorFilterList").getAsJsonObject();
							transactor.UserGuid = transaObj.get("UserGuid").getAsString();
							transactor.UserName = transaObj.get("UserName").getAsString();
							moaTargetActivityInfoModel.TransactorFilterList = transactor;
						} else {
							moaTargetActivityInfoModel.TransactorFilterList = new MOATransactorModel();
						}

						moaTargetActivityInfoModelList.add(moaTargetActivityInfoModel);
					}
				}
				moaOperationModel.TargetActivityList = moaTargetActivityInfoModelList;
				Detail_operationList.add(moaOperationModel);
			}
		}
		Detail_flowinfoList.clear();
		// Only an actual array of FlowInfo entries replaces the cleared list; otherwise it stays
		// empty.
		Class c = workflowInfo.get("FlowInfoLst").getClass();
		if (JsonArray.class == c) {
			JsonArray flowArray = workflowInfo.get("FlowInfoLst").getAsJsonArray();
			Detail_flowinfoList = JsonUtil.<MOAFlowInfoModel>DocumentJson(flowArray, MOAFlowInfoModel.class, "FlowInfo");
		}

	}

	/**
	 * Parses a done item's detail. CanZWBJ is forced to "0", and the operation list is cleared and
	 * not refilled, so a done item has no operations. ProcessGuid, WorkItemGuid, PVIGuid and
	 * MessageItemGuid are not touched and keep their earlier values.
	 */
	public void getDoneDetailByJson(JsonObject object) {
		JsonObject userArea = object.get("UserArea").getAsJsonObject();
		JsonObject workflowInfo;
		// fall back to the alternate spelling of the workflow info key
		if (userArea.get("Workflowinfo") == null)
			workflowInfo = userArea.get("Worklowinfo").getAsJsonObject();
		else
			workflowInfo = userArea.get("Workflowinfo").getAsJsonObject();
		Detail_FormUrl = workflowInfo.get("FormShowUrl").getAsString();
		Detail_CanZWBJ = "0";
		Detail_Isfirst = workflowInfo.get("IsFirst").getAsString();
		Detail_PDFDownloadUrl = workflowInfo.get("PDFDownloadUrl").getAsString();
		// Here the activity info is mapped by JsonUtil in one call, where the to-do parser copies
		// its fields one by one.
		Detail_activityInfo = JsonUtil.DocumentJson(workflowInfo.getAsJsonObject("ActivityInfo"), MOATodoActivityInfoModel.class);
		AttachCompetence = workflowInfo.getAsJsonObject("ActivityInfo").get("AttachCompetence").getAsString();
		Detail_operationList.clear();
		Detail_materialList.clear();
		Detail_flowinfoList.clear();
		try {

			JsonArray materialArray = workflowInfo.get("MaterialList").getAsJsonArray();
			Detail_materialList = JsonUtil.<MOAMaterialInfoModel>DocumentJson(materialArray, MOAMaterialInfoModel.class, "MaterialInfo");
			for (MOAMaterialInfoModel material : Detail_materialList) {
				if (material.MaterialType.equals("webflowattach")) {
					Detail_DocDownloadUrl = MOABaseInfo.getOAInterfaceURL() + File.separator + "OAWebService/" + material.DownLoadUrl;
				}
			}

		} catch (Exception e) {
		}
		Class c = workflowInfo.get("FlowInfoLst").getClass();
		if (JsonArray.class == c) {
			JsonArray flowArray = workflowInfo.get("FlowInfoLst").getAsJsonArray();
			Detail_flowinfoList = JsonUtil.<MOAFlowInfoModel>DocumentJson(flowArray, MOAFlowInfoModel.class, "FlowInfo");
		}
	}

	/**
	 * Builds a javascript URL that calls addView with five string arguments for one flow step.
	 * Each value goes through JSONObject.quote, which wraps it in double quotes and escapes quotes
	 * and control characters. For example, an Opinion of ok "yes" becomes "ok \"yes\"", which
	 * keeps the script valid.
	 */
	public String getStepValue(MOAFlowInfoModel mfm) {
		String javaScriptStr = "javascript:addView(%s,%s,%s,%s,%s);";
		StepHtmlValue sv = new StepHtmlValue();
		sv.timeStr = mfm.HandleDateTime;
		sv.date = DateUtil.getDateStr(mfm.HandleDateTime);
		sv.time = DateUtil.getTimeByDateTimeStr(mfm.HandleDateTime);
		sv.content = mfm.Opinion;
		// Sender label pattern: handler name followed by the activity name in square brackets,
		// e.g. Li[Review].
		sv.sendName = mfm.HandleUserName + "[" + mfm.ActivityName + "]";
		return String.format(javaScriptStr, JSONObject.quote(sv.timeStr), JSONObject.quote(sv.date), JSONObject.quote(sv.time),
				JSONObject.quote(sv.content), JSONObject.quote(sv.sendName));
	}

	/**
	 * Plain holder for the five formatted step values; it is used only inside getStepValue.
	 */
	class StepHtmlValue {
		String timeStr = "";
		String date = "";
		String time = "";
		String content = "";
		String sendName = "";
	}

	/**
	 * Fixed file names, so each new download into these paths replaces the previous item's file.
	 */
	public static String getPDFFilePath() {
		return AppUtil.getStoragePath() + "/attach/todo/GW.pdf";
	}

	public static String getAIPFilePath() {
		return AppUtil.getStoragePath() + "/attach/todo/GW.aip";
	}

	/**
	 * Called from the constructor so the folder exists before anything is written to the PDF or
	 * AIP paths. The result of mkdirs is not checked.
	 */
	private void CreateFolder() {
		String filepath = AppUtil.getStoragePath() + "/attach/todo";
		File pdfFile = new File(filepath);
		if (!pdfFile.exists()) {
			pdfFile.mkdirs();
		}
	}

	public void getCommOpinion() {
		MOATodoGetCommOpinionTask commOpinionTask = new MOATodoGetCommOpinionTask(GetCommOpinionTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		commOpinionTask.start();
	}

	public void getUserOpinion() {
		MOATodoGetUserOpinion userOpinionTask = new MOATodoGetUserOpinion(GetUserOpinionTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		userOpinionTask.start();
	}

	/**
	 * Only the OpinionList lookup is guarded: a missing list gives an empty result, but a missing
	 * UserArea throws.
	 */
	public List<MOATodoOpinionModel> getOpinionByJson(JsonObject object) {
		List<MOATodoOpinionModel> opinions = new ArrayList<MOATodoOpinionModel>();
		JsonObject userArea = object.get("UserArea").getAsJsonObject();
		try {
			JsonArray opinionArray = userArea.get("OpinionList").getAsJsonArray();
			opinions = JsonUtil.<MOATodoOpinionModel>DocumentJson(opinionArray, MOATodoOpinionModel.class, "OpinionInfo");
		} catch (Exception e) {
		}

		return opinions;

	}

	/**
	 * Picking an entry appends its text to whatever the EditText already holds instead of
	 * replacing it, and the list dialog closes after the click.
	 */
	public void showIOSAlter(final String[] operate, final EditText et) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("意见选择");
		builder.setItems(operate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				et.append(operate[which]);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The itemguid argument is sent as the task's MaterialInstanceGuid.
	 */
	public void delTodoAttach(String messageitemguid, String itemguid) {
		MOAWorkflow_DeleteAttachTask deltask = new MOAWorkflow_DeleteAttachTask(DeleteTaskId,
				(BaseTask.BaseTaskCallBack) activity);
		deltask.MessageItemGuid = messageitemguid;
		deltask.MaterialInstanceGuid = itemguid;
		deltask.start();
	}

	// 待办自定义地址
	public static String getTodoCustomURL() {
		return FrmDBService.getConfigValue("TodoCustomURL");
	}

	/**
	 * Copies the CustomURL intent extra into stored config. An absent or empty extra deletes the
	 * stored key, so an earlier custom URL does not carry over to the next launch.
	 */
	public static void setTodoCustomURL(Activity activity) {
		String customURL = activity.getIntent().getStringExtra("CustomURL");
		if (customURL != null && customURL.length() > 0) {
			FrmDBService.setConfigValue("TodoCustomURL", customURL);
		} else {
			FrmDBService.deleteConfigValue("TodoCustomURL");
		}
	}

	/**
	 * Unlike the other requests, this task gets no task id or activity callback; its result
	 * reaches the caller only through the RefreshHandler passed in.
	 */
	public void startProcess(String pviguid, BaseRequestor.RefreshHandler currefreshHandler) {
		MOAStartProcessTask task = new MOAStartProcessTask(pviguid);
		task.refreshHandler = currefreshHandler;
		task.start();
	}
}
