/*
 * Converts Chinese text to pinyin with pinyin4j one character at a time, as full syllables or as
 * first letters, both through one shared conversion routine.
 */
package com.quaralia.frame.core.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、不带声调)，非汉字字符转小写后原样保留
 */
public class HanzhisToPinYin {

	/**
	 * 全拼，如"张三"得到"zhangsan"
	 */
	public static String hanzi2pinyin(String s) {
		return convert(s, false);
	}

	/**
	 * 拼音首字母，如"张三"得到"zs"
	 */
	public static String cn2FirstSpell(String s) {
		return convert(s, true);
	}

	private static String convert(String s, boolean firstOnly) {
		if (s == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü sound as v, so 绿 comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] pinyins = null;
			// Only characters above 128 are looked up; ASCII goes straight to the lowercase
			// branch.
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// For a character with several readings, only the first listed pinyin is used;
			// characters pinyin4j does not know give null and are kept, lowercased.
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				sb.append(firstOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
