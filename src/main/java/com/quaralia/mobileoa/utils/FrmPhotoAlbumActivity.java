/*
 * Shows image folders in a list after checking for or requesting read access to images. The folder
 * list loads on a BaseTask and comes back through refresh, which keeps only non-empty folders.
 * Tapping a folder starts FrmShowAllPhotoActivity with a copy of that folder's images, and the 取消
 * button clears the shared selection in SelectPhotosAction and finishes. The activity adds itself
 * to SelectPhotosAction.activityList in onCreate and removes itself in onDestroy.
 */
package com.quaralia.mobileoa.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;
import com.selectphotos.util.AlbumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出设备上的图片文件夹，点击进入FrmShowAllPhotoActivity选该文件夹中的图片
 */
public class FrmPhotoAlbumActivity extends MOABaseActivity implements AdapterView.OnItemClickListener,
		BaseTask.BaseTaskCallBack {

	/**
	 * Task id handed to BaseTask and checked in refresh to recognize this load.
	 */
	private static final int LoadBucketTask_ID = 1;
	private static final int PermissionRequestCode = 301;

	private ListView listView;
	private TextView tvEmpty;
	/**
	 * Holds only buckets with at least one image, filled by refresh. AlbumAdapter and onItemClick
	 * both index into it by list position.
	 */
	private List<AlbumHelper.ImageBucket> bucketList = new ArrayList<AlbumHelper.ImageBucket>();
	private AlbumAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_photo_album);
		SelectPhotosAction.activityList.add(this);
		getNbBar().setNBTitle("相册");
		getNbBar().nbRightText.setText("取消");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);

		imageLoader = ImageLoader.getInstance();
		options = FrmAction.getImageLoaderOptions(0, R.drawable.img_camera_no_pictures, false, false);
		listView = (ListView) findViewById(R.id.frm_photo_album_list);
		tvEmpty = (TextView) findViewById(R.id.frm_photo_album_empty);
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Either loads now or waits for onRequestPermissionsResult to start the same load.
		if (hasReadPermission()) {
			loadBuckets(false);
		} else {
			requestPermissions(new String[] { getReadPermission() }, PermissionRequestCode);
		}
	}

	private String getReadPermission() {
		// API 33 and above grant image access through READ_MEDIA_IMAGES, while older versions use
		// READ_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return "android.permission.READ_MEDIA_IMAGES";
		}
		return Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	private boolean hasReadPermission() {
		// Before API 23, permissions are granted at install, so requestPermissions in onCreate is
		// reached only on API 23 and above.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return checkSelfPermission(getReadPermission()) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant result is not inspected, so the load runs whether or not access was granted.
		if (requestCode == PermissionRequestCode) {
			// 没有授权时媒体库读不到内容，显示没有图片
			loadBuckets(false);
		}
	}

	/**
	 * 在后台读取图片文件夹
	 */
	private void loadBuckets(final boolean refresh) {
		showLoading();
		new BaseTask(LoadBucketTask_ID, this) {
			@Override
			public Object execute() {
				// Runs on the application context. The refresh flag is passed on unchanged, and
				// every call in this class passes false.
				return AlbumHelper.getHelper().getImagesBucketList(getApplicationContext(), refresh);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(int taskId, Object obj) {
		if (taskId == LoadBucketTask_ID) {
			hideLoading();
			// Cleared and refilled in place, because the adapter reads bucketList directly and
			// sees the new contents after notifyDataSetChanged.
			bucketList.clear();
			if (obj != null) {
				for (AlbumHelper.ImageBucket bucket : (List<AlbumHelper.ImageBucket>) obj) {
					// Dropping null or empty image lists is what lets getView read
					// imageList.get(0) and lets onItemClick copy imageList without further checks.
					if (bucket.imageList != null && bucket.imageList.size() > 0) {
						bucketList.add(bucket);
					}
				}
			}
			adapter.notifyDataSetChanged();
			tvEmpty.setVisibility(bucketList.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlbumHelper.ImageBucket bucket = bucketList.get(position);
		Intent intent = new Intent(getActivity(), FrmShowAllPhotoActivity.class);
		intent.putExtra("folderName", bucket.bucketName == null ? "" : bucket.bucketName);
		// Copies into a new ArrayList so the extra is a Serializable list, separate from the
		// bucket's own list.
		intent.putExtra("imageList", (Serializable) new ArrayList<ImageItem>(bucket.imageList));
		startActivity(intent);
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// 与选图页一致：取消时清掉本次选择
		SelectPhotosAction.tempSelectBitmap.clear();
		finish();
	}

	@Override
	protected void onDestroy() {
		SelectPhotosAction.activityList.remove(this);
		super.onDestroy();
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflating with the parent and false applies the row layout's own layout params
				// without attaching the row, and the ListView attaches it.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.frm_photo_album_adapter, parent,
						false);
				holder = new ViewHolder();
				holder.ivCover = (ImageView) convertView.findViewById(R.id.frm_photo_album_cover);
				holder.tvName = (TextView) convertView.findViewById(R.id.frm_photo_album_name);
				holder.tvCount = (TextView) convertView.findViewById(R.id.frm_photo_album_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AlbumHelper.ImageBucket bucket = bucketList.get(position);
			holder.tvName.setText(bucket.bucketName);
			// For example, a folder of 12 images shows "12张".
			holder.tvCount.setText(bucket.imageList.size() + "张");
			// 封面用文件夹里最新的一张
			ImageItem cover = bucket.imageList.get(0);
			String path = TextUtils.isEmpty(cover.thumbnailPath) ? cover.imagePath : cover.thumbnailPath;
			imageLoader.displayImage("file://" + path, holder.ivCover, options);
			return convertView;
		}

		class ViewHolder {
			ImageView ivCover;
			TextView tvName;
			TextView tvCount;
		}
	}
}
