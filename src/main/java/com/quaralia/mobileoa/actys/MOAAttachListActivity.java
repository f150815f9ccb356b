/*
 * Lists attachments passed in the intent and downloads or opens the one tapped, asking first for
 * big files. Rows come from attachList through AttachAdapter. For the to-do type an MOATodoAction
 * is created, and when canDelete() allows, each row with an attachguid shows a delete button.
 * confirmDelete remembers the row in deletingAttach and starts the server task. refresh() receives
 * the result through BaseTaskCallBack and hands it to FrmTaskDealFlow, whose deal() removes the
 * row locally and from MOATodoAction.Detail_materialList, then sets RESULT_OK.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOATodoAction;
import com.quaralia.mobileoa.model.MOAMaterialInfoModel;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 附件列表（待办、邮件、分类信息）：点击下载并打开附件；待办有附件权限时可以删除附件。
 * 参数：attachList（附件信息列表，键AttachFileName、AttachDownLoadUrl、IsBigFile、AttachFileSize、attachguid），
 * type（TODO/MAIL/CLASSITFY，也是下载分类），待办另有attachtype（附件权限）和messageitemguid
 */
public class MOAAttachListActivity extends MOABaseActivity implements AdapterView.OnItemClickListener,
		BaseTask.BaseTaskCallBack {

	ListView listView;
	TextView tvEmpty;
	List<HashMap<String, String>> attachList = new ArrayList<HashMap<String, String>>();
	AttachAdapter adapter;
	String type = "";
	String attachType = "";
	String messageItemGuid = "";
	MOATodoAction todoAction;
	/** 正在删除的附件 */
	HashMap<String, String> deletingAttach;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_attach_list);
		getNbBar().setNBTitle("附件");
		listView = (ListView) findViewById(R.id.moa_attach_list_lv);
		tvEmpty = (TextView) findViewById(R.id.moa_attach_list_empty);

		Object list = getIntent().getSerializableExtra("attachList");
		// Anything other than a List, including a missing extra, leaves the list empty and shows
		// the empty hint.
		if (list instanceof List) {
			attachList.addAll((List<HashMap<String, String>>) list);
		}
		type = getExtra("type");
		attachType = getExtra("attachtype");
		messageItemGuid = getExtra("messageitemguid");
		if (MOADownLoadAction.DOWNLOAD_TYPE_TODO.equals(type)) {
			todoAction = new MOATodoAction(this);
		}

		adapter = new AttachAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		refreshEmpty();
	}

	/**
	 * Missing extras become empty strings, so later equals and toLowerCase calls never see null.
	 */
	private String getExtra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}

	private void refreshEmpty() {
		tvEmpty.setVisibility(attachList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 待办附件可否删除：附件权限为"2"（可管理附件，"1"只读）或含"del"（如"delete"）时可以删除
	 */
	boolean canDelete() {
		// For example, attachType "1" gives false, "2" gives true, and "Delete" gives true after
		// lower-casing. getView calls this for every row it draws.
		if (todoAction == null || TextUtils.isEmpty(messageItemGuid)) {
			return false;
		}
		return "2".equals(attachType) || attachType.toLowerCase().contains("del");
	}

	/**
	 * 附件下载地址：完整地址原样使用，相对地址拼到OA接口地址后
	 */
	static String getDownloadUrl(String url) {
		if (url == null) {
			return "";
		}
		// A relative address loses one leading slash before it is joined. For example,
		// "/file/get?id=1" is passed as "file/get?id=1" to getMobileOARequestUrl.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return MOACommonAction.getMobileOARequestUrl(url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * 附件大小（字节数）转成易读的文字，不是数字时原样显示
	 */
	static String formatSize(String size) {
		if (TextUtils.isEmpty(size)) {
			return "";
		}
		try {
			// The thresholds are powers of 1024. For example, "512" gives "512B", "1536" gives
			// "1.50KB", and "5242880" gives "5.00MB". Text that does not parse, such as "2M", is
			// returned unchanged.
			double s = Double.parseDouble(size.trim());
			DecimalFormat df = new DecimalFormat("0.00");
			if (s < 1024) {
				// Bytes are truncated to a whole number, so "100.7" shows as "100B".
				return (long) s + "B";
			} else if (s < 1024 * 1024) {
				return df.format(s / 1024) + "KB";
			} else if (s < 1024 * 1024 * 1024) {
				return df.format(s / (1024 * 1024)) + "MB";
			}
			return df.format(s / (1024 * 1024 * 1024)) + "GB";
		} catch (NumberFormatException e) {
			return size;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final HashMap<String, String> attach = attachList.get(position);
		final String url = getDownloadUrl(attach.get("AttachDownLoadUrl"));
		if (TextUtils.isEmpty(url)) {
			EpointToast.showShort(getContext(), "附件地址为空");
			return;
		}
		// Only IsBigFile "1" brings up the confirm dialog. The size shown in it may be empty when
		// the item has no size.
		if ("1".equals(attach.get("IsBigFile"))) {
			// 大附件先确认
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("附件较大（" + formatSize(attach.get("AttachFileSize")) + "），确定下载？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(url, attach.get("AttachFileName"));
						}
					}).setNegativeButton("取消", null).show();
		} else {
			download(url, attach.get("AttachFileName"));
		}
	}

	/**
	 * 已下载完成的直接打开，否则开始下载并进入下载管理
	 */
	void download(String url, String name) {
		MOADownLoadAction downLoadAction = new MOADownLoadAction(this);
		// A missing file name is passed on as an empty string.
		downLoadAction.download(url, name == null ? "" : name, type, false);
	}

	void confirmDelete(final HashMap<String, String> attach) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除附件" + attach.get("AttachFileName") + "？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is remembered before the task starts, so refresh() knows which
						// row to remove.
						deletingAttach = attach;
						showProgress();
						todoAction.delTodoAttach(messageItemGuid, attach.get("attachguid"));
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void refresh(int taskId, Object obj) {
		// Only the delete task is handled here. Its JSON reply goes to FrmTaskDealFlow, and the
		// local cleanup sits in the deal() callback.
		if (taskId == MOATodoAction.DeleteTaskId) {
			hideProgress();
			new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
				@Override
				public void deal() {
					if (deletingAttach != null) {
						String guid = deletingAttach.get("attachguid");
						// HashMap equality compares contents, so this removes the first row equal
						// to the remembered one.
						attachList.remove(deletingAttach);
						// 待办详情缓存的材料列表同步去掉，再次打开附件列表时不再出现
						Iterator<MOAMaterialInfoModel> it = MOATodoAction.Detail_materialList.iterator();
						// Removing through the iterator allows deletion inside the loop. Every
						// cached material whose MaterialInstanceGuid equals the attachguid is
						// dropped, and a null guid removes nothing.
						while (it.hasNext()) {
							MOAMaterialInfoModel m = it.next();
							if (guid != null && guid.equals(m.MaterialInstanceGuid)) {
								it.remove();
							}
						}
						deletingAttach = null;
					}
					adapter.notifyDataSetChanged();
					refreshEmpty();
					setResult(RESULT_OK);
					EpointToast.showShort(getContext(), "删除成功");
				}
			}, null, null, null).dealFlow();
		}
	}

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attachList.size();
		}

		@Override
		public Object getItem(int position) {
			return attachList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and then reused through the ViewHolder tag. The icon
			// is the same for every row, so it is set only at inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_attach_list_adapter, parent,
						false);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.moa_attach_list_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.moa_attach_list_name);
				holder.tvSize = (TextView) convertView.findViewById(R.id.moa_attach_list_size);
				holder.btnDelete = (Button) convertView.findViewById(R.id.moa_attach_list_delete);
				holder.ivIcon.setImageResource(R.drawable.img_attach_grey);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> attach = attachList.get(position);
			holder.tvName.setText(attach.get("AttachFileName"));
			String size = formatSize(attach.get("AttachFileSize"));
			if ("1".equals(attach.get("IsBigFile"))) {
				// For example, "2.00MB" becomes "2.00MB  大附件". With no size, only the big-file
				// label shows.
				size = TextUtils.isEmpty(size) ? "大附件" : size + "  大附件";
			}
			holder.tvSize.setText(size);
			// Recycled views can carry another row's state, so both branches set the visibility
			// and the listener.
			if (canDelete() && !TextUtils.isEmpty(attach.get("attachguid"))) {
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(attach);
					}
				});
			} else {
				holder.btnDelete.setVisibility(View.GONE);
				holder.btnDelete.setOnClickListener(null);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
			TextView tvSize;
			Button btnDelete;
		}
	}
}
