/*
 * Shows a full-width popup grid of icon and title cells below an anchor view and dims the host
 * window and an optional overlay view while it is open. The index of the tapped cell goes to an
 * IconClickListener. The constructor builds the popup once, and only when titles and imgs have
 * equal lengths; otherwise nothing is built, show and dismiss do nothing and isShowing reports
 * false. Each close, whether by item tap, outside touch or back, runs GridDismissListener, which
 * restores full opacity, turns an icon anchor back and notifies the optional CallBack.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.res.ResManager;

public class EpointGridPopView implements AdapterView.OnItemClickListener {
	String[] titles;
	int[] imgs;
	Activity context;
	PopupWindow pop;
	GridView gvIcon;
	View anchor;
	IconClickListener listener;
	/**
	 * 底下那遮罩
	 */
	View alphaView;
	/**
	 * When false, an icon anchor is not rotated on open or close; anchors that are not images
	 * never rotate.
	 */
	public boolean isAnimation;
	CallBack callBack;

	/**
	 * 
	 * @param context
	 * @param anchor
	 * @param titles
	 * @param imgs
	 * @param listener
	 */
	public EpointGridPopView(Activity context, View anchor, String[] titles, int[] imgs, IconClickListener listener) {
		this.context = context;
		this.anchor = anchor;
		this.titles = titles;
		this.imgs = imgs;
		this.listener = listener;
		this.isAnimation = true;
		if (imgs.length != titles.length) {
			Log.e("GridPopupWindow", "titles number can not match images count");
		} else {
			View contentView = LayoutInflater.from(context).inflate(ResManager.getLayoutInt("frm_popup"), null);
			gvIcon = (GridView) contentView.findViewById(ResManager.getIdInt("gvIcon"));
			gvIcon.setAdapter(new IconAdapter());
			gvIcon.setOnItemClickListener(this);
			// Full width, wrapped height; the true makes the popup focusable so a back press closes it.
			pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop.setTouchable(true);
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable()); // 设置背景 不然 OutsideTouchable无效
			pop.setOnDismissListener(new GridDismissListener());
			// Zero removes the window's enter and exit animation.
			pop.setAnimationStyle(0);
		}
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void setNumColumns(int num) {
		gvIcon.setNumColumns(num);
	}

	public void setAlphaView(View alphaView) {
		this.alphaView = alphaView;
	}

	public boolean isShowing() {
		return pop != null && pop.isShowing();
	}

	public void show() {
		if (pop != null && !pop.isShowing()) {
			// Dimming happens before showing; the matching reset to 1 happens in the dismiss
			// listener.
			backgroundAlpha(0.7f);
			pop.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	public void showOrDismiss() {
		if (!isShowing()) {
			// Turns an icon anchor a quarter turn counterclockwise; the dismiss listener turns it
			// back from -90 to 0.
			setAnimation(0.0f, -90.0f);
			show();
		} else {
			dismiss();
		}
	}

	/**
	 * 设置添加屏幕的背景透明度 --|
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, so 0.7 fades the screen behind the popup
		// and 1 restores it.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
		if (alphaView != null) {
			alphaView.setAlpha(bgAlpha);
		}
	}

	/**
	 * 锚点为图标时的旋转动画
	 */
	private void setAnimation(float from, float to) {
		if (anchor instanceof ImageView || anchor instanceof ImageButton) {
			if (isAnimation) {
				RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				// Keeps the anchor at the end angle after the 200 ms rotation instead of snapping
				// back.
				animation.setFillAfter(true);
				anchor.startAnimation(animation);
			}
		}
	}

	class IconAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return titles.length;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(context);
				int layout = ResManager.getLayoutInt("frm_gridpoplayout");
				convertView = mInflater.inflate(layout, null);

				holder.ivIcon = (ImageView) convertView.findViewById(ResManager.getIdInt("ivIcon"));
				holder.tvIcon = (TextView) convertView.findViewById(ResManager.getIdInt("tvIcon"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// One position indexes both arrays, which relies on the equal lengths the constructor
			// checked before building the grid.
			holder.ivIcon.setImageResource(imgs[position]);
			holder.tvIcon.setText(titles[position]);
			return convertView;
		}

	}

	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvIcon;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener a tap neither closes the popup nor reports anything.
		if (listener != null) {
			// Dismissing first runs the dismiss listener's reset before the host reacts to the
			// tap.
			dismiss();
			listener.iconClick(position);
		}
	}

	class GridDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			setAnimation(-90.0f, 0.0f);
			backgroundAlpha(1f);
			if (callBack != null)
				callBack.onPopDismiss();
		}
	}

	/**
	 * setOnDismss回调
	 */
	public interface CallBack {
		public void onPopDismiss();
	}
}
