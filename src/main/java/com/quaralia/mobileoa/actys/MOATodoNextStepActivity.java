/*
 * Screen where a to-do item is sent on to its next workflow step. onCreate reads the operation,
 * message guid, pdf mode and optional preselected target guids from the intent. initLayout then
 * builds a header, one ChoosePersonViewHolder row per target activity according to the split type
 * in MOATodoAction.Detail_activityInfo, and an opinion panel. The holders in choosePersonLst keep
 * each target's chosen users keyed by user guid, and checkedCallBack and removeUser keep them in
 * step with the person picker and the edit views by matching on target activity guid. The nav
 * bar's right button either uploads the signed PDF first, with refresh then calling Commit, or
 * calls Commit directly; the deal task's result comes back through refresh and FrmTaskDealFlow,
 * which ends the screen with RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.quaralia.mobileoa.model.MOAOperationModel;
import com.quaralia.mobileoa.model.MOATargetActivityInfoModel;
import com.quaralia.mobileoa.model.MOATodoOpinionModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.task.MOADealWaitHandleTask;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MOATodoNextStepActivity extends MOABaseActivity implements
		ActionSheet.MenuItemClickListener, View.OnClickListener,
		BaseTask.BaseTaskCallBack, MOAChoosePersonActivity.CheckCallBack,
		EpointEditTextView.EpointEditTextCallBack {

	/**
	 * Semicolon-separated target activity guids. It is set from the intent only when that extra is
	 * present, appended to in addSplitType10, and searched in addSplitType20. Commit treats null
	 * or empty as the single-target case.
	 */
	String chooseTargetGuids;
	LinearLayout linActivityInfo;
	LinearLayout alloperateLin;
	LinearLayout linCurrentTarget;
	LinearLayout linBottom;
	LinearLayout linImportDegree;

	TextView tvImportDegree;

	TextView tvCurrentStepName;
	TextView tvCurrentOperationName;
	TextView tvCurrentTargetName;
	MOAOperationModel currentOperation;
	MOATargetActivityInfoModel currentTargetModel;
	EditText etOpinion;
	Button btnPersonOpinion;
	Button btnCommOpinion;
	ToggleButton togSendMessage;
	/**
	 * Mirrors the send-message toggle; Commit turns it into SendSms "1" or "0".
	 */
	boolean messageIssend = false;

	HashMap<String, String> activityHandlerPerson = new HashMap<String, String>();
	public String MessageItemGuid;
	public String PdfOrNodes;
	public String Nodes;

	MOATodoAction moaTodoAction;
	MOAContactAction moaContactAction;

	/**
	 * One holder per target row built by addOperationLayout; Commit, checkedCallBack and
	 * removeUser all walk this list.
	 */
	List<ChoosePersonViewHolder> choosePersonLst = new ArrayList<ChoosePersonViewHolder>();

	/**
	 * Null means the templates have not been fetched yet; onClick requests them and refresh stores
	 * the parsed list, so each kind is fetched at most once per screen.
	 */
	List<MOATodoOpinionModel> commOpinionLst = null;
	List<MOATodoOpinionModel> userOpinionLst = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setLayout so the views inflated for this screen are created under this theme.
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		setLayout(R.layout.moa_todo_nextstep_layout);
		getNbBar().setNBTitle("事项处理");
		moaTodoAction = new MOATodoAction(this);
		moaContactAction = new MOAContactAction(this);
		Intent detailIntent = getIntent();
		currentOperation = (MOAOperationModel) detailIntent
				.getSerializableExtra("operationmodel");
		MessageItemGuid = detailIntent.getStringExtra("messageitemguid");
		PdfOrNodes = detailIntent.getStringExtra("pdfornodes");
		Nodes = detailIntent.getStringExtra("pdfcontent");
		if (detailIntent.hasExtra("choosetargetguids")) {
			chooseTargetGuids = detailIntent.getStringExtra("choosetargetguids");
			Log.i("choosetarget", chooseTargetGuids);
		}
		getNbBar().nbRightText.setText("提交");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		// initLayout reads currentOperation, so it has to run after the intent extras are read.
		initLayout();
	}

	@InjectView(R.id.linAllView)
	LinearLayout linAllView;
	String[] opinionLst;

	public void initLayout() {
		linActivityInfo = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.moa_todonextstep_top_layout, null);
		tvCurrentStepName = (TextView) linActivityInfo
				.findViewById(R.id.moa_todonext_currentstep);
		tvCurrentOperationName = (TextView) linActivityInfo
				.findViewById(R.id.moa_todonext_currentOperate);
		tvCurrentTargetName = (TextView) linActivityInfo
				.findViewById(R.id.moa_todonext_currenttarget);
		// Reads the static MOATodoAction.Detail_activityInfo, so that object must already be
		// filled when this screen opens.
		tvCurrentStepName
				.setText(MOATodoAction.Detail_activityInfo.ActivityName);
		tvCurrentOperationName.setText(currentOperation.OperationName);
		linCurrentTarget = (LinearLayout) linActivityInfo
				.findViewById(R.id.linCurrentTarget);
		linCurrentTarget.setOnClickListener(this);

		// 总体布局
		linAllView.addView(linActivityInfo);
		String splitType = MOATodoAction.Detail_activityInfo.SplitType;
		// 分支布局
		alloperateLin = new LinearLayout(this);
		alloperateLin.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		alloperateLin.setOrientation(LinearLayout.VERTICAL);
		linAllView.addView(alloperateLin);
		// With no target branches only the toast is shown, and the opinion panel and its listeners
		// are not built.
		if (currentOperation.TargetActivityList == null
				|| currentOperation.TargetActivityList.size() == 0) {
			EpointToast.showLong(MOATodoNextStepActivity.this, "未配置下一步活动分支");
		} else {
			// Split type "10" adds every target, "20" adds only targets whose guid appears in
			// chooseTargetGuids, and "30" shows one target at a time, starting with the first,
			// which the user can switch through linCurrentTarget. Any other value adds no rows but
			// still builds the opinion panel.
			if (splitType.equals("10")) {
				linCurrentTarget.setVisibility(View.GONE);
				addSplitType10();
			} else if (splitType.equals("20")) {
				linCurrentTarget.setVisibility(View.GONE);
				addSplitType20();
			} else if (splitType.equals("30")) {
				linCurrentTarget.setVisibility(View.VISIBLE);
				if (currentOperation.TargetActivityList.size() > 0) {
					currentTargetModel = currentOperation.TargetActivityList
							.get(0);
					addSplitType30();
					setCurrentTarget();
				}
			}
			linBottom = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.moa_todo_opinion, null);
			linAllView.addView(linBottom);
			etOpinion = (EditText) linBottom.findViewById(R.id.etTodoOpinion);
			// A non-empty DefaultOpinion from the operation pre-fills the opinion field.
			if (!currentOperation.DefaultOpinion.equals("")) {
				etOpinion.setText(currentOperation.DefaultOpinion);
			}
			btnPersonOpinion = (Button) linBottom
					.findViewById(R.id.btnPersonOpinion);
			btnPersonOpinion.setOnClickListener(this);
			btnCommOpinion = (Button) linBottom
					.findViewById(R.id.btncommOpinion);
			btnCommOpinion.setOnClickListener(this);
			togSendMessage = (ToggleButton) linBottom
					.findViewById(R.id.tbsendMessage);
			togSendMessage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

				@Override
				public void onToggle(boolean on) {
					messageIssend = on;
				}
			});
			linImportDegree = (LinearLayout) linBottom
					.findViewById(R.id.linImport);
			linImportDegree.setOnClickListener(this);
			tvImportDegree = (TextView) linBottom.findViewById(R.id.tvImport);
			tvImportDegree.setText("一般");
			// Tag 1 for "一般" matches the itemPosition + 1 numbering used in onClick. Commit sends
			// the tag's toString, so the default degree goes out as "1".
			tvImportDegree.setTag(1);
			// "20" submits straight away without waiting for user input. This runs last, after
			// every field Commit reads has been set.
			if (currentOperation.Is_ShowOperationPage.equals("20")) {
				Commit();
			}
		}
	}

	private void setCurrentTarget() {
		tvCurrentTargetName.setText(currentTargetModel.ActivityName);
	}

	/**
	 * 全部送
	 */
	public void addSplitType10() {
		for (MOATargetActivityInfoModel tam : currentOperation.TargetActivityList) {
			// Builds a trailing-semicolon list; for targets g1 and g2 the text gains "g1;g2;".
			chooseTargetGuids += tam.ActivityGuid + ";";
			addOperationLayout(tam);
		}
	}

	/**
	 * 自由送
	 */
	public void addSplitType20() {
		for (MOATargetActivityInfoModel tam : currentOperation.TargetActivityList) {
			// contains is a substring test on the whole guid string, not a match on separate
			// items.
			if (chooseTargetGuids.contains(tam.ActivityGuid)) {
				addOperationLayout(tam);
			}
		}
	}

	/**
	 * 选择1个
	 */
	public void addSplitType30() {
		addOperationLayout(currentTargetModel);
	}

	/**
	 * Inflates one operation row and tags both the row and its add button with the target model.
	 * The row is not attached to any parent here.
	 */
	public void addPYType(MOATargetActivityInfoModel mtm) {
		LinearLayout linOperationLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.moa_todonext_operation_layout, null);
		ImageButton ibadduser = (ImageButton) linOperationLayout
				.findViewById(R.id.ibAddUser);
		ibadduser.setOnClickListener(new AddPersonOnclick());
		ibadduser.setTag(mtm);
		linOperationLayout.setTag(mtm);
		TextView tvTargetName = (TextView) linOperationLayout
				.findViewById(R.id.tvActvityName);
		tvTargetName.setText(mtm.ActivityName);
	}

	/**
	 * refresh tells the upload result and the deal result apart by these ids.
	 */
	int UploadFileTaskId = 91;
	int DealTaskId = 92;

	/**
	 * 添加普通类型分支，选择人
	 * 
	 * @param mtm
	 */
	public void addOperationLayout(MOATargetActivityInfoModel mtm) {
		// The holder's constructor inflates the row and attaches it to alloperateLin itself, so
		// recording the holder is the only step left.
		ChoosePersonViewHolder choosePersonView = new ChoosePersonViewHolder(
				mtm);
		choosePersonLst.add(choosePersonView);
	}

	/**
	 * One target branch row: its views, its target model, and the selected users keyed by user
	 * guid, whose keys become that target's HandlePerson in Commit.
	 */
	class ChoosePersonViewHolder {
		ImageButton ibadduser;
		TextView tvChoosedPerson;
		EpointEditTextView eetv;
		TextView tvActivityName;
		MOATargetActivityInfoModel targetModel;
		HashMap<String, Object> choosedPerson = new HashMap<String, Object>();
		String Is_ShowSelectUser = "";
		ChoosePersonViewHolder currentChooseModel;

		public ChoosePersonViewHolder(MOATargetActivityInfoModel mtm) {
			LinearLayout linOperationLayout = (LinearLayout) LayoutInflater
					.from(MOATodoNextStepActivity.this).inflate(
							R.layout.moa_todonext_operation_layout, null);

			ibadduser = (ImageButton) linOperationLayout
					.findViewById(R.id.ibAddUser);
			tvChoosedPerson = (TextView) linOperationLayout
					.findViewById(R.id.tvChoosedPerosn);
			eetv = (EpointEditTextView) linOperationLayout
					.findViewById(R.id.eetChoosePerson);
			eetv.setVisible(false);
			// The activity guid doubles as the edit view's tag so removeUser can find the holder
			// that owns a given edit view.
			eetv.EETTAG = mtm.ActivityGuid;
			targetModel = mtm;
			tvActivityName = (TextView) linOperationLayout
					.findViewById(R.id.tvActvityName);
			tvActivityName.setText(mtm.ActivityName);
			// "10" marks the handler as editable, which shows the add button. Otherwise the button
			// and the count are hidden and only the defaults can apply.
			if (mtm.Is_TargetTransactor_Editable.equals("10")) {
				ibadduser.setOnClickListener(new AddPersonOnclick());
				alloperateLin.addView(linOperationLayout);
				currentChooseModel = this;
				// The add button's tag must be the holder, because AddPersonOnclick casts getTag
				// to ChoosePersonViewHolder.
				ibadduser.setTag(currentChooseModel);
			} else {
				ibadduser.setVisibility(View.GONE);
				tvChoosedPerson.setVisibility(View.GONE);
				alloperateLin.addView(linOperationLayout);
				currentChooseModel = this;
			}
			Is_ShowSelectUser = mtm.Is_ShowSelectUser;
			// Only "1" shows the row, and Commit then insists on at least one selected handler for
			// it.
			if (mtm.Is_ShowSelectUser.equals("1")) {
				linOperationLayout.setVisibility(View.VISIBLE);
			} else {
				linOperationLayout.setVisibility(View.GONE);
			}

			// Parses the default handlers from parallel semicolon lists. For example, guids
			// "g1;g2" with names "A; B" give g1→"A" and g2→"B", because names are trimmed. Empty
			// guid entries are skipped, and the names list must have at least as many entries as
			// the guids list.
			if (mtm.DefaultTransactorList != null
					&& !mtm.DefaultTransactorList.UserGuid.equals("")) {
				String[] guids = mtm.DefaultTransactorList.UserGuid.split(";");
				String[] names = mtm.DefaultTransactorList.UserName.split(";");
				ArrayList<String> userguid = new ArrayList<String>();
				ArrayList<String> username = new ArrayList<String>();
				ArrayList<String> depLst = new ArrayList<String>();
				for (int i = 0; i < guids.length; i++) {
					String guid = guids[i];
					String name = names[i].trim();
					if (!guid.equals("")) {
						userguid.add(guid);
						username.add(name);
						depLst.add("");
						// Each value is the contact detail looked up by guid, so defaults are
						// stored in the same map that the picker's checkObject later replaces.
						choosedPerson.put(guid,
								moaContactAction.getUserDetailByGuid(guid));
					}
				}
				eetv.setUsers(username, userguid, depLst);
				tvChoosedPerson.setText("" + userguid.size());
			}
		}
	}

	@Override
	public void refresh(int taskId, Object obj) {
		// Every task result clears the loading indicator first, whichever branch follows.
		hideLoading();
		if (taskId == UploadFileTaskId) {
			// The upload result is a Boolean. Commit runs whether or not the upload succeeded, and
			// the toast appears only on success.
			boolean issuccess = (Boolean) obj;
			if (issuccess) {
				EpointToast.showShort(getActivity(), "处理完成!");
			}
			Commit();
		} else if (taskId == DealTaskId) {
			// FrmTaskDealFlow handles the deal response; its deal callback reports success,
			// returns RESULT_OK to the caller and closes this screen.
			new FrmTaskDealFlow(this, (JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							EpointToast.showShort(getActivity(), "处理完成!");
							setResult(RESULT_OK);
							finish();
						}
					}, null, null, null).dealFlow();
		} else if (taskId == MOATodoAction.GetCommOpinionTaskId || taskId == MOATodoAction.GetUserOpinionTaskId) {
			new FrmTaskDealFlow(this, (JsonObject) obj,
					new FrmTaskDealFlow.BusinessOperation() {

						@Override
						public void deal() {
							if (taskId == MOATodoAction.GetCommOpinionTaskId) {
								commOpinionLst = moaTodoAction
										.getOpinionByJson((JsonObject) obj);
								showAlert(commOpinionLst);
							} else {
								userOpinionLst = moaTodoAction
										.getOpinionByJson((JsonObject) obj);
								showAlert(userOpinionLst);
							}
						}
					}, null, null, null).dealFlow();
		}
	}

	@Override
	public void checkedCallBack(String tag, ArrayList<MOAUserModel> userList,
			HashMap<String, Object> checkObject) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> guids = new ArrayList<String>();
		ArrayList<String> dpList = new ArrayList<String>();
		for (MOAUserModel model : userList) {
			guids.add(model.UserGuid);
			names.add(model.DisplayName);
			dpList.add(model.OUGuid);
		}
		for (ChoosePersonViewHolder cm : choosePersonLst) {
			String cmtag = cm.targetModel.ActivityGuid;
			if (cmtag.equals(tag)) {
				// The holder now uses the picker's map as its selection, so its keys drive
				// HandlePerson in Commit.
				cm.choosedPerson = checkObject;
				cm.eetv.setUsers(names, guids, dpList);
				cm.tvChoosedPerson.setText("" + names.size());
			}
		}
	}

	class AddPersonOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only editable rows have the holder set as their tag, and only those rows get this
			// listener.
			ChoosePersonViewHolder tag = (ChoosePersonViewHolder) v.getTag();
			Intent intent = new Intent(getActivity(),
					MOAChoosePersonActivity.class);
			intent.putExtra("CheckTag", tag.targetModel.ActivityGuid);
			// The picker reports back through this static callback, so it must be set before the
			// picker starts.
			MOAChoosePersonActivity.checkCallBack = MOATodoNextStepActivity.this;
			intent.putExtra("TransactorFilterUserNames",
					tag.targetModel.TransactorFilterList.UserName);
			intent.putExtra("TransactorFilterUserGuids",
					tag.targetModel.TransactorFilterList.UserGuid);
			if (tag.choosedPerson != null) {
				// The current selection is sent along under "CheckObjct" when present.
				intent.putExtra("CheckObjct", tag.choosedPerson);
			}
			startActivity(intent);
		}

	}

	@Override
	public void removeUser(EpointEditTextView editTextView) {
		for (ChoosePersonViewHolder cm : choosePersonLst) {
			EpointEditTextView eet = cm.eetv;
			if (eet.EETTAG.equals(editTextView.EETTAG)) {
				cm.eetv = editTextView;
				cm.tvChoosedPerson.setText("" + editTextView.getGuidList().size());
				List<String> guids = editTextView.getGuidList();
				HashMap<String, Object> selPerson = new HashMap<String, Object>();
				for(String guid:guids){
					if(cm.choosedPerson.containsKey(guid)){
						selPerson.put(guid, cm.choosedPerson.get(guid));
					}
				}
				cm.choosedPerson.clear();
				cm.choosedPerson.putAll(selPerson);
			}
		}
	}

	@Override
	public void onItemClick(int itemPosition) {
		// opinionLst must already be filled by showAlert; the picked text replaces the field and
		// adds a trailing newline.
		etOpinion.setText(opinionLst[itemPosition] + "\n");
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// The PDF is uploaded first only when sign write type is 0, the file exists and the mode
		// is "pdf". Each submission gets a fresh random attachGuid, and refresh calls Commit once
		// the upload reports back.
		if (MOABaseInfo.getSignWriteType() == 0
				&& new File(MOATodoAction.getPDFFilePath()).exists()
				&& "pdf".equals(PdfOrNodes)) {
			List<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("attachGuid", UUID.randomUUID().toString());
			map.put("path", MOATodoAction.getPDFFilePath());
			map.put("name", "GW.pdf");
			maps.add(map);
			MOAAttachUploadTask task = new MOAAttachUploadTask(
					UploadFileTaskId, this);
			task.attches = maps;
			// The upload is linked to the current message item through its guid.
			task.clientGuid = MessageItemGuid;

			task.type = "PDF";
			task.start();
		} else {
			Commit();
		}
	}

	/**
	 * Checks the required opinion, builds the handler lists and starts the deal task. Both early
	 * returns hide the loading indicator.
	 */
	public void Commit() {
		// Loading is shown before validation, so each failing check below has to hide it again.
		showLoading();
		MOADealWaitHandleTask dealModel = new MOADealWaitHandleTask(DealTaskId,
				this);
		// "10" means an opinion is required, and an empty field stops the submission.
		if (currentOperation.Is_RequireOpinion.equals("10")
				&& etOpinion.getText().toString().equals("")) {
			EpointToast.showShort(getActivity(), "请填写意见");
			hideLoading();
		} else {
			dealModel.MessageItemGuid = MessageItemGuid;
			dealModel.Opinion = etOpinion.getText().toString();
			dealModel.OperationGuid = currentOperation.OperationGuid;
			if (messageIssend) {
				dealModel.SendSms = "1";
			} else {
				dealModel.SendSms = "0";
			}
			dealModel.SendSms_JJCD = tvImportDegree.getTag().toString();
			dealModel.PdfOrNodes = PdfOrNodes;
			// Only "pdf" and "nodes" are passed through; "nodes" also sends the text from the
			// pdfcontent extra, and any other value sends empty strings for both fields.
			if (PdfOrNodes.equals("pdf")) {
				// 只是pdf
				dealModel.PdfOrNodes = "pdf";
			} else if (PdfOrNodes.equals("nodes")) {
				dealModel.PdfOrNodes = "nodes";
				dealModel.PDFContent = Nodes;
			} else {
				dealModel.PdfOrNodes = "";
				dealModel.PDFContent = "";
			}

			List<MOADealTargetActivityModel> dealPersons = new ArrayList<MOADealTargetActivityModel>();
			// When IsSongPY and PYNeedUsers are both "1", holders fill two flat lists instead of
			// dealPersons: the "yuedu" target fills YueDuUserGuidLst and any other target fills
			// PiBanUserGuidLst, with a later holder overwriting an earlier one. In this case
			// dealPersons stays empty.
			if (currentOperation.IsSongPY.equals("1")
					&& currentOperation.PYNeedUsers.equals("1")) {
				chooseTargetGuids.split(";");
				for (ChoosePersonViewHolder cm : choosePersonLst) {
					MOADealTargetActivityModel target = new MOADealTargetActivityModel();
					target.ActivityGuid = cm.targetModel.ActivityGuid;
					target.HandlePerson = getChoosePersonGuids(cm.choosedPerson);
					if (target.ActivityGuid.equals("yuedu")) {
						dealModel.YueDuUserGuidLst = target.HandlePerson;
					} else {
						dealModel.PiBanUserGuidLst = target.HandlePerson;
					}
				}
			} else {
				dealModel.PiBanUserGuidLst = "";
				dealModel.YueDuUserGuidLst = "";
				// With no target guid list this is the one-at-a-time case, so currentTargetModel
				// decides the activity. The handlers come from holders with that guid, and the
				// last match wins.
				if (chooseTargetGuids == null
						|| chooseTargetGuids.equals("")) {
					String activityguid = currentTargetModel.ActivityGuid;
					String handlerperson = "";
					for (ChoosePersonViewHolder cm : choosePersonLst) {
						if (cm.targetModel.ActivityGuid.equals(activityguid)) {
							handlerperson = getChoosePersonGuids(cm.choosedPerson);
							// A visible row with no selected handler stops the submission with a
							// toast.
							if(cm.Is_ShowSelectUser.equals("1")&&handlerperson.equals("")){
								ToastUtil.toastShort(getActivity(), "请选择处理人!");
								hideLoading();
								return;
							}
						}
					}
					MOADealTargetActivityModel target = new MOADealTargetActivityModel();
					target.ActivityGuid = activityguid;
					target.HandlePerson = handlerperson;
					dealPersons.add(target);
				} else {
					// With a target guid list, each holder becomes one deal entry in list order,
					// each checked the same way for a required handler.
					for (ChoosePersonViewHolder cm : choosePersonLst) {
						MOADealTargetActivityModel target = new MOADealTargetActivityModel();
						target.ActivityGuid = cm.targetModel.ActivityGuid;
						String sendpersons = getChoosePersonGuids(cm.choosedPerson);
						if(cm.Is_ShowSelectUser.equals("1")&&sendpersons.equals("")){
							ToastUtil.toastShort(getActivity(), "请选择处理人!");
							hideLoading();
							return;
						}
						target.HandlePerson =sendpersons;
						dealPersons.add(target);
					}
				}
			}
			dealModel.dealPersons = dealPersons;
			dealModel.start();
		}
	}

	/**
	 * Joins the selected user guids with a trailing ";" in HashMap order, for example "u1;u2;". An
	 * empty map gives "".
	 */
	private String getChoosePersonGuids(HashMap<String, Object> choosedPerson) {
		String guids = "";
		Set<Map.Entry<String, Object>> set = choosedPerson.entrySet();
		for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it
				.hasNext();) {
			Map.Entry<String, Object> me = it.next();
			guids += me.getKey() + ";";
		}
		return guids;
	}

	@Override
	public void onClick(View v) {
		if (v == linCurrentTarget) {
			// Names are listed in TargetActivityList order so the chosen item position indexes
			// straight back into that list.
			String[] operate = new String[currentOperation.TargetActivityList
					.size()];
			for (int i = 0; i < currentOperation.TargetActivityList.size(); i++) {
				operate[i] = currentOperation.TargetActivityList.get(i).ActivityName;
			}
			ActionSheet menuView = new ActionSheet(getActivity());
			menuView.setCancelButtonTitle("取消");
			menuView.addItems(operate);
			menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

				@Override
				public void onItemClick(int itemPosition) {// 0开始
					MOATargetActivityInfoModel picked = currentOperation.TargetActivityList
							.get(itemPosition);
					if (itemPosition < currentOperation.TargetActivityList
							.size()) {
						// Picking the target already shown keeps its row and selection. A
						// different target clears the rows and builds a new holder for it.
						if (currentTargetModel != null) {
							if (currentTargetModel != picked) {
								currentTargetModel = picked;
								alloperateLin.removeAllViews();
								addSplitType30();
							}
						} else {
							currentTargetModel = picked;
							alloperateLin.removeAllViews();
							addSplitType30();
						}

						setCurrentTarget();
					}
				}
			});
			menuView.setCancelableOnTouchMenuOutside(true);
			menuView.showMenu();
		} else if (v == linImportDegree) {
			// Labels for the three degrees; the stored tag is the 1-based position as a string, so
			// "紧急" becomes "3".
			final String[] degrees = new String[] { "一般", "重要", "紧急" };
			ActionSheet menuView = new ActionSheet(getActivity());
			menuView.setCancelButtonTitle("取消");
			menuView.addItems(degrees);
			menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

				@Override
				public void onItemClick(int itemPosition) {// 0开始
					String deg = degrees[itemPosition];
					tvImportDegree.setText(deg);
					tvImportDegree.setTag(String.valueOf(itemPosition + 1));
				}
			});
			menuView.setCancelableOnTouchMenuOutside(true);
			menuView.showMenu();
		} else if (v == btnCommOpinion) {
			// The first tap starts a fetch that refresh completes; later taps reuse the cached
			// list.
			if (commOpinionLst == null) {
				moaTodoAction.getCommOpinion();
			} else {
				showAlert(commOpinionLst);
			}
		} else if (v == btnPersonOpinion) {
			if (userOpinionLst == null) {
				moaTodoAction.getUserOpinion();
			} else {
				showAlert(userOpinionLst);
			}
		}

	}

	private void showAlert(List<MOATodoOpinionModel> lst) {
		// An empty template list only shows a toast. Otherwise opinionLst is filled before the
		// alert opens, which onItemClick relies on when it indexes into it.
		if (lst.size() == 0) {
			EpointToast.showShort(getActivity(), "无模板!");
		} else {
			opinionLst = new String[lst.size()];
			for (int i = 0; i < lst.size(); i++) {
				opinionLst[i] = lst.get(i).OpinionText;
			}
			moaTodoAction.showIOSAlter(opinionLst, etOpinion);
		}
	}

}
