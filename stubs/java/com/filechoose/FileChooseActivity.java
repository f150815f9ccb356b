/*
 * Stand-in for the file chooser module com.filechoose.FileChooseActivity (a local module whose source
 * is not part of the project). A working picker over the storage folders, written from its callers:
 * EJSFragment and MOANetDiskChildFilesActivity start it for a result and read the chosen file's
 * absolute path from the result extra "path".
 */
package com.filechoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.frame.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择本地文件：列出存储目录中的文件夹与文件，点文件夹进入，点“上一级”或返回键回到上层，
 * 点文件即以 RESULT_OK 返回，extra "path" 为文件的绝对路径。最上层返回为 RESULT_CANCELED。
 * 导航条用调用方传入的主题图片名（drawable）做背景、颜色名（color）做文字颜色。
 */
public class FileChooseActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String EXTRA_PATH = "path";
	private static final String EXTRA_TOPBAR_IMAGE = "topbarImage";
	private static final String EXTRA_FILTER_COLOR = "topbarFilterColor";

	private ListView listView;
	private TextView tvPath;
	private TextView tvEmpty;
	private final List<File> roots = new ArrayList<File>();
	/**
	 * 当前文件夹，null 表示存储目录列表（有多个存储时）
	 */
	private File currentFolder;
	private final List<File> entries = new ArrayList<File>();
	private final FileAdapter adapter = new FileAdapter();

	public static void goFileChooseActivity(Activity activity, int requestCode, String topbarImage,
			String topbarFilterColor) {
		activity.startActivityForResult(buildIntent(activity, topbarImage, topbarFilterColor), requestCode);
	}

	public static void goFileChooseActivity(android.app.Fragment fragment, int requestCode, String topbarImage,
			String topbarFilterColor) {
		fragment.startActivityForResult(buildIntent(fragment.getActivity(), topbarImage, topbarFilterColor),
				requestCode);
	}

	private static Intent buildIntent(Context context, String topbarImage, String topbarFilterColor) {
		Intent intent = new Intent(context, FileChooseActivity.class);
		intent.putExtra(EXTRA_TOPBAR_IMAGE, topbarImage);
		intent.putExtra(EXTRA_FILTER_COLOR, topbarFilterColor);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filechoose_main);
		tvPath = (TextView) findViewById(R.id.filechoose_path);
		tvEmpty = (TextView) findViewById(R.id.filechoose_empty);
		listView = (ListView) findViewById(R.id.filechoose_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.filechoose_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goUp();
			}
		});
		applyTheme();
		findRoots();
		if (roots.size() == 1) {
			openFolder(roots.get(0));
		} else {
			openFolder(null);
		}
	}

	private void applyTheme() {
		String topbarImage = getIntent().getStringExtra(EXTRA_TOPBAR_IMAGE);
		String filterColor = getIntent().getStringExtra(EXTRA_FILTER_COLOR);
		if (!TextUtils.isEmpty(topbarImage)) {
			int id = getResources().getIdentifier(topbarImage, "drawable", getPackageName());
			if (id != 0) {
				findViewById(R.id.filechoose_nb).setBackgroundResource(id);
			}
		}
		if (!TextUtils.isEmpty(filterColor)) {
			int color = 0;
			boolean found = false;
			int id = getResources().getIdentifier(filterColor, "color", getPackageName());
			if (id != 0) {
				color = getResources().getColor(id);
				found = true;
			} else {
				try {
					color = Color.parseColor(filterColor);
					found = true;
				} catch (IllegalArgumentException e) {
					// 不认识的颜色名，保留默认颜色
				}
			}
			if (found) {
				((TextView) findViewById(R.id.filechoose_back)).setTextColor(color);
				((TextView) findViewById(R.id.filechoose_title)).setTextColor(color);
			}
		}
	}

	/**
	 * 可读的存储根目录：主存储，以及其他存储卷（SD卡）的根
	 */
	private void findRoots() {
		roots.clear();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && primary.isDirectory() && primary.canRead()) {
			roots.add(primary);
		}
		File[] appDirs = getExternalFilesDirs(null);
		if (appDirs != null) {
			for (File dir : appDirs) {
				if (dir == null) {
					continue;
				}
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data/");
				File root = index > 0 ? new File(path.substring(0, index)) : null;
				if (root != null && root.isDirectory() && root.canRead() && !containsRoot(root)) {
					roots.add(root);
				}
			}
		}
		if (roots.isEmpty()) {
			roots.add(getFilesDir());
		}
	}

	private boolean containsRoot(File dir) {
		for (File root : roots) {
			if (root.getAbsolutePath().equals(dir.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}

	private boolean isRoot(File folder) {
		return folder != null && containsRoot(folder);
	}

	/**
	 * 显示一个文件夹的内容；null 显示存储目录列表
	 */
	private void openFolder(File folder) {
		currentFolder = folder;
		entries.clear();
		if (folder == null) {
			entries.addAll(roots);
			tvPath.setText("存储设备");
		} else {
			File[] files = folder.listFiles();
			List<File> folders = new ArrayList<File>();
			List<File> plainFiles = new ArrayList<File>();
			if (files != null) {
				for (File f : files) {
					if (f.getName().startsWith(".")) {
						continue;
					}
					if (f.isDirectory()) {
						folders.add(f);
					} else {
						plainFiles.add(f);
					}
				}
			}
			Comparator<File> byName = new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return a.getName().compareToIgnoreCase(b.getName());
				}
			};
			Collections.sort(folders, byName);
			Collections.sort(plainFiles, byName);
			entries.addAll(folders);
			entries.addAll(plainFiles);
			tvPath.setText(folder.getAbsolutePath());
		}
		tvEmpty.setVisibility(entries.isEmpty() && !hasUpRow() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	/**
	 * 列表第一行是否为“上一级”
	 */
	private boolean hasUpRow() {
		return currentFolder != null && (!isRoot(currentFolder) || roots.size() > 1);
	}

	/**
	 * 列表中 position 行的文件（“上一级”行为 null）
	 */
	private File getEntry(int position) {
		if (hasUpRow()) {
			position--;
		}
		return position >= 0 && position < entries.size() ? entries.get(position) : null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
	}

	/**
	 * 点了列表第 position 行：“上一级”回到上层，文件夹进入，文件返回
	 */
	private void selectItem(int position) {
		if (hasUpRow() && position == 0) {
			goUp();
			return;
		}
		File file = getEntry(position);
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			openFolder(file);
		} else {
			chooseFile(file);
		}
	}

	/**
	 * 返回选中的文件
	 */
	private void chooseFile(File file) {
		Intent data = new Intent();
		data.putExtra(EXTRA_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 回到上一级；已在最上层时取消选择
	 */
	private void goUp() {
		if (currentFolder == null || (isRoot(currentFolder) && roots.size() == 1)) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (isRoot(currentFolder)) {
			openFolder(null);
		} else {
			openFolder(currentFolder.getParentFile());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.CHINA, "%.1fMB", size / 1024.0 / 1024.0);
		}
		return String.format(Locale.CHINA, "%.1fGB", size / 1024.0 / 1024.0 / 1024.0);
	}

	private class FileAdapter extends BaseAdapter {
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return entries.size() + (hasUpRow() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.filechoose_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.filechoose_item_name);
			TextView info = (TextView) convertView.findViewById(R.id.filechoose_item_info);
			File file = getEntry(position);
			if (file == null) {
				name.setText("..  上一级");
				info.setText("");
			} else if (currentFolder == null) {
				name.setText(file.getAbsolutePath().equals(roots.get(0).getAbsolutePath()) ? "手机存储" : "存储卡");
				info.setText(file.getAbsolutePath());
			} else if (file.isDirectory()) {
				String[] children = file.list();
				name.setText(file.getName() + "/");
				info.setText((children == null ? 0 : children.length) + "项");
			} else {
				name.setText(file.getName());
				info.setText(formatSize(file.length()) + "  " + dateFormat.format(new Date(file.lastModified())));
			}
			return convertView;
		}
	}
}
