/*
 * Converts between strings and Date: parses full timestamps or plain days, and prints a Date as a
 * Chinese year-month-day label or a dash-separated timestamp. Parse failures are logged, start an
 * error-log upload, and yield null.
 */
package com.allario.bx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Expects the full "yyyy-MM-dd HH:mm:ss" form; a string with only the day part fails and
	 * returns null.
	 */
	public static Date ParseNorDate(String date){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
		Date tempDate = null;
		try {
			tempDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog() ;
		}
		return tempDate;
	}
	public static String getYMD(Date date){
		// Date counts years from 1900 and months from 0, hence the +1900 and +1; the day of the
		// month needs no offset.
		return new StringBuilder()
				.append(date.getYear() + 1900).append("年")
				.append(date.getMonth() + 1).append("月")
				.append(date.getDate()).append("日").toString();
		}
	public static String getYMDHS(Date date){
		// Only hours and minutes follow the day; seconds are left out.
		return new StringBuilder()
				.append(date.getYear() + 1900).append("-")
				.append(StringUtils.pad(date.getMonth() + 1)).append("-")
				.append(StringUtils.pad(date.getDate())).append(" ")
				.append(StringUtils.pad(date.getHours())).append(":")
				.append(StringUtils.pad(date.getMinutes())).toString();
		}	
	
	
	/**
	 * \u6839\u636e\u9ed8\u8ba4dateFormat\u5b57\u7b26\u4e32\u751f\u6210\u5bf9\u5e94\u7684\u65e5\u671f\u683c\u5f0f\u5b9e\u4f8b.\u4f8b\u5982yyyy-MM-dd
	 */
	public static SimpleDateFormat getFormatInstance(String dateFormat) {
		String _dateFormat = dateFormat == null || dateFormat.length() == 0 ? "yyyy-M-d": dateFormat;
		return new SimpleDateFormat(_dateFormat);
	}

	/**
	 * 按yyyy-MM-dd解析日期字符串,"/"分隔也可
	 */
	public static Date getDate(String date) {
		Date _date = null;
		if (date != null && date.length() != 0) {
			
			try {
				String s = date;
				// Slashes become dashes so "yyyy/MM/dd" input parses with the same pattern; null
				// or empty input skips parsing and returns null.
				if (s.contains("/")) {
					s = s.replaceAll("/", "-");
				}
				_date = DateUtils.getFormatInstance("yyyy-MM-dd").parse(s);
			} catch (ParseException e) {
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog() ;
			}
		}
		return _date;
	}
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	private static String DATETIME_FORMAT = "yyyy-M-d HH:mm:ss";
	private static SimpleDateFormat datetimeFormat = new SimpleDateFormat(
			DATETIME_FORMAT);

	private static String TIME_FORMAT = "HH:mm:ss";
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			TIME_FORMAT);

}
