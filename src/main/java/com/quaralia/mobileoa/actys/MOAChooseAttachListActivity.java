/*
 * Lets the user pick downloaded files and hands them back to the caller. onCreate reads the
 * download type from the intent, empties the shared static checkFile map and loads that type's
 * downloads. A tab click reloads the list filtered by file type and slides the indicator line. A
 * list tap toggles a file, and the right nav button passes the picks and the static tag to the
 * static checkFileCallBack. checkMap holds each file's check state by download id and checkFile
 * holds only the checked models; the adapter reads data and checkMap every time it draws a row.
 */
package com.quaralia.mobileoa.actys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.mobileoa.action.MOADownLoadAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择本地附件的界面
 */
public class MOAChooseAttachListActivity extends MOABaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Static, and read only when confirm is tapped with at least one pick.
     */
    public static CheckFileCallBack checkFileCallBack;
    /**
     * Static map of checked models keyed by download id. onCreate creates it if it is null and
     * always clears it, so each opening starts with no picks. The whole map is also passed to the
     * callback.
     */
    public static HashMap<Integer, FrmDownLoadModel> checkFile;
    /**
     * Passed back unchanged as the first argument of checkedCallBack; nothing in this class sets
     * it.
     */
    public static String tag;
    @InjectView(R.id.moa_attach_manager_list_all)
    LinearLayout allLayout;
    @InjectView(R.id.moa_attach_manager_list_doc)
    LinearLayout docLayout;
    @InjectView(R.id.moa_attach_manager_list_photo)
    LinearLayout photoLayout;
    @InjectView(R.id.moa_attach_manager_list_music)
    LinearLayout musicLayout;
    @InjectView(R.id.moa_attach_manager_list_video)
    LinearLayout videoLayout;
    @InjectView(R.id.moa_attach_manager_list_other)
    LinearLayout otherLayout;
    @InjectView(R.id.moa_attach_manager_listview)
    ListView listView;
    @InjectView(R.id.moa_attach_manager_finish_line_all)
    LinearLayout line;
    @InjectView(R.id.moa_attach_manager_finish_line_doc)
    LinearLayout docLine;
    @InjectView(R.id.moa_attach_manager_finish_line_photo)
    LinearLayout photoLine;
    @InjectView(R.id.moa_attach_manager_finish_line_music)
    LinearLayout musicLine;
    @InjectView(R.id.moa_attach_manager_finish_line_video)
    LinearLayout videoLine;
    @InjectView(R.id.moa_attach_manager_finish_line_other)
    LinearLayout otherLine;
    AttachDownloadAdapter adapter;
    /**
     * The rows the adapter shows. Each tab click replaces it, and onItemClick positions index into
     * it.
     */
    ArrayList<FrmDownLoadModel> data;
    MOADownLoadAction downLoadAction;
    /**
     * Download type taken from the intent extra "type"; every list query uses it.
     */
    String currentType;
    /**
     * File-type filter: empty for the all tab, otherwise one of the FILE_TYPE_ keys set in
     * onClick.
     */
    String currentFileType;
    /**
     * Check state per download id. Unchecking stores false rather than removing the entry, so the
     * map keeps every file ever tapped.
     */
    HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_attach_manager_list);
        setTheme(R.style.ActionSheetStyleIOS7);
        allLayout.setOnClickListener(this);
        docLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        currentType = getIntent().getStringExtra("type");
        currentFileType = "";
        downLoadAction = new MOADownLoadAction(this);
        // checkFile is static and outlives earlier instances, so it is created only once and
        // cleared on every opening.
        if (checkFile == null) {
            checkFile = new HashMap<Integer, FrmDownLoadModel>();
        }
        checkFile.clear();
        // initViews reads checkFile.size(), so checkFile must be ready before it runs. initData
        // then builds the adapter and loads data.
        initViews();
        initData();
    }

    void initViews() {
        // Shows 确定(0) at this point because checkFile was just cleared; onItemClick keeps the
        // count up to date.
        getNbBar().nbRightText.setText("确定(" + checkFile.size() + ")");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        getNbBar().nbRightText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * 初始化数据
     */
    void initData() {
        // The adapter keeps no list of its own and reads the activity's data field. A tab click
        // therefore only needs to replace data and call notifyDataSetChanged.
        adapter = new AttachDownloadAdapter();
        data = downLoadAction.getDownloadListByType(currentType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == allLayout) {
            // The all tab reloads the full list for currentType and returns early; checkMap is
            // keyed by file, so its picks stay on the same files.
            currentFileType = "";
            data = downLoadAction.getDownloadListByType(currentType);
            adapter.notifyDataSetChanged();
            startAnimToLayout(line);
            return;
        }
        else if (view == docLayout) {
            currentFileType = "FILE_TYPE_OFFICE";
            startAnimToLayout(docLine);
        }
        else if (view == photoLayout) {
            currentFileType = "FILE_TYPE_PHOTO";
            startAnimToLayout(photoLine);
        }
        else if (view == musicLayout) {
            currentFileType = "FILE_TYPE_MUSIC";
            startAnimToLayout(musicLine);
        }
        else if (view == videoLayout) {
            currentFileType = "FILE_TYPE_VIDEO";
            startAnimToLayout(videoLine);
        }
        else if (view == otherLayout) {
            currentFileType = "FILE_TYPE_OTHER";
            startAnimToLayout(otherLine);
        }
        else if (getNbBar().nbRightText == view) {
            // With nothing checked, confirm closes with result code 1000 and skips the callback.
            if (checkFile.size() == 0) {
                setResult(1000);
                finish();
            }
            else {
                ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
                // Keys are the files' download ids, so picks from every tab are returned.
                for (Integer key : checkMap.keySet()) {
                    FrmDownLoadModel m = checkFile.get(key);
                    // unchecked entries stay in checkMap but are gone from checkFile
                    if (m != null) {
                        list.add(m);
                    }
                }
                // Result code 1000 is used for both outcomes; the picks reach the caller only
                // through the callback.
                if (checkFileCallBack != null) {
                    checkFileCallBack.checkedCallBack(tag, list, checkFile);
                    setResult(1000);
                    finish();
                }
            }
            // Returns so that confirm does not fall through to the filtered reload below.
            return;
        }
        // Each filter tab reloads the list; checkMap and checkFile keep earlier picks, so the count
        // on the button may include files no longer shown.
        data = downLoadAction.getDownloadListByTypeAndFileType(currentType, currentFileType);
        adapter.notifyDataSetChanged();
    }

    /**
     * 进行动画处理
     */
    void startAnimToLayout(LinearLayout toLine) {
        // For the all tab the line slides back to translationX 0 over 200 ms. For example, a line
        // at x 300 animates from 300 to 0.
        if (line == toLine) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(line, "translationX",
                    line.getX(), 0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(200);
            set.playTogether(anim);
            set.start();
            return;
        }
        // Other tabs move the line from its current x to the target's x. For example, going from x
        // 0 to a docLine at x 120 animates translationX from 0 to 120. This lines up with the
        // target only while line's layout left is 0, because getX is left plus translationX.
        ObjectAnimator anim = ObjectAnimator.ofFloat(line, "translationX", line.getX(), toLine.getX());
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(anim);
        set.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the current data, which is the same field the adapter counts and draws.
        FrmDownLoadModel model = data.get(position);
        // The long DownLoadId is narrowed to int to serve as the key in checkMap and checkFile.
        int key = (int) model.DownLoadId;
        boolean check;
        // The check state toggles per file, keyed by its download id; a null entry counts as
        // unchecked.
        if (checkMap.get(key) != null && checkMap.get(key) == true) {
            check = false;
            checkFile.remove(key);
        }
        else {
            check = true;
            checkFile.put(key, model);
        }
        checkMap.put(key, check);
        adapter.notifyDataSetChanged();
        // For example, after checking two files and unchecking one, the button reads 确定(1).
        getNbBar().nbRightText.setText("确定(" + checkFile.size() + ")");
    }

    public class AttachDownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads data live, so data must be non-null before the list first draws; initData sets
            // it before setAdapter.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position; onItemClick reads the model from
            // data directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadViewHolder mholder = null;
            // A row is inflated only when no recycled view is given. Its holder is stored as the
            // tag so that recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.moa_download_adapter, null);
                mholder = new DownloadViewHolder();
                mholder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.moa_download_adapter_filetype_icon);
                mholder.titleTv = (TextView) convertView.findViewById(R.id.moa_download_adapter_filename);
                mholder.sizeTv = (TextView) convertView.findViewById(R.id.moa_download_adapter_size);
                mholder.opBtn = (ImageView) convertView.findViewById(R.id.moa_download_adapter_status_icon);
                // Once per inflated row, this clears any color filter and sizes the status icon to
                // 35 dp, converted to pixels by DensityUtil.
                mholder.opBtn.setColorFilter(null);
                mholder.opBtn.getLayoutParams().width = DensityUtil.dip2px(getActivity(), 35);
                mholder.opBtn.getLayoutParams().height = DensityUtil.dip2px(getActivity(), 35);
                convertView.setTag(mholder);
            }
            else {
                mholder = (DownloadViewHolder) convertView.getTag();
            }
            FrmDownLoadModel m = data.get(position);
            mholder.titleTv.setText(m.Name);
            mholder.sizeTv.setText(IOHelp.getFileSize(m.FileSize));
            // The check icon is set on every bind because rows are recycled; a missing entry
            // counts as unchecked.
            if (checkMap.get((int) m.DownLoadId) != null && checkMap.get((int) m.DownLoadId) == true) {
                mholder.opBtn.setImageResource(R.drawable.moa_checked_btn);
            }
            else {
                mholder.opBtn.setImageResource(R.drawable.moa_unchecked_btn);
            }
            // Takes the text after the last dot as the extension. For example, "report.final.pdf"
            // gives "pdf", and a name with no dot gives the whole name because lastIndexOf returns
            // -1.
            String dotName = m.Name.substring(m.Name.lastIndexOf(".") + 1);
            InputStream in = null;
            try {
                in = getResources().getAssets().open("imgRes/attachicon/ico_" + dotName + "_large@2x.png");
                Bitmap icon = BitmapFactory.decodeStream(in);
                mholder.fileTypeIcon.setImageBitmap(icon);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds a row's four views so getView looks them up only once per inflated row.
         */
        class DownloadViewHolder {
            ImageView fileTypeIcon;
            TextView titleTv;
            TextView sizeTv;
            ImageView opBtn;
        }

    }

    /**
     * Gets the caller's tag, the checked models as a list, and the map of all picks keyed by
     * download id.
     */
    public interface CheckFileCallBack {
        public void checkedCallBack(String tag, ArrayList<FrmDownLoadModel> checkedFile,
                HashMap<Integer, FrmDownLoadModel> checkedMap);
    }

}
