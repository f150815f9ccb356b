/*
 * Shows the shared selected-photo list as a four-column grid ending in an add tile, lets the user
 * add photos from the camera or from the album, and opens any photo in FrmGalleryPreviewActivity.
 * Tapping the add tile opens an action sheet. Index 0 starts the camera, which writes to a
 * timestamped file in the storage cache folder, and index 1 starts FrmPhotoAlbumActivity. A
 * successful capture is appended to SelectPhotosAction.tempSelectBitmap while the list is below
 * SelectPhotosAction.num. onResume refreshes the grid and closes the selection screens registered
 * with SelectPhotosAction, and onDestroy clears the shared cache and recycles the grid's bitmaps.
 */
package com.quaralia.mobileoa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.date.DateUtil;
import com.quaralia.frame.core.io.IOHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;
import com.selectphotos.util.AlbumHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 选取照片Fragment
 * 
 */
public class FrmSelectPhotosFragment extends SMPBaseFragment implements ActionSheet.MenuItemClickListener {

    public GridView noScrollgridview;
    public GridAdapter adapter;
    /**
     * File name the camera writes to; takePhoto sets it and onActivityResult reads it back, so
     * both must see the same value.
     */
    public String cameraFileName;
    /**
     * Folder for camera output, set in initData; takePhoto builds the file path from it.
     */
    public String cameraDirPath;
    /**
     * Request code that onActivityResult uses to recognize the camera result.
     */
    public final static int TAKE_PICTURE = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        initViews();
        initEvent();
        initData();
    }

    public void initViews() {
        noScrollgridview = new GridView(getActivity());
        noScrollgridview.setHorizontalSpacing(2);
        noScrollgridview.setVerticalSpacing(5);
        noScrollgridview.setNumColumns(4);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        setLayout(noScrollgridview);
    }

    public void initEvent() {
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the trailing add tile. With 3 photos,
                // positions 0 to 2 open the preview and position 3 opens the menu.
                if (position == SelectPhotosAction.tempSelectBitmap.size()) {
                    ActionSheet menuView = new ActionSheet(getActivity());
                    menuView.setCancelButtonTitle("取消");// before add items
                    // The order of these items fixes the indexes in onItemClick: 0 starts the
                    // camera, 1 opens the album.
                    menuView.addItems("拍照", "本地相册");
                    menuView.setItemClickListener(FrmSelectPhotosFragment.this);
                    menuView.setCancelableOnTouchMenuOutside(true);
                    menuView.showMenu();
                } else {
                    Intent intent = new Intent(getActivity(), FrmGalleryPreviewActivity.class);
                    // The tapped index becomes the preview's starting page.
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    public void initData() {
        cameraDirPath = AppUtil.getStoragePath() + "/cache/";
        adapter = new GridAdapter(getActivity());
        noScrollgridview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 0:
                takePhoto();
                break;
            case 1:
                Intent intent = new Intent(getActivity(), FrmPhotoAlbumActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void takePhoto() {
        // The name comes from a timestamp in yyyyMMddHHmmss form, so names change only from one
        // second to the next.
        cameraFileName = DateUtil.convertDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
        File f = new File(cameraDirPath + cameraFileName);
        // Creates the cache folder when it is missing, so createNewFile has a directory to write
        // into.
        File pdir = new File(f.getParent());
        if (!pdir.exists()) {
            pdir.mkdirs();
        }
        // If the file cannot be created, a toast names the path and the camera is never started.
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            EpointToast.showShort(getActivity(), cameraDirPath + cameraFileName + "文件无法创建");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full-size image to this file instead of
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // A photo is added only while the list is below the limit. When the list is
                    // full, the captured file stays on disk but is not selected.
                    if (SelectPhotosAction.tempSelectBitmap.size() < SelectPhotosAction.num) {
                        IOHelp.scanImage(getContext(), cameraDirPath + cameraFileName, null);

                        AlbumHelper.getHelper().hasBuildImagesBucketList = false;
                        ImageItem m = new ImageItem();
                        m.imagePath = cameraDirPath + cameraFileName;
                        m.type = 1;
                        SelectPhotosAction.tempSelectBitmap.add(m);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid so photos added by the camera result or by the album screen show up.
        adapter.notifyDataSetChanged();

        // 结束所有与选取照片相关的Activity
        SelectPhotosAction.finishActys();
    }

    /**
     * Builds grid cells straight from the shared list; it keeps no copy of it.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            options = FrmAction.getImageLoaderOptions(0, R.drawable.img_camera_no_pictures, false, false);

        }

        public int getMaxCount() {
            return SelectPhotosAction.num;
        }

        @Override
        public int getCount() {
            // Count is the list size plus one add tile, capped at num. With num 9, 4 photos give 5
            // cells, and 9 photos give 9 cells with no add tile.
            return SelectPhotosAction.tempSelectBitmap.size() >= getMaxCount() ? getMaxCount()
                    : SelectPhotosAction.tempSelectBitmap.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public ImageView image;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell keeps its ViewHolder in its tag, so findViewById runs only once per
            // inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String uri = "";
            if (position == SelectPhotosAction.tempSelectBitmap.size()) {
                uri = "drawable://" + R.drawable.img_add_btn;
                if (position == getMaxCount()) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Uses the thumbnail path and falls back to the full image path when the thumbnail
                // path is null or empty.
                String path = SelectPhotosAction.tempSelectBitmap.get(position).thumbnailPath;
                if (TextUtils.isEmpty(path)) {
                    path = SelectPhotosAction.tempSelectBitmap.get(position).imagePath;
                }
                uri = "file://" + path;
            }
            imageLoader.displayImage(uri, holder.image, options);
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared selection cache is cleared every time this fragment is destroyed.
        SelectPhotosAction.clearCach();

        // Walks the grid's child cells and recycles the live bitmap of each cell whose first child
        // is an ImageView inside a LinearLayout. Any other kind of cell is skipped.
        for (int i = 0; i < noScrollgridview.getChildCount(); i++) {
            View g = noScrollgridview.getChildAt(i);
            if (g != null && g instanceof LinearLayout) {
                g = ((LinearLayout) g).getChildAt(0);
                if (g != null && g instanceof ImageView) {
                    Drawable drawable = ((ImageView) g).getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }

        noScrollgridview = null;
    }
}
