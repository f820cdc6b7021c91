/*
 * Date arithmetic on "yyyy-MM-dd" strings. Each call parses into a Calendar with a fresh
 * SimpleDateFormat, adjusts or reads it, and formats back.
 */
package com.yk.unit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Days as "yyyy-MM-dd". */
public class TimeProcess {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	public static String GetNowDay() {
		return format().format(new Date());
	}

	/** The day n days after day. */
	public static String GetNextData(String day, int n) {
		Calendar c = calendar(day);
		c.add(Calendar.DAY_OF_MONTH, n);
		return format().format(c.getTime());
	}

	/** "星期一".."星期日" of day. */
	public static String getWeek(String day) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEKS,
		// whose first entry is Sunday.
		return WEEKS[calendar(day).get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Calendar calendar(String day) {
		Calendar c = Calendar.getInstance();
		try {
			// If day does not parse, the Calendar keeps the current time, so the result is based
			// on today.
			c.setTime(format().parse(day));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
}
