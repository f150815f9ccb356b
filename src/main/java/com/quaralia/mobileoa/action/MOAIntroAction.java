/*
 * Shows a full-screen, swipeable introduction inside a Dialog and records in the config store
 * whether it has been shown. openIntroPage builds every view in code: a ViewPager filled by
 * IntroAdapter from the Pages table, plus a row of page dots kept in step by a page-change
 * listener that calls selectDot. isFirstOpenApp and setOpened read and write the same config key.
 * openIntroPage does not write that flag itself.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 引导页：OA登录页首次打开时显示，"关于"页面也可以再次打开。
 * 引导页是一个全屏的可左右滑动的页面，最后一页点"立即体验"关闭
 */
public class MOAIntroAction {

	/**
	 * 记录引导页已显示过的配置键
	 */
	private static final String IntroOpenedKey = "MOAConfigKeys_IntroOpened";

	/**
	 * 引导页的标题与说明，一项一页
	 */
	static final String[][] Pages = { { "移动办公", "随时随地处理待办、收发邮件，办公不受时间地点限制" },
			{ "日程与通讯录", "日程安排一目了然，通讯录同步后可离线查找同事" },
			{ "网络硬盘与附件", "文件上传下载、附件在线查看，资料随身带" } };

	/**
	 * 各页的背景色
	 */
	static final int[] PageColors = { 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00 };

	/**
	 * 是否第一次打开应用（引导页还未显示过）
	 */
	public static boolean isFirstOpenApp() {
		// Any stored value other than "1", including a missing one, counts as a first open.
		return !"1".equals(FrmDBService.getConfigValue(IntroOpenedKey));
	}

	/**
	 * 记录引导页已经显示过
	 */
	public static void setOpened() {
		FrmDBService.setConfigValue(IntroOpenedKey, "1");
	}

	/**
	 * 在activity上全屏显示引导页
	 */
	public static Dialog openIntroPage(Activity activity) {
		// The fullscreen no-title theme makes the dialog cover the whole screen.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(activity);
		ViewPager pager = new ViewPager(activity);
		pager.setId(R.id.moa_intro_pager);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 页码圆点
		final LinearLayout dots = new LinearLayout(activity);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		// There is one dot per entry in Pages. Each dot is an 8dp square with 4dp of margin on
		// each side, so neighbouring dots sit 8dp apart.
		int dotSize = DensityUtil.dip2px(activity, 8);
		for (int i = 0; i < Pages.length; i++) {
			View dot = new View(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dots.addView(dot, lp);
		}
		FrameLayout.LayoutParams dotsLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsLp.bottomMargin = DensityUtil.dip2px(activity, 24);
		root.addView(dots, dotsLp);
		// The first dot is highlighted here, because onPageSelected is not called for the initial
		// page.
		selectDot(dots, 0);

		pager.setAdapter(new IntroAdapter(activity, dialog));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(dots, position);
			}
		});
		dialog.setContentView(root);
		// Back closes the dialog on any page, not only through the last page's button.
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	static void selectDot(LinearLayout dots, int index) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The dot at index gets solid white and the rest get the dimmer color. An index
			// outside the range leaves every dot dim.
			dots.getChildAt(i).setBackgroundColor(i == index ? Color.WHITE : 0x80FFFFFF);
		}
	}

	/**
	 * Builds each page view when the pager asks for it. The view itself is the key object, which
	 * is why isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	static class IntroAdapter extends PagerAdapter {
		private Activity activity;
		private Dialog dialog;

		IntroAdapter(Activity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			return Pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = new LinearLayout(activity);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			// The modulo keeps extra pages from running past PageColors. With three pages and
			// three colors each page has its own color, and a fourth page would reuse the first
			// one.
			page.setBackgroundColor(PageColors[position % PageColors.length]);
			int pad = DensityUtil.dip2px(activity, 32);
			page.setPadding(pad, pad, pad, pad);

			TextView title = new TextView(activity);
			title.setText(Pages[position][0]);
			title.setTextColor(Color.WHITE);
			title.setTextSize(26);
			title.setGravity(Gravity.CENTER);
			page.addView(title);

			TextView desc = new TextView(activity);
			desc.setText(Pages[position][1]);
			desc.setTextColor(Color.WHITE);
			desc.setTextSize(16);
			desc.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			descLp.topMargin = DensityUtil.dip2px(activity, 16);
			page.addView(desc, descLp);

			// Only the last page, index 2 with the current three entries, gets the start button,
			// and that button dismisses the dialog.
			if (position == Pages.length - 1) {
				Button btn = new Button(activity);
				btn.setText("立即体验");
				btn.setId(R.id.moa_intro_start);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				btnLp.topMargin = DensityUtil.dip2px(activity, 40);
				page.addView(btn, btnLp);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
