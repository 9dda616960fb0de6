package com.allario.bx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * 获取时间所属的时间段描述
	 * 
	 * @param time
	 * @return 时间段描述，无法判断时为空字符串
	 */
	public static String getTimeLine(String time) {
		String timeline = "";
		if (!time.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			Date tempDate = null;
			try {
				tempDate = sdf.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			if (tempDate == null) {
				return timeline;
			}
			Calendar realCalenar = Calendar.getInstance();
			realCalenar.set(tempDate.getYear() + 1900, tempDate.getMonth(),
					tempDate.getDate(), tempDate.getHours(),
					tempDate.getMinutes(), tempDate.getSeconds());
			Calendar nowCalendar = Calendar.getInstance();
			if (nowCalendar.get(Calendar.YEAR) > realCalenar.get(Calendar.YEAR)
					|| nowCalendar.get(Calendar.MONTH)
					- realCalenar.get(Calendar.MONTH) > 0) {
				timeline = "本月前";
			} else if (nowCalendar.get(Calendar.WEEK_OF_YEAR)
					- realCalenar.get(Calendar.WEEK_OF_YEAR) > 0) {
				timeline = "本周前";
			} else if (nowCalendar.get(Calendar.DAY_OF_WEEK) == realCalenar
					.get(Calendar.DAY_OF_WEEK)) {
				timeline = "今天";
			} else if (nowCalendar.get(Calendar.WEEK_OF_YEAR)
					- realCalenar.get(Calendar.WEEK_OF_YEAR) == 0
					&& nowCalendar.get(Calendar.DAY_OF_WEEK) != realCalenar
							.get(Calendar.DAY_OF_WEEK)) {
				timeline = "本周";
			}
		}
		return timeline;
	}
	/**
	 * 去掉时间中的秒
	 * @param time
	 * @return 去掉秒后的时间
	 */
	public static String subSecond(String time){
		if(time.length() == 19 && StringUtils.isNotBlank(time)){
			return time.substring(0, time.lastIndexOf(":"));
		}
		return time;
	}

}
