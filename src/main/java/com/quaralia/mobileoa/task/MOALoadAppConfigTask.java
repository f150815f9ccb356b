/*
 * Downloads the app configuration XML from MOABaseInfo.getAppConfigUrl(), parses it into
 * MOAAppConfigModel entries and hands them to MOAMainPageAction.setAppInfo. execute returns a
 * Boolean telling the callback whether that happened.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.action.MOAMainPageAction;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;

import java.util.List;

/**
 * 获取AppConfig.Xml的任务
 */
public class MOALoadAppConfigTask extends BaseTask {

	public MOALoadAppConfigTask(int taskID, BaseTaskCallBack taskCallBack) {
		super(taskID, taskCallBack);
	}

	@Override
	public Object execute() {
		String xml = HttpUtil.get(MOABaseInfo.getAppConfigUrl());
		// A null body from HttpUtil.get ends the task with false before any parsing. A null or
		// empty parse result also returns false without calling setAppInfo.
		if (xml == null) {
			return false;
		} else {
			List<MOAAppConfigModel> list = XMLUtil.getList(xml, MOAAppConfigModel.class);
			if (list != null && list.size() > 0) {
				MOAMainPageAction.setAppInfo(list);
			} else {
				return false;
			}
		}
		return true;
	}

}
