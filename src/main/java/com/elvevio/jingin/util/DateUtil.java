/*
 * Static date helpers built on Calendar and SimpleDateFormat, each making a fresh instance per
 * call, so no formatter state is shared between threads. Parsing feeds the other helpers:
 * fromatWeek(String, String) parses and then maps Calendar's DAY_OF_WEEK to a Chinese weekday
 * name, and add(String, int, String) parses and then shifts by days. Parse failures are printed
 * and become an empty string or null rather than being thrown.
 */
package com.elvevio.jingin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * These values follow Calendar's DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is 7.
	 */
	private static final int MON_D = 2;
	private static final int TUE_D = 3;
	private static final int WED_D = 4;
	private static final int THU_D = 5;
	private static final int FRI_D = 6;
	private static final int SAT_D = 7;
	private static final int SUN_D = 1;

	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String C_YYYY_MM_DD = "yyyy年MM月dd日";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String HH_MM = "HH:mm";

	/**
	 * Returns 1 (Sunday) to 7 (Saturday), read in the default time zone, so one Date can fall on
	 * different days in different zones.
	 */
	public static int getDayOfWeek(Date date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		return cd.get(Calendar.DAY_OF_WEEK);
	}

	public static String fromatWeek(String date, String formate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		String week = "";
		Date dateVal;
		try {
			// A parse failure leaves week as the empty string set above.
			dateVal = sdf.parse(date);
			int dayOfWeek = getDayOfWeek(dateVal);
			week = fromatWeek(dayOfWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return week;
	}

	/**
	 * month is zero-based, so getDate(2020, 0, 31) is 31 January; only the date fields are set, so
	 * the time of day stays the current clock time.
	 */
	public static Date getDate(int year, int month, int day) {
		Calendar cd = Calendar.getInstance();
		cd.set(year, month, day);
		return cd.getTime();
	}

	/**
	 * A value outside 1..7 matches no case and yields the empty string.
	 */
	public static String fromatWeek(int day) {
		String week = "";
		switch (day) {
		case SUN_D:
			week = "星期天";
			break;
		case MON_D:
			week = "星期一";
			break;
		case TUE_D:
			week = "星期二";
			break;
		case WED_D:
			week = "星期三";
			break;
		case THU_D:
			week = "星期四";
			break;
		case FRI_D:
			week = "星期五";
			break;
		case SAT_D:
			week = "星期六";
			break;
		}
		return week;
	}

	/**
	 * Calendar months run from 0 for January to 11 for December.
	 */
	public static int getMonthOfYear(Date date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		return cd.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(Date date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		return cd.get(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(Date date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		return cd.get(Calendar.YEAR);
	}

	/**
	 * 格式化日期
	 * 
	 * @param curDate
	 * @param formate
	 * @return String
	 */
	public static String formate(Date curDate, String formate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		return sdf.format(curDate);
	}

	/**
	 * 解析日期，失败时返回null
	 * 
	 * @param date
	 * @param formate
	 * @return Date
	 */
	public static Date parse(String date, String formate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		Date pDate = null;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over:
			// "2020-13-01" with yyyy-MM-dd parses as 2021-01-01 instead of failing.
			pDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return pDate;
	}

	/**
	 * 今天指定时分秒的毫秒值
	 * 
	 * @param hour
	 * @param minute
	 * @param sed
	 * @return long
	 */
	public static long getTimeMilles(int hour, int minute, int sed) {
		// Milliseconds are not reset, so the result carries the current millisecond. Out-of-range
		// values roll over because Calendar is lenient, e.g. hour 25 lands at 01 on the next day.
		Calendar cd = Calendar.getInstance();
		Date curDate = new Date();
		cd.setTime(curDate);
		cd.set(Calendar.HOUR_OF_DAY, hour);
		cd.set(Calendar.MINUTE, minute);
		cd.set(Calendar.SECOND, sed);
		return cd.getTime().getTime();
	}
	/**
	 * 今天指定时分秒的时间
	 * 
	 * @param hour
	 * @param minute
	 * @param sed
	 * @return Date
	 */
	public static Date getTime(int hour, int minute, int sed) {
			Calendar cd = Calendar.getInstance();
			Date curDate = new Date();
			cd.setTime(curDate);
			cd.set(Calendar.HOUR_OF_DAY, hour);
			cd.set(Calendar.MINUTE, minute);
			cd.set(Calendar.SECOND, sed);
			return cd.getTime();
		}
	public static void main(String[] ages) {
		Calendar cd = Calendar.getInstance();
		Date curDate = new Date();
		cd.setTime(curDate);
		cd.set(Calendar.HOUR, 12); 
		cd.set(Calendar.MINUTE,10);
		Date date = cd.getTime();
	}

	/**
	 * 日期加减天数
	 * 
	 * @param curDate
	 * @param i
	 * @return Date
	 */
	public static Date add(Date curDate, int i) {
		// A negative i subtracts days, and Calendar carries across month and year ends, e.g. 31
		// January plus 1 gives 1 February.
		Calendar cd = Calendar.getInstance();
		cd.setTime(curDate);
		cd.add(Calendar.DATE, i);
		return cd.getTime();
	}

	/**
	 * 解析日期后加减天数
	 * 
	 * @param date
	 * @param i
	 * @param formate
	 * @return Date
	 */
	public static Date add(String date, int i, String formate) {
		// parse returns null on failure, and then so does this.
		Date curDate = parse(date, formate);
		if (curDate == null)
			return null;
		return add(curDate, i);
	}
}
