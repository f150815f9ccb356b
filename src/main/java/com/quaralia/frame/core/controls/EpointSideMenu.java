/*
 * Shows a popup list of title rows, with optional icons, below an anchor view and dims the host
 * window and an optional overlay while it is open. The index of the tapped row goes to an
 * IconClickListener. The constructor only stores its arguments; the popup and its list are built
 * on the first show and reused after that. When imgs is null the rows show text only, and a length
 * mismatch is only logged. Each close runs MenuDismissListener, which restores opacity and turns
 * an icon anchor back.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.res.ResManager;

public class EpointSideMenu implements AdapterView.OnItemClickListener {
	String[] titles;
	int[] imgs;
	Activity context;
	PopupWindow pop;
	ListView lvIcon;
	View anchor;
	IconClickListener listener;
	/**
	 * 底下那遮罩
	 */
	View alphaView;
	public boolean isAnimation;
	/**
	 * icon过滤颜色
	 */
	private int iconFilterColor;

	/**
	 * 背景渐变侧边弹出菜单
	 * 
	 * @param context
	 * @param anchor
	 * @param titles
	 * @param imgs
	 * @param listener
	 */
	public EpointSideMenu(Activity context, View anchor, String[] titles, int[] imgs, IconClickListener listener) {
		this.context = context;
		this.anchor = anchor;
		this.titles = titles;
		this.imgs = imgs;
		this.listener = listener;
		this.isAnimation = true;
		// Only logged; construction continues either way, and a null imgs skips the check
		// entirely.
		if (imgs != null && imgs.length != titles.length) {
			Log.e("EpointSideMenu", "titles number can not match images count");
		}
	}

	public void setIconFilterColor(int iconFilterColor) {
		this.iconFilterColor = iconFilterColor;
	}


	public void setAlphaView(View alphaView) {
		this.alphaView = alphaView;
	}

	/**
	 * Reads pop directly; pop exists only after the first show, which is why showOrDismiss checks
	 * it before calling this.
	 */
	public boolean isShowing() {
		return pop.isShowing();
	}
	
	public void show(){
		// Built once on first use; later calls reuse the same popup and adapter, so titles and
		// imgs are read each time rows are drawn.
		if(pop==null){
			View contentView = LayoutInflater.from(context).inflate(ResManager.getLayoutInt("frm_list_pop"), null);
			lvIcon = (ListView) contentView.findViewById(ResManager.getIdInt("listIcon"));
			lvIcon.setAdapter(new IconAdapter());
			lvIcon.setOnItemClickListener(this);
			// Wrapped in both directions, so the menu is only as wide as its longest row.
			pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop.setTouchable(true);
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable()); // 设置背景 不然 OutsideTouchable无效
			pop.setOnDismissListener(new MenuDismissListener());
		}
		if (!pop.isShowing()) {
			// The window is dimmed to 0.7 before showing; the dismiss listener sets it back to 1.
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
		// The null check comes first because pop exists only after the first show; before that the
		// call goes to the open branch.
		if (pop!=null&&isShowing()) {
			dismiss();
		} else {
			// The rotation starts on every open request, including the first one, which also
			// builds the popup.
			setAnimation(0.0f, -90.0f);
			show();
		}		
	}

	/**
	 * 设置添加屏幕的背景透明度 --|
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole activity window, so the screen behind the menu fades.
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
				int layout = ResManager.getLayoutInt("frm_list_pop_adapter");
				convertView = mInflater.inflate(layout, null);
				holder.ivIcon = (ImageView) convertView.findViewById(ResManager.getIdInt("ivIcon"));
				holder.tvIcon = (TextView) convertView.findViewById(ResManager.getIdInt("tvIcon"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With no image array each row hides its icon, leaving text only.
			if (imgs == null) {
				holder.ivIcon.setVisibility(View.GONE);
			} else {
				holder.ivIcon.setImageResource(imgs[position]);
				// The tint is applied only when a nonzero colour was set through
				// setIconFilterColor.
				if (iconFilterColor != 0) {
					holder.ivIcon.setColorFilter(iconFilterColor);
				}
			}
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
		// Without a listener a tap does nothing, and the menu stays open.
		if (listener != null) {
			dismiss();
			listener.iconClick(position);
		}
	}

	class MenuDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Turns an icon anchor back from the -90 degrees set when the menu opened, then undoes
			// the dimming.
			setAnimation(-90.0f, 0.0f);
			backgroundAlpha(1f);
		}
	}
}
