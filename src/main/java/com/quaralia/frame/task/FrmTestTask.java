/*
 * execute downloads the whole app list on each call, parses it with XMLUtil, keeps the entries
 * whose name contains the trimmed keyword (every entry when the keyword is empty), and then pages
 * through the matches in memory.
 */
package com.quaralia.frame.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.core.xml.XMLUtil;
import com.quaralia.mobileoa.action.MOAGetCommonAppAction;
import com.quaralia.mobileoa.model.MOACommonAppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表示例的数据源：取平台上的常用应用列表，按关键字过滤名称后返回第currentPageIndex页（从1开始）；
 * 网络失败时返回null
 */
public class FrmTestTask extends BaseRequestor {

	public int currentPageIndex = 1;
	public int pageSize = 20;
	public String keyWord = "";

	@Override
	public Object execute() {
		String xml = HttpUtil.get(MOAGetCommonAppAction.getCommonAppConfigURL());
		if (xml == null) {
			return null;
		}
		List<MOACommonAppModel> all = XMLUtil.getList(xml, MOACommonAppModel.class);
		List<MOACommonAppModel> matched = new ArrayList<MOACommonAppModel>();
		if (all != null) {
			String kw = keyWord == null ? "" : keyWord.trim();
			for (MOACommonAppModel m : all) {
				if (kw.length() == 0 || (m.name != null && m.name.contains(kw))) {
					matched.add(m);
				}
			}
		}
		// A non-positive page size or index falls back to 20 or 1. Example: page 3 of size 20
		// covers indexes 40 to 59, so with 45 matches it returns 5 entries. A page past the end
		// returns an empty list, not null.
		int size = pageSize > 0 ? pageSize : 20;
		int page = currentPageIndex > 0 ? currentPageIndex : 1;
		int from = (page - 1) * size;
		List<MOACommonAppModel> pageList = new ArrayList<MOACommonAppModel>();
		for (int i = from; i < matched.size() && i < from + size; i++) {
			pageList.add(matched.get(i));
		}
		return pageList;
	}
}
