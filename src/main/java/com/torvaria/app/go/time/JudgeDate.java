/*
 * Checks whether a string parses as a date in a given SimpleDateFormat pattern, using strict
 * parsing.
 */
package com.torvaria.app.go.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期格式判断
 */
public class JudgeDate {

	/**
	 * 判断字符串是否为指定格式的日期
	 * 
	 * @param str
	 * @param format
	 * @return
	 */
	public static boolean isDate(String str, String format) {
		if (str == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// In strict mode an out-of-range field such as day 32 is rejected instead of rolling over
		// into the next month.
		sdf.setLenient(false);
		try {
			sdf.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
