/*
 * Builds initials one char at a time. Each char above code 128 is looked up in pinyin4j and
 * replaced by the first letter of its first reading. All other chars are copied unchanged.
 */
package com.allario.bx.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音首字母(pinyin4j), 如 张三 → "ZS"
 */
public class PinyinUtils {

	/**
	 * 大写的拼音首字母, 非汉字也转为大写
	 */
	public static String getAlpha(String chinese) {
		// converterToFirstSpell leaves non-Chinese letters as typed, so this call upper-cases
		// them: "张abc" becomes "ZABC".
		return converterToFirstSpell(chinese).toUpperCase();
	}

	/**
	 * 每个汉字取拼音首字母(大写), 其他字符原样保留
	 */
	public static String converterToFirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// A null input throws NullPointerException here.
		char[] chars = chinese.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			String[] pinyins = null;
			// Chars up to 128 are never looked up. A char above 128 with no reading, such as a
			// full-width symbol, gets null from pinyin4j and is copied as is.
			if (chars[i] > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					LogHelper.logToFile(LogHelper.getStackMsg(e));
				}
			}
			// 多音字取第一个读音
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(chars[i]);
			}
		}
		return sb.toString();
	}
}
