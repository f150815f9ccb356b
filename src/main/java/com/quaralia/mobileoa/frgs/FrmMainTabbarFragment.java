/*
 * Hosts the main screen's bottom tab bar and switches four pages inside a child fragment
 * container. A click travels from TabBar's listener to setItem, which records the index, recolors
 * the tabs and calls showTabPage to hide the other pages and add or show the chosen one. The
 * selected index survives recreation through the saved-state Bundle. A static reference to the
 * live instance lets other code call changeTips, and badge counts that arrive before the view
 * exists wait in pendingTips until the TabBar is built.
 */
package com.quaralia.mobileoa.frgs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.utils.DensityUtil;
import com.quaralia.jss12345.frgs.HomeFragment;
import com.quaralia.mobileoa.action.MOAConfigKeys;
import com.quaralia.mobileoa.actys.MOABaseFragment;

/**
 * 主页标签栏：消息、首页、应用、通讯录四个标签，切换时显示对应页面并调用其onVisible()。
 * 消息标签在第0个，系统提醒数通过changeTips(0, 数量)显示在标签角标上；默认显示首页
 */
public class FrmMainTabbarFragment extends Fragment {

	/**
	 * 当前主页的标签栏
	 */
	public static FrmMainTabbarFragment mainTabbarFragment;

	private static final int TAB_MESSAGE = 0;
	private static final int TAB_HOME = 1;
	private static final int TAB_APP = 2;

	/**
	 * Titles and Icons are parallel arrays where entry i describes tab i. Titles.length is the tab
	 * count used for bounds checks and fragment tags.
	 */
	static final String[] Titles = { "消息", "首页", "应用", "通讯录" };
	static final int[] Icons = { R.drawable.frm_tab_message, R.drawable.frm_tab_home, R.drawable.frm_tab_app,
			R.drawable.frm_tab_contacts };

	/**
	 * 当前选中的标签
	 */
	private int index = TAB_HOME;
	/**
	 * Null until onCreateView runs, and while it is null, changeTips buffers counts into
	 * pendingTips instead.
	 */
	private TabBar tabbar;
	/** 标签栏建好之前收到的角标 */
	private String[] pendingTips = new String[Titles.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onDestroy only while it still points at this instance, so an older fragment's
		// teardown cannot clear a newer one that already replaced it.
		mainTabbarFragment = this;
		if (savedInstanceState != null) {
			// Restores the tab chosen before recreation, with TAB_HOME as the fallback when the
			// key is absent.
			index = savedInstanceState.getInt("index", TAB_HOME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_main_tabbar, container, false);
		tabbar = new TabBar((LinearLayout) view.findViewById(R.id.frm_main_tabbar), Titles, Icons,
				new TabBar.OnTabClickListener() {
					@Override
					public void onTabClick(int i) {
						setItem(i);
					}
				});
		// 系统提醒数先按本地保存的显示
		changeTips(TAB_MESSAGE, FrmDBService.getConfigValue(MOAConfigKeys.SYS_ALERT_MESSAGE));
		// Buffered tips are applied after the stored alert count, so a buffered value for the
		// message tab overrides the one read from the database.
		for (int i = 0; i < pendingTips.length; i++) {
			if (pendingTips[i] != null) {
				tabbar.setTips(i, pendingTips[i]);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here rather than in onCreate because setItem needs getView() to be non-null, which
		// holds only after onCreateView has returned.
		setItem(index);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mainTabbarFragment == this) {
			mainTabbarFragment = null;
		}
	}

	/**
	 * 新建第i个标签的页面
	 */
	Fragment createTabFragment(int i) {
		switch (i) {
		case TAB_MESSAGE:
			return new FrmMessage2AlertsFragment();
		case TAB_HOME:
			return new HomeFragment();
		case TAB_APP:
			return new FrmMainAppFragment();
		default:
			return new FrmContactsFragment();
		}
	}

	/**
	 * 切换到第i个标签
	 */
	private void setItem(int i) {
		// Calls made before the view exists are ignored, because tabbar and the child container
		// are created together with the view.
		if (i < 0 || i >= Titles.length || getView() == null) {
			return;
		}
		index = i;
		tabbar.changeSelectedIcon(i);
		// Tags are the prefix plus the index, for example "FrmMainTab2" for the app tab, and
		// showTabPage uses them to find pages that already exist.
		showTabPage(this, R.id.frm_main_tab_content, "FrmMainTab", Titles.length, i, new PageFactory() {
			@Override
			public Fragment createTabFragment(int i) {
				return FrmMainTabbarFragment.this.createTabFragment(i);
			}
		});
	}

	/**
	 * 标签页面的创建
	 */
	public interface PageFactory {
		Fragment createTabFragment(int i);
	}

	/**
	 * 在host的容器中显示第i个标签的页面并隐藏其它标签的页面：新建的页面在创建时自己加载数据，已有的页面重新显示时通知它
	 */
	public static void showTabPage(Fragment host, int containerId, String tagPrefix, int count, int i,
			PageFactory factory) {
		FragmentManager fm = host.getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Pages are found only by tag, so every page once added stays in the FragmentManager and
		// is hidden, not removed, when another tab is chosen.
		Fragment current = fm.findFragmentByTag(tagPrefix + i);
		for (int t = 0; t < count; t++) {
			Fragment f = fm.findFragmentByTag(tagPrefix + t);
			if (f != null && t != i) {
				ft.hide(f);
			}
		}
		boolean isNew = current == null;
		if (isNew) {
			current = factory.createTabFragment(i);
			ft.add(containerId, current, tagPrefix + i);
		} else {
			ft.show(current);
		}
		// commitAllowingStateLoss lets a switch happen even after state was saved.
		// executePendingTransactions then runs the switch at once, so the page is attached and
		// shown before onVisible is called.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		if (!isNew && current instanceof MOABaseFragment) {
			((MOABaseFragment) current).onVisible();
		}
	}

	/**
	 * 设置第i个标签的角标，数量为空或0时不显示
	 */
	public void changeTips(int i, String count) {
		if (i < 0 || i >= Titles.length) {
			return;
		}
		if (tabbar == null) {
			pendingTips[i] = count;
		} else {
			tabbar.setTips(i, count);
		}
	}

	/**
	 * 标签栏：每个标签一个图标和文字，右上角可显示角标
	 */
	public static class TabBar {

		public interface OnTabClickListener {
			void onTabClick(int index);
		}

		private LinearLayout root;
		private ImageView[] icons;
		private TextView[] texts;
		private TextView[] badges;
		private int selectedColor;
		private int normalColor;

		public TabBar(LinearLayout root, String[] titles, int[] iconRes, final OnTabClickListener listener) {
			this.root = root;
			Context context = root.getContext();
			selectedColor = context.getResources().getColor(R.color.screens_tab_text_selected);
			normalColor = context.getResources().getColor(R.color.screens_tab_text_normal);
			// Clearing first keeps child i equal to tab i, which changeSelectedIcon relies on when
			// it calls root.getChildAt(i).
			root.removeAllViews();
			icons = new ImageView[titles.length];
			texts = new TextView[titles.length];
			badges = new TextView[titles.length];
			int iconSize = DensityUtil.dip2px(context, 24);
			for (int i = 0; i < titles.length; i++) {
				FrameLayout item = new FrameLayout(context);
				final int tabIndex = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onTabClick(tabIndex);
						}
					}
				});
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.VERTICAL);
				content.setGravity(Gravity.CENTER);
				icons[i] = new ImageView(context);
				icons[i].setImageResource(iconRes[i]);
				content.addView(icons[i], new LinearLayout.LayoutParams(iconSize, iconSize));
				texts[i] = new TextView(context);
				texts[i].setText(titles[i]);
				texts[i].setTextSize(11);
				texts[i].setGravity(Gravity.CENTER);
				content.addView(texts[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				item.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

				badges[i] = new TextView(context);
				badges[i].setTextColor(0xFFFFFFFF);
				badges[i].setTextSize(10);
				badges[i].setGravity(Gravity.CENTER);
				int pad = DensityUtil.dip2px(context, 4);
				badges[i].setPadding(pad, 0, pad, 0);
				badges[i].setMinWidth(DensityUtil.dip2px(context, 16));
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(context.getResources().getColor(R.color.screens_badge_bg));
				bg.setCornerRadius(DensityUtil.dip2px(context, 8));
				badges[i].setBackgroundDrawable(bg);
				badges[i].setVisibility(View.GONE);
				// The badge is centered at the top of the item, and leftMargin then shifts it 22dp
				// right toward the icon's corner. A 16dp height with an 8dp corner radius makes a
				// one-digit badge a circle and a longer count a pill.
				FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						DensityUtil.dip2px(context, 16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				badgeLp.leftMargin = DensityUtil.dip2px(context, 22);
				badgeLp.topMargin = DensityUtil.dip2px(context, 2);
				item.addView(badges[i], badgeLp);

				// A width of 0 with weight 1 gives every tab an equal share of the bar's width.
				root.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}

		/**
		 * 选中第index个标签：文字变色，其余图标变淡
		 */
		public void changeSelectedIcon(int index) {
			for (int i = 0; i < icons.length; i++) {
				boolean selected = i == index;
				// Unselected icons are dimmed to 40% opacity rather than swapped for other images.
				icons[i].setAlpha(selected ? 1f : 0.4f);
				texts[i].setTextColor(selected ? selectedColor : normalColor);
				root.getChildAt(i).setSelected(selected);
			}
		}

		/**
		 * 角标：数量为空、不是正数时隐藏，超过99显示99+
		 */
		void setTips(int index, String count) {
			if (index < 0 || index >= badges.length) {
				return;
			}
			int n = 0;
			try {
				// A null count becomes "", which parseInt rejects like any non-number, so null,
				// blank or text all end as 0. For example, " 5 " shows "5", "150" shows "99+", and
				// "0" or "-3" hides the badge.
				n = Integer.parseInt(count == null ? "" : count.trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n <= 0) {
				badges[index].setVisibility(View.GONE);
			} else {
				badges[index].setText(n > 99 ? "99+" : String.valueOf(n));
				badges[index].setVisibility(View.VISIBLE);
			}
		}
	}
}
