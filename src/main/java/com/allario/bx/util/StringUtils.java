/*
 * Small stateless string helpers for blank checks, file names, joining and two-digit padding.
 */
package com.allario.bx.util;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只含空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 取路径最后一个"/"之后的文件名(含扩展名); 没有"/"时原样返回
	 */
	public static String getFileNameByFilePath(String filePath) {
		// "a/b/c.txt" gives "c.txt". With no slash, lastIndexOf gives -1, and -1 plus 1 is 0, so
		// the whole path is returned.
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	/**
	 * 用分隔符连接, 末尾不加分隔符
	 */
	public static String join(List<String> list, String separator) {
		// An empty list gives an empty string, and a null element is appended as "null".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 补足两位, 如 5 → "05"
	 */
	public static String pad(int c) {
		// 12 returns "12", and 0 returns "00".
		if (c >= 10) {
			return String.valueOf(c);
		}
		return "0" + c;
	}
}
