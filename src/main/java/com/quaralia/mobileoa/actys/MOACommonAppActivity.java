/*
 * Shows a list of common apps and downloads an app's package when its row is tapped. onCreate
 * starts a requestor. Its refresh callback stores the returned list, attaches the adapter, and
 * only then registers the click listener, so both the adapter and onItemClick read a list that is
 * already set. A null result shows the network status instead. A tap builds an .apk path under the
 * storage apps folder and starts a download only if that path resolves inside the folder.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.mobileoa.model.MOACommonAppModel;
import com.quaralia.mobileoa.task.MOAGetCommonAppListRequestor;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MOACommonAppActivity extends MOABaseActivity implements AdapterView.OnItemClickListener {
	@InjectView(R.id.appList)
	ListView appList;
	/**
	 * This list is set only by the refresh callback. The adapter and the click handler both index
	 * into it by row position.
	 */
	List<MOACommonAppModel> list;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();

		setLayout(R.layout.moa_appextend);

		// The progress indicator stays up until the refresh callback runs, and that callback hides
		// it on both success and failure.
		showProgress();
		MOAGetCommonAppListRequestor requestor = new MOAGetCommonAppListRequestor();
		requestor.refreshHandler = new BaseRequestor.RefreshHandler() {
			@Override
			public void refresh(Object data) {
				hideProgress();
				if (data == null) {
					showNetStatus();
					return;
				}
				list = (List<MOACommonAppModel>) data;
				appList.setAdapter(new AppListAdapter());
				appList.setOnItemClickListener(MOACommonAppActivity.this);
			}
		};

		requestor.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MOACommonAppModel appModel = list.get(position);

		// 下载应用安装包
		String appsFolder = AppUtil.getStoragePath() + "/apps/";
		String apkPath = appsFolder + appModel.name + ".apk";
		// A name that steps out of the folder is refused. For example, "../x" gives
		// "<storage>/apps/../x.apk", whose canonical form lies beside apps, so no download starts.
		if (!isInsideFolder(new File(appsFolder), new File(apkPath))) {
			return;
		}
		EpointDownloader downloader = new EpointDownloader(getContext(), appModel.url, apkPath);
		downloader.start();
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." segments. The trailing separator keeps a sibling folder
			// such as "apps2" from matching "apps". An IOException counts as outside the folder.
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class AppListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row is inflated and its two views are cached once in a
			// holder stored as the row's tag, and reused rows read that holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				convertView = mInflater.inflate(R.layout.moa_appcommon_adapter, null);

				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.tvAppTitle = (TextView) convertView.findViewById(R.id.tvAppTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MOACommonAppModel appModel = list.get(position);
			imageLoader.displayImage(appModel.icon, holder.ivIcon, FrmAction.getImageLoaderOptions(0, 0, true, true));
			holder.tvAppTitle.setText(appModel.name);
			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvAppTitle;
	}
}
