/*
 * Shows the images of one album, passed in through the intent, as a grid, and lets the user tick
 * them into the shared static list SelectPhotosAction.tempSelectBitmap, up to
 * SelectPhotosAction.num entries. The adapter reads that same list to draw checkmarks, and each
 * toggle writes to it and then refreshes the done and preview buttons through isShowOkBt. A
 * broadcast with action BroadcastReceiver_Tag makes the grid redraw, so changes made on other
 * screens show up here. onCreate must find the views before initData runs, because initData builds
 * the adapter from imageLists and then calls isShowOkBt, which needs both buttons.
 */
package com.quaralia.mobileoa.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selectphotos.action.SelectPhotosAction;
import com.selectphotos.model.ImageItem;

import java.util.Iterator;
import java.util.List;

public class FrmShowAllPhotoActivity extends MOABaseActivity
{

	/**
	 * 预览
	 */
	private Button preview;
	
	/**
	 * Any broadcast with this action makes the grid rebind, which recomputes every checkmark from
	 * the shared selection list.
	 */
	public static final String BroadcastReceiver_Tag = "showAllPhoto.broadcast.action";
	
	// 完成选择按钮
	private Button okButton;

    /**
     * 图片列表
     */
	private List<ImageItem> imageLists;
	
	private ImageLoader imageLoader;
	
	// 网格展示图片的控件
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	
	/**
	 * Registered in initData and unregistered in onDestroy; notifyDataSetChanged reruns getView
	 * for the visible cells.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			gridImageAdapter.notifyDataSetChanged();		
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.frm_selectphotos__showall);
		
		// Being in activityList lets SelectPhotosAction.finishActys close this screen together
		// with the others in the selection flow.
		SelectPhotosAction.activityList.add(this);
		
		initViews();
		
		initData();
		
	}
	
	private void initViews(){
		String folderName = getIntent().getStringExtra("folderName");
		// Long album names are shortened, e.g. a 12-character name shows its first 9 characters
		// followed by "...".
		if(folderName.length()>9){
			folderName = folderName.substring(0, 9)+"...";
		}
		getNbBar().setNBTitle(folderName);
		getNbBar().nbRightText.setText("取消");
		getNbBar().nbRightText.setVisibility(View.VISIBLE);
		
		preview = (Button)findViewById(R.id.showallphoto_preview);
		
		okButton = (Button)findViewById(R.id.showallphoto_ok_button);
		
		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
		
		okButton = (Button)findViewById(R.id.showallphoto_ok_button);
	}
	
	@OnClick(R.id.showallphoto_preview)
	public void PreviewOnClick() {
		// Preview opens only when at least one image is selected; isShowOkBt also makes this
		// button unclickable when nothing is selected.
		if (SelectPhotosAction.tempSelectBitmap.size() > 0) {
			Intent intent = new Intent(getActivity(),
					FrmGalleryPreviewActivity.class);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.showallphoto_ok_button)
	public void okButtonOnClick(){
		// Disabling the button first stops a second tap from running finishActys again while the
		// activities close.
		okButton.setClickable(false);
		SelectPhotosAction.finishActys();
	}
	
	private void initData(){
        imageLoader = ImageLoader.getInstance();
        
        // This must be set before the adapter is built, since the adapter constructor stores this
        // list reference.
        imageLists = (List<ImageItem>) getIntent().getSerializableExtra("imageList");
        
        gridImageAdapter = new AlbumGridViewAdapter();
        gridView.setAdapter(gridImageAdapter);
        
        IntentFilter intentFilter = new IntentFilter(BroadcastReceiver_Tag);
        registerReceiver(broadcastReceiver, intentFilter);
        
        isShowOkBt();
	}
	
	@Override
	public void onNBRight() {
		super.onNBRight();
		// Cancel empties the whole shared selection, including picks made in other albums, and
		// then closes this screen.
		SelectPhotosAction.tempSelectBitmap.clear();
		finish();
	}
	
	/**
	 * 更新完成按钮上的文字和颜色
	 */
	public void isShowOkBt(){
		// Both branches write the same label, e.g. 3 selected with num 9 gives "完成(3/9)"; only the
		// pressed, clickable and colour states differ.
		if (SelectPhotosAction.tempSelectBitmap.size() > 0) {
			okButton.setText("完成(" + SelectPhotosAction.tempSelectBitmap.size() + "/"+SelectPhotosAction.num+")");
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成(" + SelectPhotosAction.tempSelectBitmap.size() + "/"+SelectPhotosAction.num+")");
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the preview screen may have changed the selection, so the label and
		// button states are refreshed.
		isShowOkBt();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered; the catch logs that
		// instead of letting onDestroy fail.
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 选择单个相册照片的gridview的adapter
	 *
	 */
	public class AlbumGridViewAdapter extends BaseAdapter {
		
		private List<ImageItem> dataList;
		private List<ImageItem> selectedDataList;
		
		private DisplayImageOptions options;
		
		public AlbumGridViewAdapter()
        {
            super();
            dataList = imageLists;
            // This is the same list object as the static selection, so toggles made anywhere are
            // seen the next time a cell is bound.
            selectedDataList = SelectPhotosAction.tempSelectBitmap;
            options = FrmAction.getImageLoaderOptions(0,
					R.drawable.img_camera_no_pictures, false, false);
        }
		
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled cells reuse the holder kept in the view tag, so the child lookups run only
			// once per inflated cell.
			if(convertView == null){
				
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.frm_selectphotos_imageview, parent, false);
				
				holder.imageView =  (ImageView) convertView.findViewById(R.id.image_view);
				holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
				holder.choosetoggle = (ImageButton) convertView.findViewById(R.id.choosedbt);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ImageItem item = dataList.get(position);
			String path = item.thumbnailPath;
			// The thumbnail is preferred, and the full image path is used when the thumbnail path
			// is null or empty.
			if (TextUtils.isEmpty(path)) {
				path = item.imagePath;
			}
			
			imageLoader.displayImage("file://" + path,
					holder.imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// IO, decoding and unknown failures share one message; any other
							// failure type leaves message null.
							String message = null;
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
							default:
								break;
							}
							EpointToast.showShort(getActivity(),
									message);
						}
					});
			
			/**
			 * 监听选择按钮
			 */
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton toggleButton = (ToggleButton) v;
					// 选中时已达到可选张数上限，则撤销选中并提示
					if (toggleButton.isChecked()
							&& SelectPhotosAction.tempSelectBitmap.size() >= SelectPhotosAction.num) {
						toggleButton.setChecked(false);
						holder.choosetoggle.setVisibility(View.GONE);
						EpointToast.showShort(getContext(), "超出可选图片张数");
					} else {
						// 选中则加入临时选中的图片集合，取消选中则从集合中移除该图片
						if (toggleButton.isChecked()) {
							holder.choosetoggle.setVisibility(View.VISIBLE);
							SelectPhotosAction.tempSelectBitmap.add(item);
						} else {
							holder.choosetoggle.setVisibility(View.GONE);
							// Removal compares imagePath rather than object identity and removes
							// every entry with that path.
							Iterator<ImageItem> iterator = SelectPhotosAction.tempSelectBitmap
									.iterator();
							while (iterator.hasNext()) {
								ImageItem imageItem = iterator.next();
								if (imageItem.imagePath.equals(item.imagePath))
									iterator.remove();
							}
						}
						okButton.setText("完成("
								+ SelectPhotosAction.tempSelectBitmap.size()
								+ "/" + SelectPhotosAction.num + ")");
						// isShowOkBt rewrites the same label and also updates the clickable state
						// and colours of both buttons.
						FrmShowAllPhotoActivity.this.isShowOkBt();
					}
				}
			});
			
			// A recycled cell may still show another position's state, so it is cleared and then
			// set from the selection; setChecked does not fire the click listener, so this does
			// not change the selection.
			holder.toggleButton.setChecked(false);
			holder.choosetoggle.setVisibility(View.GONE);
			for (ImageItem image : selectedDataList) {
				if (image.imagePath.equals(item.imagePath)) {
					holder.toggleButton.setChecked(true);
					holder.choosetoggle.setVisibility(View.VISIBLE);
					break;
				}
			}
				
			return convertView;
		}
		
		/**
		 * Caches one cell's child views; it is stored as the cell's tag.
		 */
		private class ViewHolder{
			public ImageView imageView;
			public ToggleButton toggleButton;
			public ImageButton choosetoggle;
		}
		
	}
}
