package com.dream.bookkeeping.util;

import java.util.Calendar;

/**
 * Day and month bounds in local time. Every bill is saved at the start of its day, and
 * BillDao.queryBills compares consumeTime with both bounds exclusive, so the month bounds lie
 * 1 ms outside the month: startOfMonth is 1 ms before the 1st's start of day, and endOfMonth is
 * 1 ms before the next month's 1st. The month then takes in the bills of its 1st and last day,
 * and none of the neighbouring months.
 */
public class DateUtils {

	/**
	 * For example, 2024-03-15 14:30:12.345 gives 2024-03-15 00:00:00.000.
	 */
	public static long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Exclusive lower bound of the month holding time. For example, any time in March 2024 gives
	 * 2024-02-29 23:59:59.999, so a bill saved at 2024-03-01 00:00:00.000 is after it.
	 */
	public static long startOfMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startOfDay(time));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Taken again from startOfDay, so a day whose midnight a clock change skips still matches
		// the consumeTime its bills were saved with.
		return startOfDay(calendar.getTimeInMillis()) - 1;
	}

	/**
	 * Exclusive upper bound of the month holding time. For example, any time in March 2024 gives
	 * 2024-03-31 23:59:59.999: after the start of the 31st, before the start of April 1st.
	 */
	public static long endOfMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startOfDay(time));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, 1);
		return startOfDay(calendar.getTimeInMillis()) - 1;
	}
}
