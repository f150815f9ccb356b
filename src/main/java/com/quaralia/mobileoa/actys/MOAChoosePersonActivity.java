/*
 * A people picker that returns either a set of checked users or one chosen user to whoever started
 * it, through static callbacks. Department lists are loaded synchronously from MOAContactAction.
 * Address groups and books are requested asynchronously, and their results arrive in refresh. Each
 * list row is a HashMap whose "type" is "ou" or "user", and initCheckStatus has to run again every
 * time data is replaced. checkObject keeps the selection across list switches, and ouGuidCacheList
 * acts as a stack of visited department guids that drives back navigation.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.FrmSearchBar;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.ToastUtil;
import com.quaralia.mobileoa.action.MOAContactAction;
import com.quaralia.mobileoa.adapter.MOAContactOuAdapter;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The activity is its own click, search, row-click and task-result listener, so every UI event and
 * async result is handled here.
 */
public class MOAChoosePersonActivity extends MOABaseActivity implements View.OnClickListener,
		FrmSearchBar.SearchActionListener, AdapterView.OnItemClickListener, BaseTask.BaseTaskCallBack {
	/**
	 * The value read from this extra is kept in Tag and handed back unchanged to both callbacks,
	 * so the caller can tell which request is being answered.
	 */
	public static final String CheckTag = "CheckTag";// 用于回调识别
	/**
	 * A non-null string under this key switches the picker to single choice, and that string is
	 * also the message to forward.
	 */
	public static final String Choose_Tag_Single = "Choose_Tag_Single";// 单选
	/**
	 * Preselected users arrive under this key as a serializable map keyed by UserGuid, the same
	 * shape that checkedCallBack returns.
	 */
	public static final String CheckObjct = "CheckObjct";// 已选中人员

	/**
	 * Both filter extras are semicolon-separated lists that are paired by position, name n with
	 * guid n.
	 */
	public static final String TransactorFilterUserNamesTAG = "TransactorFilterUserNames";
	public static final String TransactorFilterUserGuidsTAG = "TransactorFilterUserGuids";

	/**
	 * This key is read only in single-choice mode, and the code branches on 0, 1, 2 and 3.
	 */
	public static final String MsgType = "MsgType";// 单选聊天,0文字,1图片,2文件,3语音留言

	String Tag;// 标记选择人员的功能
	boolean isSingleChoose;// 标记是不是单选
	String TransactorFilterUserGuids;// 根据UserGuid限制选择人
	String TransactorFilterUserNames;// 根据UserName限制选择人

	/**
	 * The map goes from UserGuid to the row map itself, so a selected row and its entry here are
	 * the same object.
	 */
	HashMap<String, Object> checkObject;// 用来缓存得到的结果
	EpointGridPopView popupWindow;

	MOAContactAction contactAction;
	ArrayList<HashMap<String, Object>> data;

	String singleChooseMsg;// 用于单选转发
	/**
	 * A value of -1 means no MsgType was supplied, and then a single choice returns at once
	 * without a confirmation dialog.
	 */
	int singleChooseMsgType = -1;

	boolean isGroup;// false 部门,true 地址群
	MOAContactOuAdapter adapter;

	String groupGuid;// 当前选中的地址群的OUGuid
	/**
	 * The first entry is the root department "". Each department opened is pushed onto the end,
	 * and backAction pops from the end.
	 */
	ArrayList<String> ouGuidCacheList;

	/**
	 * Both callbacks are static, so the caller has to assign them before starting the activity. If
	 * a callback is null, the result is dropped.
	 */
	public static CheckCallBack checkCallBack;
	public static SingleCheckCallBack singleCheckCallBack;

	@InjectView(R.id.moa_chooseperson_back_tv)
	TextView backTv;
	@InjectView(R.id.moa_chooseperson_checkall_tv)
	TextView checkAllTv;
	@InjectView(R.id.moa_chooseperson_clear_tv)
	TextView clearTv;
	@InjectView(R.id.moa_chooseperson_opterator_iv)
	ImageView operatorIv;
	@InjectView(R.id.moa_chooseperson_listview)
	ListView listView;
	@InjectView(R.id.moa_chooseperson_line)
	View line;
	@InjectView(R.id.moa_chooseperson_bar)
	LinearLayout topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_chooseperson);
		initView();
	}

	private void initView() {
		new FrmSearchBar(getRootView(), this);
		getNbBar().setNBTitle("人员选择");

		backTv.setOnClickListener(this);
		checkAllTv.setOnClickListener(this);
		clearTv.setOnClickListener(this);
		operatorIv.setOnClickListener(this);

		Tag = getIntent().getStringExtra(CheckTag);
		TransactorFilterUserNames = getIntent().getStringExtra(TransactorFilterUserNamesTAG);
		TransactorFilterUserGuids = getIntent().getStringExtra(TransactorFilterUserGuidsTAG);

		singleChooseMsg = getIntent().getStringExtra(Choose_Tag_Single);// 仅单选时传入

		// Falling back to an empty map lets every later use of checkObject skip null checks.
		checkObject = (HashMap<String, Object>) getIntent().getSerializableExtra(CheckObjct);
		if (checkObject == null) {
			checkObject = new HashMap<String, Object>();
		}
		ouGuidCacheList = new ArrayList<String>();
		ouGuidCacheList.add("");
		listView.setOnItemClickListener(this);
		contactAction = new MOAContactAction((MOABaseActivity) getActivity());

		// With a name filter present, only the listed users are shown instead of the root
		// department list.
		if (TransactorFilterUserNames != null && !"".equals(TransactorFilterUserNames.trim())) {
			dealTransactorFilter();
		} else {
			data = contactAction.getAllUserByOuGuid("");
		}

		// Check flags have to be set before the adapter is built, so that preselected users appear
		// checked on the first draw.
		initCheckStatus();

		adapter = new MOAContactOuAdapter(data, getActivity());

		// Single mode hides the confirm button. Multi mode shows it with the current selection
		// count, for example "确定(3)".
		if (singleChooseMsg != null) {// 单选
			if (getIntent().hasExtra(MsgType)) {
				singleChooseMsgType = getIntent().getIntExtra(MsgType, 0);
			}
			isSingleChoose = true;
			adapter.setSingleChoose();
			getNbBar().nbRightText.setVisibility(View.GONE);
		} else {
			isSingleChoose = false;
			getNbBar().nbRightText.setVisibility(View.VISIBLE);
			getNbBar().nbRightText.setText("确定(" + checkObject.size() + ")");
		}
		listView.setAdapter(adapter);
	}

	/**
	 * 显示指定人员
	 */
	private void dealTransactorFilter() {
		topBar.setVisibility(View.GONE);
		// For example, names "A;B" with guids "g1;g2" give two user rows, A/g1 and B/g2, each with
		// an empty Title.
		String[] names = TransactorFilterUserNames.split(";");
		String[] guids = TransactorFilterUserGuids.split(";");
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		// data may already hold a list, so it is emptied before the filtered rows are added.
		data.clear();
		for (int n = 0; n < names.length; n++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DisplayName", names[n]);
			map.put("UserGuid", guids[n]);
			map.put("Title", "");
			map.put("type", "user");
			data.add(map);
		}
	}

	@Override
	public void onClick(View view) {
		// The popup is built only once. Its listener matches the tapped title rather than the
		// position, so reordering titles keeps each action intact.
		if (operatorIv == view) {// 操作
			if (popupWindow == null) {
				final String titles[] = new String[] { "所有部门", "我的部门", "我的地址簿", "已选" };
				int images[] = new int[] { R.drawable.moa_branch_btn, R.drawable.moa_my_branch_btn,
						R.drawable.moa_my_address_btn, R.drawable.moa_all_checked_btn };
				popupWindow = new EpointGridPopView(getActivity(), line, titles, images, new IconClickListener() {
					@Override
					public void iconClick(int position) {
						if ("所有部门".equals(titles[position])) {
							isGroup = false;
							data = contactAction.getAllUserByOuGuid("");
							initCheckStatus();
							adapter.itemClickFlag = false;
							adapter.setData(data);
						} else if ("我的部门".equals(titles[position])) {
							isGroup = false;
							data = contactAction.getAllUserByOuGuid(MOABaseInfo.getOUGuid());
							initCheckStatus();
							adapter.itemClickFlag = false;
							adapter.setData(data);
						} else if ("我的地址簿".equals(titles[position])) {// 选择地址簿(地址组)
							// Clearing the stack and setting isGroup makes backAction reload the
							// group list instead of walking department levels. The list itself
							// arrives later in refresh.
							ouGuidCacheList.clear();
							groupGuid = "";
							isGroup = true;
							showProgress();
							contactAction.getMyAddressGroup();
						} else if ("已选".equals(titles[position])) {// 显示已选人员列表
							Set<String> set = checkObject.keySet();
							Iterator<String> i = set.iterator();
							// The current list is emptied in place and refilled with the selected
							// row maps. Because those maps are the checkObject values, toggling
							// them here updates the selection directly.
							data.clear();
							while (i.hasNext()) {
								String key = i.next();
								HashMap<String, Object> map = (HashMap<String, Object>) checkObject.get(key);
								data.add(map);
							}
							initCheckStatus();
							adapter.itemClickFlag = false;
							adapter.setData(data);
						}
						operatorIv.setColorFilter(null);// 恢复图片颜色
					}
				});
				popupWindow.setNumColumns(titles.length);
			}

			// The icon and bar are highlighted while the popup is open. onPopDismiss and iconClick
			// undo the highlight.
			int highLightColor = Color.parseColor("#7bbfea");
			operatorIv.setColorFilter(highLightColor);// 设置图片颜色
			topBar.setBackgroundColor(Color.WHITE);// 设置背景颜色

			popupWindow.showOrDismiss();
			line.clearAnimation();
			popupWindow.backgroundAlpha(1f);
			// The dismiss callback is set again on every open, replacing the previous one.
			popupWindow.setCallBack(new EpointGridPopView.CallBack() {
				@Override
				public void onPopDismiss() {
					operatorIv.setColorFilter(null);// 恢复图片颜色
					line.clearAnimation();
					topBar.setBackgroundColor(Color.TRANSPARENT);

				}
			});
		} else if (backTv == view) {// 回退
			backAction();
		} else if (checkAllTv == view) {// 全选
			checkAllAction();
		} else if (clearTv == view) {// 清空
			clearAction();
		}
	}

	/**
	 * Each checked row map is turned into a MOAUserModel. The order follows HashMap iteration, not
	 * the order of selection. The raw map is passed along as well, so a caller can send it back
	 * under CheckObjct.
	 */
	void callBackActivity() {
		ArrayList<MOAUserModel> userList = new ArrayList<MOAUserModel>();
		Set<String> set = checkObject.keySet();
		Iterator<String> i = set.iterator();
		while (i.hasNext()) {
			String key = i.next();
			HashMap<String, Object> map = (HashMap<String, Object>) checkObject.get(key);
			MOAUserModel model = contactAction.getUserModelByMap(map);
			userList.add(model);
		}
		if (checkCallBack != null) {
			checkCallBack.checkedCallBack(Tag, userList, checkObject);
		}
	}

	@Override
	public void onNBRight() {
		// Confirming reports the selection first and only then closes the activity.
		callBackActivity();
		finish();
	}

	@Override
	public void onNBBack() {
		// An empty stack or the root entry alone means the root list, so the activity closes.
		// Otherwise navigation steps back one level.
		if (ouGuidCacheList.isEmpty() || ouGuidCacheList.size() == 1 && "".equals(ouGuidCacheList.get(0))) {
			super.onNBBack();
		} else {
			backAction();
		}
	}

	@Override
	public void search(String kw) {
		// An empty keyword goes back to the root department list.
		if (TextUtils.isEmpty(kw)) {// 关键字为空
			data = contactAction.getAllUserByOuGuid("");
			initCheckStatus();
		} else {
			data = contactAction.getUserByKeyWord(kw);
			initCheckStatus();
		}
		adapter.setData(data);
		// backAction can leave the stack empty, so the root marker is pushed again so that later
		// pushes sit above it.
		if (ouGuidCacheList.size() == 0) {
			ouGuidCacheList.add("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes data, which matches the rows only because every list change passes the
		// same data to adapter.setData.
		HashMap<String, Object> map = data.get(position);
		if ("ou".equals(map.get("type"))) {
			if (isGroup) {// 地址群中点击显示人员
				showProgress();
				groupGuid = map.get("OUGuid").toString();// 这个OUGuid是群地址簿Guid
				contactAction.getMyAddressBook(groupGuid);
				// The group guid is pushed right away, before the asynchronous book list arrives
				// in refresh.
				ouGuidCacheList.add(groupGuid);
			} else {
				String ouGuid = map.get("OUGuid").toString();// 这个OUGuid是部门Guid
				ouGuidCacheList.add(ouGuid);
				data = contactAction.getAllUserByOuGuid(ouGuid);
				initCheckStatus();
				adapter.itemClickFlag = false;
				adapter.setData(data);
			}
		}
		else {// 用户操作
			// singleChooseMsgType is set only on the single-choice path, so this is the
			// forward-with-confirmation case.
			if (singleChooseMsgType != -1) {// 单选转发

				if (isSingleChoose) {
					final MOAUserModel model = contactAction.getUserModelByMap(map);
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle("发送到: " + model.DisplayName);
					// Only the button labelled "发送" reports the user and closes the activity. "取消"
					// just dismisses the dialog.
					ad.setPositiveButton("取消", null);
					ad.setNegativeButton("发送", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (singleCheckCallBack != null) {
								singleCheckCallBack.singleCheckCallBack(Tag, model);
							}
							finish();
						}
					});
					if (singleChooseMsgType == 0) {
						ad.setMessage(singleChooseMsg);// 发文字消息
					} else if (singleChooseMsgType == 2)// 发文件消息
					{
						// Only the part after the last "/" is shown, so "/sdcard/docs/a.pdf" shows
						// as "a.pdf". A path without "/" gives lastIndexOf -1, and the whole
						// string is shown.
						ad.setMessage("文件: "
								+ singleChooseMsg.substring(singleChooseMsg.lastIndexOf("/") + 1,
										singleChooseMsg.length()));
					} else if (singleChooseMsgType == 3)// 语音留言
					{
						ad.setMessage("[语音]");
					} else if (singleChooseMsgType == 1) // 图片消息
					{
						ImageView iv = new ImageView(this);
						ImageLoader loader = ImageLoader.getInstance();
						loader.displayImage("file://" + singleChooseMsg, iv,
								FrmAction.getImageLoaderOptions(0, R.drawable.img_loading, false, false));
						ad.setView(iv);
					}
					ad.show();
				}
			} else if (isSingleChoose) {// 单选
				MOAUserModel model = contactAction.getUserModelByMap(map);

				if (singleCheckCallBack != null) {
					singleCheckCallBack.singleCheckCallBack(Tag, model);
				}
				finish();
			} else {
				// Toggling updates both the row's check flag and checkObject, keyed by the
				// UserGuid string, so the two stay consistent.
				boolean check = (Boolean) map.get("check");
				if (check) {
					map.put("check", false);// 更新界面
					checkObject.remove(map.get("UserGuid").toString());// 更新数据
				} else {
					map.put("check", true);
					checkObject.put(map.get("UserGuid").toString(), map);
				}
				adapter.itemClickFlag = true;
				adapter.setData(data);
				updateCheckSize();// 更新已选数量
			}
		}
	}

	/**
	 * Only user rows get a check flag, and department rows are left untouched. The lookup uses the
	 * raw UserGuid value against String keys, so it matches only when UserGuid is stored as a
	 * String.
	 */
	void initCheckStatus() {
		for (HashMap<String, Object> map : data) {
			if ("user".equals(map.get("type"))) {
				if (checkObject.containsKey(map.get("UserGuid"))) {
					map.put("check", true);
				} else {
					map.put("check", false);
				}
			}
		}
	}

	void updateCheckSize() {
		getNbBar().nbRightText.setText("确定(" + checkObject.size() + ")");
	}

	/**
	 * Only users in the current list are added. Earlier selections from other lists stay in
	 * checkObject.
	 */
	void checkAllAction() {
		for (HashMap<String, Object> map : data) {
			if ("user".equals(map.get("type"))) {
				map.put("check", true);
				checkObject.put(map.get("UserGuid").toString(), map);
			}
		}
		adapter.itemClickFlag = true;
		adapter.setData(data);
		updateCheckSize();
	}

	/**
	 * The whole selection is cleared, including users who are not in the current list.
	 */
	void clearAction() {
		for (HashMap<String, Object> map : data) {
			if ("user".equals(map.get("type"))) {
				map.put("check", false);
			}
		}
		checkObject.clear();
		adapter.itemClickFlag = true;
		adapter.setData(data);
		updateCheckSize();
	}

	void backAction() {
		// In group mode, back always returns to the full group list rather than going up one
		// level.
		if (isGroup) {// 地址群
			ouGuidCacheList.clear();
			showProgress();
			contactAction.getMyAddressGroup();
		} else {
			// A stack of size 0 or 1 returns to the root list and leaves the stack empty, so the
			// next onNBBack closes the activity.
			if (ouGuidCacheList.size() <= 1) {// 回退后，集合中应该只剩下一个空
				ouGuidCacheList.clear();
				data = contactAction.getAllUserByOuGuid("");
				initCheckStatus();
				adapter.setData(data);
			} else {
				// For example, the stack ["", A, B] reloads A and becomes ["", A]. From ["", A],
				// the reloaded guid is "", and the stack is cleared below.
				String ouGuid = ouGuidCacheList.get(ouGuidCacheList.size() - 2);// 从倒数第二个元素中取出OUGuid
				// 因为每点击列表时候都将OUGuid加入到集合中后面了，而OUGuid总是用最后一个元素，还有就是回退。就需取出倒数第二个元素
				ouGuidCacheList.remove(ouGuidCacheList.size() - 1);// 删掉倒数第一个元素
				data = contactAction.getAllUserByOuGuid(ouGuid);
				initCheckStatus();
				adapter.setData(data);
				if ("".equals(ouGuid)) {
					ouGuidCacheList.clear();
				}
			}
		}
	}

	/**
	 * The caller receives Tag, the checked users as models and the raw UserGuid-to-row map.
	 */
	public interface CheckCallBack {
		public void checkedCallBack(String tag, ArrayList<MOAUserModel> checkedResult,
				HashMap<String, Object> checkObject);
	}

	public interface SingleCheckCallBack {
		public void singleCheckCallBack(String tag, MOAUserModel result);
	}

	/**
	 * This handles the results of the asynchronous address requests. The progress started by the
	 * request is hidden first, whatever the outcome.
	 */
	@Override
	public void refresh(final int taskId, final Object obj) {
		hideProgress();
		new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
			@Override
			public void deal() {
				// Both the group list and the book list are turned into rows by the same
				// getMyAddressBookList call and get fresh check flags. An empty result shows a
				// toast instead of leaving a silent blank list.
				if (taskId == MOAContactAction.GET_MY_GROUP_ADDRESS_TASKID) {
					data = contactAction.getMyAddressBookList(contactAction.getGroupListByJson((JsonObject) obj));
					initCheckStatus();
					adapter.setData(data);
					if (data.size() == 0) {
						ToastUtil.toastShort(getContext(), "暂无人员信息");
					}
				} else if (taskId == MOAContactAction.GET_MY_BOOK_ADDRESS_TASKID) {
					data = contactAction.getMyAddressBookList(contactAction.getBookListByJson((JsonObject) obj));
					initCheckStatus();
					adapter.setData(data);
					if (data.size() == 0) {
						ToastUtil.toastShort(getContext(), "暂无人员信息");
					}
				}
			}
		}, null, null, null).dealFlow();
	}

}
