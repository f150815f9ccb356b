/*
 * Builds the row list shown on the settings page. Each row pairs a label with a click action that
 * either opens another screen or works directly on the owning activity. The entries that are added
 * give this order: theme, data sync, cache cleaning, feedback, software update and about. Some
 * rows carry a tips line, taken from stored config, the image cache size or the app version. The
 * sync and cache rows cast the activity to MOASettingActivity, so those actions work only when
 * this class is built with that activity.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.mobileoa.actys.MOASecuritySettingActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.actys.MOAThemeSetActivity;
import com.quaralia.mobileoa.model.SetItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//主页-设置页面

public class MOASettingAction
{
	/**
	 * This activity is the one every click action starts screens from and shows toasts on.
	 */
	Activity activity;

	public MOASettingAction(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 初始化设置项目
	 * 
	 * @return
	 */
	public List<SetItem> initSetItem()
	{
		// The list is built fresh on every call, so tips reflect values read at call time.
		List<SetItem> itemList = new ArrayList<SetItem>();
		// 1、消息推送
		new SetItem("消息推送", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				Intent intent = new Intent(activity,MOASettingMessagePushActivity.class);
				activity.startActivity(intent);
			}
		});
		// 2、主题设置
		SetItem themeItem = new SetItem("主题设置", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				Intent intent = new Intent(activity,MOAThemeSetActivity.class);
				activity.startActivity(intent);
			}
		});
		itemList.add(themeItem);
		new SetItem("安全设置", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				Intent intent = new Intent(activity,MOASecuritySettingActivity.class);
				activity.startActivity(intent);
			}
		});
		// 4、数据同步
		SetItem synDataItem = new SetItem("数据同步", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				((MOASettingActivity) activity).synDataAndShowWaitUI();
			}
		});
		// The tips show the value stored in config under "Key_Syn_Time".
		synDataItem.tips = FrmDBService.getConfigValue("Key_Syn_Time");
		itemList.add(synDataItem);
		// 5、缓存清理
		SetItem cleanCacheItem = new SetItem("缓存清理", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				// Both the disk and memory image caches are cleared before the activity is told to
				// refresh the cache display.
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
				EpointToast.showShort(activity, "清理完成");
				((MOASettingActivity) activity).updateCache();
			}
		});
		// The directory size from IOHelp is scaled by 1024 before FormatFileSize turns it into
		// readable text.
		long size = (long) IOHelp.getDirSize(ImageLoader.getInstance().getDiskCache()
				.getDirectory()) * 1024L;

		cleanCacheItem.tips = MOANetDiskAction.FormatFileSize(size);
		itemList.add(cleanCacheItem);
		// 6、意见反馈
		SetItem feedBackItem = new SetItem("意见反馈", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				Intent intent = new Intent(activity,FrmInputActivity.class);
				activity.startActivity(intent);
			}
		});
		itemList.add(feedBackItem);
		// 7、软件更新
		SetItem updateItem = new SetItem("软件更新", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				// The update check runs through FrmUpdateAction. The callback here only shows a
				// toast when no newer version is available.
				FrmUpdateAction.updateActionDeal(activity,
						new FrmUpdateAction.NewestDeal()
						{

							@Override
							public void deal()
							{
								EpointToast.showShort(activity, "当前已经是最新版本");
							}
						});
			}
		});
		// The tips line shows "V" followed by the app's version name.
		updateItem.tips = "当前版本V"+  PhoneUtil.getVersionName(activity);
		
		itemList.add(updateItem);
		// 8、关于
		SetItem aboutItem = new SetItem("关于", null, new SetItem.SetItemClickListener()
		{

			@Override
			public void click()
			{
				Intent intent = new Intent(activity,MOAAboutActivity.class);
				activity.startActivity(intent);
			}
		});
		itemList.add(aboutItem);
		return itemList;
	}

}
