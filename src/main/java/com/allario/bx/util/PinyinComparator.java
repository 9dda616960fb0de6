/*
 * Orders people by the initials in py. Entries starting with A–Z come first, the rest follow, and
 * each group is sorted by String.compareTo.
 */
package com.allario.bx.util;

import com.allario.bx.model.UserInfo;

import java.util.Comparator;

/**
 * 按拼音首字母(UserInfo.getPy())排序, 不以A-Z开头的排在最后
 */
public class PinyinComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		String py1 = o1.getPy();
		String py2 = o2.getPy();
		boolean letter1 = isLetter(py1);
		boolean letter2 = isLetter(py2);
		if (letter1 && !letter2) {
			return -1;
		}
		if (!letter1 && letter2) {
			return 1;
		}
		// Both py values must be non-null. An empty py counts as not starting with a letter.
		return py1.compareTo(py2);
	}

	private boolean isLetter(String py) {
		return py.length() > 0 && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z';
	}
}
