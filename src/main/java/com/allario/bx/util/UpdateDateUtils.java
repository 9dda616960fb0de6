/*
 * Formats picker values into an EditText, zero-padding each field through StringUtils.pad.
 */
package com.allario.bx.util;

import android.widget.EditText;

/**
 * 把日期/时间选择框的结果写入输入框
 */
public class UpdateDateUtils {

	/**
	 * 写入 yyyy-MM-dd, monthOfYear从0开始
	 */
	public static void updateDate(EditText et, int year, int monthOfYear, int dayOfMonth) {
		// Adds 1 because the picker counts months from 0. monthOfYear 8 with dayOfMonth 3 gives
		// the parts 09 and 03.
		et.setText(new StringBuilder().append(year).append("-")
				.append(StringUtils.pad(monthOfYear + 1)).append("-")
				.append(StringUtils.pad(dayOfMonth)));
	}

	/**
	 * 写入 HH:mm
	 */
	public static void updateTime(EditText et, int hourOfDay, int minute) {
		// hourOfDay 7 and minute 5 give 07:05.
		et.setText(new StringBuilder().append(StringUtils.pad(hourOfDay)).append(":")
				.append(StringUtils.pad(minute)));
	}
}
