/*
 * Shows the shared list of selected photos, SelectPhotosAction.tempSelectBitmap, as full-screen
 * swipeable pages with a counter such as "3/5" and a menu that deletes the current photo or closes
 * the photo-selection screens. onCreate registers the activity in SelectPhotosAction.activityList
 * and builds the views. It then reads the starting index from the "ID" extra and opens the pager
 * on that page. The page listener keeps location in step with the visible page, and a delete
 * removes the entry at that index from the shared list before the adapter rebuilds its pages. On
 * destroy it can clear the shared cache, and it recycles the bitmaps of pages that finished
 * loading.
 */
package com.quaralia.mobileoa.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.component.PhotoView;
import com.selectphotos.component.ViewPagerFixed;
import com.selectphotos.model.ImageItem;

public class FrmGalleryPreviewActivity extends MOABaseActivity implements ActionSheet.MenuItemClickListener,
        View.OnClickListener {

    /**
     * 这个参数控制显示的界面是否带有操作按钮
     */
    public static final String showOperationBtn = "showOperationBtn";
    /**
     * Intent extra key; only when the caller passes true does onDestroy call
     * SelectPhotosAction.clearCach(), and it defaults to false.
     */
    public static final String clearCachAfterClose = "clearCachAfterClose";
    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    /**
     * One slot per photo, sized from the list size in initData; instantiateItem stores each page
     * here so onDestroy can reach the loaded bitmaps.
     */
    private PhotoView[] views;

    /**
     * Index of the page now on screen; it drives the counter text and is the index removed on
     * delete.
     */
    private int location = 0;
    private TextView tv_count;
    private ImageButton ib_operation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        // Registering here lets SelectPhotosAction.finishActys() close this screen together with
        // the other selection screens.
        SelectPhotosAction.activityList.add(this);
        initView();
        // This runs while location is still 0, so the counter first reads 1/n, and later page
        // selections update it.
        isShowOkBt();
        initData();
    }

    public void initView() {
        setLayout(R.layout.frm_selectphotos_gallery);
        this.getNbBar().hide();

        tv_count = (TextView) findViewById(R.id.tv_count);
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        ib_operation = (ImageButton) findViewById(R.id.ib_operation);

        pager.addOnPageChangeListener(pageChangeListener);
        ib_operation.setOnClickListener(this);
    }

    public void initData() {
        // The default is true, so the button is hidden only when the caller passes false
        // explicitly.
        if (!getIntent().getBooleanExtra(showOperationBtn, true)) {
            hideOperationBtn();
        }
        // Starting page supplied by the caller, for example the grid position that was tapped.
        location = getIntent().getIntExtra("ID", 0);

        views = new PhotoView[SelectPhotosAction.tempSelectBitmap.size()];
        adapter = new MyPageAdapter();
        pager.setAdapter(adapter);
        // Adjacent pages are separated by a 10 pixel gap while swiping.
        pager.setPageMargin(10);
        pager.setCurrentItem(location);
    }

    /**
     * 隐藏操作按钮
     */
    public void hideOperationBtn() {
        ib_operation.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            // Index 0 is the first item added in onClick.
            case 0:// 删除
                galleryDeleteListener();
                break;
            case 1:// 完成
                // 结束所有与选取照片相关的Activity
                SelectPhotosAction.finishActys();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ib_operation) {
            ActionSheet menuView = new ActionSheet(getActivity());
            menuView.setCancelButtonTitle("取消");// before add items
            // The order of these items fixes the indexes handled in onItemClick: 0 deletes, 1
            // finishes.
            menuView.addItems("删除", "完成");
            menuView.setItemClickListener(this);
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        }
    }

    /**
     * Reads pages straight from the shared list, so after notifyDataSetChanged the page count
     * follows any removal.
     */
    class MyPageAdapter extends PagerAdapter {

        private Point screenSize;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options = FrmAction.getImageLoaderOptions(R.drawable.img_error);

        @Override
        public int getCount() {
            return SelectPhotosAction.tempSelectBitmap.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and recreate every page, so after a
            // deletion the later pages shift and show the correct images.
            return POSITION_NONE;
        }

        /**
         * The screen size is read once, and every page then gets full-screen layout params from
         * it.
         */
        MyPageAdapter() {
            Display display = getWindowManager().getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView img = new PhotoView(getContext());
            img.setBackgroundColor(0xff000000);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenSize.x, screenSize.y);
            img.setLayoutParams(lp);
            // Tag 0 marks an image that has not loaded yet; the listener sets it to 1 on success,
            // and onDestroy recycles bitmaps only from views tagged 1.
            img.setTag(0);

            views[position] = img;
            ImageItem item = SelectPhotosAction.tempSelectBitmap.get(position);
            String uri = item.imagePath;
            switch (item.type) {
                case 1:
                    uri = "file://" + uri;
                    break;
                case 2:
                    uri = "drawable://" + uri;
                    break;
                case 3:
                    uri = "assets://" + uri;
                    break;
                default:
                    break;
            }
            imageLoader.displayImage(uri, img, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps the loader's failure type to toast text; IO, decoding and unknown
                    // errors share one message.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "图片加载失败";
                            break;
                        case DECODING_ERROR:
                            message = "图片加载失败";
                            break;
                        case NETWORK_DENIED:
                            message = "图片下载失败";
                            break;
                        case OUT_OF_MEMORY:
                            message = "内存不足";
                            break;
                        case UNKNOWN:
                            message = "图片加载失败";
                            break;
                    }
                    EpointToast.showShort(getActivity(), message);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    view.setTag(1);
                }
            });

            container.addView(img, 0);
            return img;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view.equals(object);
        }
    }

    /**
     * If only one photo remains, this empties the list, sends the
     * FrmShowAllPhotoActivity.BroadcastReceiver_Tag broadcast and closes the screen. Otherwise it
     * removes the photo at location and rebuilds the pages. For example, deleting at location 0 of
     * 3 leaves 2 photos and the counter reads 1/2.
     */
    public void galleryDeleteListener() {
        if (SelectPhotosAction.tempSelectBitmap.size() == 1) {
            SelectPhotosAction.tempSelectBitmap.clear();
            Intent intent = new Intent(FrmShowAllPhotoActivity.BroadcastReceiver_Tag);
            sendBroadcast(intent);
            finish();
        } else {
            SelectPhotosAction.tempSelectBitmap.remove(location);
            // Clears the current page views before the adapter rebuilds, so the old pages are not
            // left in the pager.
            pager.removeAllViews();
            adapter.notifyDataSetChanged();
            isShowOkBt();
        }
    }

    /**
     * Shows a 1-based position over the total, e.g. location 1 of 4 gives 2/4; when the list is
     * empty the text is left unchanged.
     */
    public void isShowOkBt() {
        if (SelectPhotosAction.tempSelectBitmap.size() > 0) {
            tv_count.setText((location + 1) + "/" + SelectPhotosAction.tempSelectBitmap.size());
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            location = position;
            isShowOkBt();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getIntent().getBooleanExtra(clearCachAfterClose, false)) {
            SelectPhotosAction.clearCach();
        }

        for (PhotoView photoView : views) {
            // Only pages tagged 1, meaning the load completed, have their bitmap recycled, and
            // only if it is not recycled already.
            if (photoView != null && (Integer) photoView.getTag() == 1) {
                Drawable drawable = photoView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bitmap = bd.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        pager.removeAllViews();
        pager = null;
        views = null;
    }
}
