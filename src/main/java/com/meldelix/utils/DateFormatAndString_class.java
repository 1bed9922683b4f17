/*
 * Converts between date strings and Unix timestamps, treating 10-digit input as seconds and other
 * lengths as milliseconds. Each method builds its own SimpleDateFormat, so no formatter state is
 * shared between calls. All formatting and parsing use the default time zone and locale. Parse
 * failures are printed and give a null or zero result rather than an exception.
 */
package com.meldelix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串和时间转化类
 * 
 * 
 */
public class DateFormatAndString_class {

	/**
	 * 字符串转时间
	 * 
	 * @param cc_time
	 * @return String
	 */
	public static String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Long.valueOf throws NumberFormatException on non-numeric input; the value is seconds, so
		// "1500000000" becomes 1500000000000 ms before formatting.
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000L));
	}
	 /** 
     * 返回 HH:mm时间格式
     * @param cc_time
     * @return
     */
	  public static String getStrTimeFortime(String cc_time) {  
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
	        long lcc_time = Long.valueOf(cc_time);  
	        return sdf.format(new Date(lcc_time * 1000L));  
	    }  


	/**
	 * 时间戳转为yyyy-MM-dd
	 * 
	 * @param date
	 * @return String
	 */
	public static String dealDateTime(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String re_time;
		long time = Long.valueOf(date);
		// Only exactly 10 digits counts as seconds: "1500000000" is multiplied by 1000, while
		// "1500000000000" (13 digits) or any other length is used as milliseconds.
		if (date.length() == 10) {
			// 秒为单位时
			re_time = sdf.format(new Date(time * 1000L));
		} else {
			// 毫秒为单位时
			re_time = sdf.format(new Date(time));
		}
		return re_time;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return String
	 */
	public static String getNowTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}

	/**
	 * 由long 型时间转为yyyy-mm-dd 周几形式。
	 * 
	 * @param date
	 * @return
	 */
	public static String getStrTimeNow(String date) {

		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		long time = Long.valueOf(date);
		if (date.length() == 10) {
			// 秒为单位时
			re_time = sdf.format(new Date(time * 1000L));
		} else {
			// 毫秒为单位时
			re_time = sdf.format(new Date(time));
		}
		// Only the day strings are compared, so any timestamp falling on the current local day
		// gets the today label instead of a weekday.
		String nowTime = sdf.format(new Date());
		if (re_time.equals(nowTime)) {
			re_time = "今天";
			// 返回今天
		} else {
			String Week = "";
			Calendar c = Calendar.getInstance();
			try {
				// re_time was produced by this same pattern, so parsing it back sets the calendar
				// to local midnight of that day.
				c.setTime(sdf.parse(re_time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// DAY_OF_WEEK has exactly one value, so only one of these branches appends its
			// space-prefixed label.
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {

				Week += " 周天";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {

				Week += " 周一";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {

				Week += " 周二";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {

				Week += " 周三";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {

				Week += " 周四";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {

				Week += " 周五";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {

				Week += " 周六";
			}
			re_time = re_time + Week;
		}
		return re_time;

	}

	/**
	 * 由预约时间（开始 结束）获得剩余天数
	 * 
	 * @param date
	 * @param closetime
	 * @return String
	 */
	public static String DateTime(String date, String closetime) {
		String da = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			Date d1 = sdf.parse(date);
			Date d2 = sdf.parse(closetime);
			String now = sdf.format(new Date());
			// Formatting now and parsing it back truncates the current time to local midnight, so
			// both operands below are whole days.
			Date d3 = sdf.parse(now);
			long timelong;
			// A start day on or before today gives the closing day minus today: a close two days
			// ahead yields 2, and a close already passed yields a negative count.
			if (d1.getTime() <= d3.getTime()) {// 已开始间隔天数
				timelong = (d2.getTime() - d3.getTime()) / 1000 / 60 / 60 / 24;
				da = "剩余:" + timelong + "天";
			} else {// 未开始
				da = "未开始";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Null is returned when either input fails to parse.
		return da;
	}

	/**
	 * 时间转为时间戳
	 * 
	 * @param user_time
	 * @return
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			// The first 10 digits of a 13-digit millisecond value are the seconds: 1500000000123
			// becomes "1500000000".
			re_time = String.valueOf(l).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return re_time;
	}

	public static long getDate(String time) {
		long l = 0;
		// 注意：SimpleDateFormat构造函数的样式与strTime的样式必须相符
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1;
		try {
			date1 = sdf.parse(time);
			// Gives seconds at local midnight of the parsed day; 0 is returned when parsing fails.
			l = date1.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

}
