/*
 * Collects local files to upload from the attachment library, the camera or the gallery, and
 * returns the list when the right navigation button is tapped. The add button opens an
 * ActionSheet. Library picks come back through MOAChooseAttachListActivity's static
 * checkFileCallBack, while camera and gallery picks come back through onActivityResult. All three
 * routes end in addAttach. The list and the pending camera path are saved in onSaveInstanceState
 * and restored in onCreate, so a camera round trip that recreates the activity still finds its
 * photo.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 选择要上传的附件：来自附件库、拍照或相册。
 * 参数与返回值都是"selectedAttach"（List&lt;HashMap&gt;，每项有name、path），点"完成"时以RESULT_OK返回
 */
public class MOAAttachUploadActivity extends MOABaseActivity implements
		MOAChooseAttachListActivity.CheckFileCallBack, ActionSheet.MenuItemClickListener {

	private static final String CHOOSE_FILE_TAG = "MOAAttachUploadActivity";
	/** 单个附件大小上限，与网络硬盘上传一致 */
	private static final long MaxFileSize = 8405000;

	ListView listView;
	TextView tvEmpty;
	Button btnAdd;
	/**
	 * Each entry is a map with "name" and "path". Incoming maps are copied one by one, so edits
	 * here never change the caller's maps.
	 */
	List<HashMap<String, Object>> selectedAttach = new ArrayList<HashMap<String, Object>>();
	AttachAdapter adapter;
	/** 拍照保存的文件 */
	String cameraPath = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTheme(R.style.ActionSheetStyleIOS7);
		setLayout(R.layout.moa_attach_upload);
		String title = getIntent().getStringExtra("viewtitle");
		getNbBar().setNBTitle(TextUtils.isEmpty(title) ? "附件" : title);
		getNbBar().nbRightText.setText("完成");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.moa_attach_upload_lv);
		tvEmpty = (TextView) findViewById(R.id.moa_attach_upload_empty);
		btnAdd = (Button) findViewById(R.id.moa_attach_upload_add);

		Object list = getIntent().getSerializableExtra("selectedAttach");
		if (list instanceof List) {
			for (HashMap<String, Object> map : (List<HashMap<String, Object>>) list) {
				selectedAttach.add(new HashMap<String, Object>(map));
			}
		}
		// Saved state takes precedence over the intent extra. The list is cleared and replaced,
		// which keeps additions and removals made before recreation.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath", "");
			Object saved = savedInstanceState.getSerializable("selectedAttach");
			if (saved instanceof List) {
				selectedAttach.clear();
				selectedAttach.addAll((List<HashMap<String, Object>>) saved);
			}
		}
		adapter = new AttachAdapter();
		listView.setAdapter(adapter);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddMenu();
			}
		});
		refreshView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
		// Copied into an ArrayList because the Bundle needs a Serializable and the field is typed
		// only as List.
		outState.putSerializable("selectedAttach", new ArrayList<HashMap<String, Object>>(selectedAttach));
	}

	void refreshView() {
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(selectedAttach.size() == 0 ? View.VISIBLE : View.GONE);
	}

	void showAddMenu() {
		ActionSheet menuView = new ActionSheet(getActivity());
		menuView.setCancelButtonTitle("取消");
		menuView.addItems("附件库", "拍照", "相册");
		menuView.setItemClickListener(this);
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public void onItemClick(int index) {
		switch (index) {
		case 0:
			// 附件库：选中的文件通过checkedCallBack回来
			MOAChooseAttachListActivity.checkFileCallBack = this;
			// checkedCallBack checks this tag, so results delivered through the shared static slot
			// for another requester are ignored.
			MOAChooseAttachListActivity.tag = CHOOSE_FILE_TAG;
			startActivity(new Intent(getActivity(), MOAChooseAttachManagerActivity.class));
			break;
		case 1:
			String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
			// The photo is named after the current time, to the second. onActivityResult later
			// uses this stored path, not the returned intent, which is why the path is saved
			// across recreation.
			cameraPath = AppUtil.getStoragePath() + "/upload/" + name;
			MOAAttachUploadAction.openCamera(getActivity(), new File(cameraPath));
			break;
		case 2:
			MOAAttachUploadAction.openPic(getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void checkedCallBack(String tag, ArrayList<FrmDownLoadModel> checkedFile,
			HashMap<Integer, FrmDownLoadModel> checkedMap) {
		// A wrong tag or a null list returns early and leaves the callback registered.
		if (!CHOOSE_FILE_TAG.equals(tag) || checkedFile == null) {
			return;
		}
		for (FrmDownLoadModel m : checkedFile) {
			// Entries without a local path are skipped, and a missing display name falls back to
			// the file name from the path.
			if (m.LocalPath != null) {
				String name = TextUtils.isEmpty(m.Name) ? new File(m.LocalPath).getName() : m.Name;
				addAttach(name, m.LocalPath);
			}
		}
		// The static reference is cleared after one delivery, so the chooser no longer holds this
		// activity.
		MOAChooseAttachListActivity.checkFileCallBack = null;
		refreshView();
	}

	/**
	 * 加入一个本地文件，同一路径只加一次
	 */
	boolean addAttach(String name, String path) {
		// The checks run in order: existence, then size, then duplicate path. The first two show a
		// toast on failure, while a duplicate is skipped silently. Each failure returns false.
		File f = new File(path);
		if (!f.exists()) {
			EpointToast.showShort(getContext(), "文件不存在：" + name);
			return false;
		}
		if (f.length() > MaxFileSize) {
			EpointToast.showShort(getContext(), "文件过大,无法上传!");
			return false;
		}
		for (HashMap<String, Object> map : selectedAttach) {
			if (path.equals(map.get("path"))) {
				return false;
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("path", path);
		selectedAttach.add(map);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. A cancelled capture leaves cameraPath set until the next
		// capture overwrites it.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == MOAAttachUploadAction.RequestCode_Camera) {
			// cameraPath is cleared after use, so a second camera result cannot reuse an older
			// photo path.
			if (!TextUtils.isEmpty(cameraPath)) {
				addAttach(new File(cameraPath).getName(), cameraPath);
				cameraPath = "";
				refreshView();
			}
		} else if (requestCode == MOAAttachUploadAction.RequestCode_Pic && data != null && data.getData() != null) {
			String path = getPathFromUri(data.getData());
			if (TextUtils.isEmpty(path)) {
				EpointToast.showShort(getContext(), "无法读取所选图片");
			} else {
				addAttach(new File(path).getName(), path);
				refreshView();
			}
		}
	}

	/**
	 * 相册返回的地址转成文件路径
	 */
	String getPathFromUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		Intent intent = new Intent();
		intent.putExtra("selectedAttach", new ArrayList<HashMap<String, Object>>(selectedAttach));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The static slot is cleared only if it still points at this instance, so a newer
		// instance's registration stays in place.
		if (MOAChooseAttachListActivity.checkFileCallBack == this) {
			MOAChooseAttachListActivity.checkFileCallBack = null;
		}
		super.onDestroy();
	}

	class AttachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectedAttach.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedAttach.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_attach_upload_adapter, parent,
						false);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.moa_attach_upload_name);
			TextView tvSize = (TextView) convertView.findViewById(R.id.moa_attach_upload_size);
			Button btnRemove = (Button) convertView.findViewById(R.id.moa_attach_upload_remove);
			// The click removes the first entry equal to this map. addAttach rejects duplicate
			// paths, so that is the entry for this row.
			final HashMap<String, Object> map = selectedAttach.get(position);
			tvName.setText(String.valueOf(map.get("name")));
			Object path = map.get("path");
			File f = path == null ? null : new File(path.toString());
			// The size is read from disk on each draw, and is left empty when the path is missing
			// or the file no longer exists.
			tvSize.setText(f != null && f.exists() ? MOAAttachListActivity.formatSize(String.valueOf(f.length())) : "");
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedAttach.remove(map);
					refreshView();
				}
			});
			return convertView;
		}
	}
}
