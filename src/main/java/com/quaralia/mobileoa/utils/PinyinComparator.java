/*
 * Orders MOASortModel entries by sortLetters, treating null or empty as "#" and putting every "#"
 * entry after all others.
 */
package com.quaralia.mobileoa.utils;

import com.quaralia.mobileoa.model.MOASortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序通讯录人员，"#"（非字母开头）排在最后
 */
public class PinyinComparator implements Comparator<MOASortModel> {

	@Override
	public int compare(MOASortModel o1, MOASortModel o2) {
		String l1 = letterOf(o1);
		String l2 = letterOf(o2);
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		// Two "#" entries compare equal.
		if (other1 && other2) {
			return 0;
		} else if (other1) {
			return 1;
		} else if (other2) {
			return -1;
		}
		// Other groups compare by String.compareTo, so "A" sorts before "B".
		return l1.compareTo(l2);
	}

	/**
	 * 没有分组字母的人员按"#"处理
	 */
	private static String letterOf(MOASortModel m) {
		if (m.sortLetters == null || "".equals(m.sortLetters)) {
			return "#";
		}
		return m.sortLetters;
	}
}
