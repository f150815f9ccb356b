/*
 * Shows download records in two tabs switched through an ActionBarSeg. Tab 0 lists
 * getDownloadList, and tab 1 concatenates getDownloadListByType for every entry in Types. While
 * the activity is resumed, a Handler reposts refreshRunnable every second so tab 0 progress moves,
 * and the finish broadcast reloads whichever tab is current. Each row's state combines the
 * record's Status (4 shown as finished, 2 as failed) with whether FrmDownLoadManager has a live
 * thread for it. Tapping a row or its button pauses or continues a download, and a long press
 * deletes the record and its local file.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.ActionBarSeg;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.SegActionCallBack;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.mobileoa.action.MOADownLoadAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：Frame_DownLoad中的下载记录，分"下载中"与"已完成"。
 * 下载中的可暂停/继续，失败的可重试；已完成的点击打开；长按删除记录与文件。
 * 参数Download为true（刚开始一个下载）时先显示"下载中"，否则先显示"已完成"
 */
public class MOADownloadAttachManagerActivity extends MOABaseActivity implements SegActionCallBack,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String Broadcast_Download_Finish = "Brocast_Action_Download_Finish";
	/** 已完成列表包含的下载分类（""为网页等未分类的下载） */
	static final String[] Types = { MOADownLoadAction.DOWNLOAD_TYPE_TODO, MOADownLoadAction.DOWNLOAD_TYPE_MAIL,
			MOADownLoadAction.DOWNLOAD_TYPE_CLASSIFY, MOADownLoadAction.DOWNLOAD_TYPE_NETDISK,
			MOADownLoadAction.DOWNLOAD_TYPE_IM, "" };
	/**
	 * Delay in milliseconds between progress reloads.
	 */
	static final int RefreshInterval = 1000;

	ListView listView;
	TextView tvEmpty;
	DownloadAdapter adapter;
	MOADownLoadAction downLoadAction;
	List<FrmDownLoadModel> dataList = new ArrayList<FrmDownLoadModel>();
	/** 0下载中，1已完成 */
	int currentTab = 0;
	/**
	 * Checked by refreshRunnable so a post that is already queued when onPause runs does not
	 * reschedule itself.
	 */
	boolean isResumed = false;
	Handler handler = new Handler();

	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (isResumed) {
				if (currentTab == 0) {
					loadData();
				}
				// The runnable reschedules itself even on tab 1, so switching back to tab 0
				// resumes live updates without waiting for onResume.
				handler.postDelayed(this, RefreshInterval);
			}
		}
	};

	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_download_attach_manager);
		listView = (ListView) findViewById(R.id.moa_download_manager_lv);
		tvEmpty = (TextView) findViewById(R.id.moa_download_manager_empty);
		downLoadAction = new MOADownLoadAction(this);
		adapter = new DownloadAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		IntentFilter filter = new IntentFilter(Broadcast_Download_Finish);
		// The export flag exists from API 33 on; NOT_EXPORTED keeps the receiver from taking
		// broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, filter);
		}

		int first = getIntent().getBooleanExtra("Download", false) ? 0 : 1;
		getNbBar().addNBCustomView(new ActionBarSeg(getActivity(), this, new String[] { "下载中", "已完成" },
				R.drawable.frm_nav_tab_bg, first).create());
	}

	@Override
	public void segAction(int index) {
		currentTab = index;
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		loadData();
		// Removing any pending post first keeps repeated resumes from running two refresh chains.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, RefreshInterval);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		handler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refreshRunnable);
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so that case is caught rather than crashing teardown.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 按当前分页读取下载记录
	 */
	void loadData() {
		// Results are gathered separately and then swapped in; if a query throws, the rows
		// gathered before the exception replace the old ones.
		List<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
		try {
			if (currentTab == 0) {
				list.addAll(downLoadAction.getDownloadList());
			} else {
				for (String type : Types) {
					list.addAll(downLoadAction.getDownloadListByType(type));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataList.clear();
		dataList.addAll(list);
		adapter.notifyDataSetChanged();
		if (dataList.size() == 0) {
			tvEmpty.setText(currentTab == 0 ? "没有正在下载的文件" : "没有已下载的文件");
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	boolean isRunning(FrmDownLoadModel m) {
		// A record counts as running when the download manager has an active thread for its id,
		// whatever its stored Status says.
		return FrmDownLoadManager.getInstance(this).hasDownloadInThread(m.DownLoadId);
	}

	static long localSize(FrmDownLoadModel m) {
		// Bytes already on disk; this is 0 when no path is recorded or the file does not exist
		// yet.
		if (TextUtils.isEmpty(m.LocalPath)) {
			return 0;
		}
		File f = new File(m.LocalPath);
		return f.exists() ? f.length() : 0;
	}

	static long totalSize(FrmDownLoadModel m) {
		try {
			// FileSize is stored as text; a null or non-numeric value gives 0, which the adapter
			// treats as an unknown total.
			return Long.parseLong(m.FileSize);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 下载中的暂停，其余的继续下载
	 */
	void toggle(FrmDownLoadModel m) {
		// Failed and paused records both take the continue branch, which is how the retry button
		// works.
		if (isRunning(m)) {
			downLoadAction.pauseDownload(m.DownLoadId);
		} else {
			downLoadAction.continueDownload(m.DownLoadId);
		}
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FrmDownLoadModel m = dataList.get(position);
		// Status 4 rows are treated as finished; any other status pauses or continues on tap.
		if (m.Status == 4) {
			// 文件完整时打开
			if (!downLoadAction.downloadFileIsExists(m.Url)) {
				EpointToast.showShort(getContext(), "文件不存在，请重新下载");
			}
		} else {
			toggle(m);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final FrmDownLoadModel m = dataList.get(position);
		new AlertDialog.Builder(this).setTitle("提示").setMessage("删除" + m.Name + "？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An active thread is paused before the record and its file are removed.
						if (isRunning(m)) {
							downLoadAction.pauseDownload(m.DownLoadId);
						}
						downLoadAction.delete(m.DownLoadId);
						if (!TextUtils.isEmpty(m.LocalPath)) {
							new File(m.LocalPath).delete();
						}
						loadData();
					}
				}).setNegativeButton("取消", null).show();
		return true;
	}

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Record ids double as item ids.
			return dataList.get(position).DownLoadId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.moa_download_attach_manager_adapter,
						parent, false);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.moa_download_manager_name);
			TextView tvStatus = (TextView) convertView.findViewById(R.id.moa_download_manager_status);
			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.moa_download_manager_progress);
			Button btnOp = (Button) convertView.findViewById(R.id.moa_download_manager_op);
			final FrmDownLoadModel m = dataList.get(position);
			tvName.setText(m.Name);
			long done = localSize(m);
			long total = totalSize(m);
			if (m.Status == 4) {
				progress.setVisibility(View.GONE);
				// The stored FileSize is shown when known, otherwise the size on disk.
				tvStatus.setText("已完成  " + MOAAttachListActivity.formatSize(String.valueOf(total > 0 ? total : done)));
				btnOp.setText("打开");
				btnOp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!downLoadAction.downloadFileIsExists(m.Url)) {
							EpointToast.showShort(getContext(), "文件不存在，请重新下载");
						}
					}
				});
			} else {
				progress.setVisibility(View.VISIBLE);
				// For example, 512000 done of 2048000 bytes gives 512000*100/2048000 = 25. The
				// multiplication is done in long, and a total of 0 gives 0 instead of dividing by
				// zero.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				progress.setProgress(percent);
				String sizeText = total > 0 ? MOAAttachListActivity.formatSize(String.valueOf(done)) + "/"
						+ MOAAttachListActivity.formatSize(String.valueOf(total)) : "";
				// A live thread takes precedence over Status, so a row marked failed that is
				// actually downloading shows the pause button.
				if (isRunning(m)) {
					// getPercent receives the sizes cast to int, separately from the bar's percent
					// computed above.
					tvStatus.setText("下载中 " + downLoadAction.getPercent((int) done, (int) total) + "%  " + sizeText);
					btnOp.setText("暂停");
				} else if (m.Status == 2) {
					tvStatus.setText("下载失败  " + sizeText);
					btnOp.setText("重试");
				} else {
					tvStatus.setText("已暂停  " + sizeText);
					btnOp.setText("继续");
				}
				btnOp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggle(m);
					}
				});
			}
			return convertView;
		}
	}
}
