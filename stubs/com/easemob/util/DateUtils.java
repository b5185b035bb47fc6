// Stands in for the Easemob chat SDK 2.x (a small replacement): chat time helpers.
package com.easemob.util;

import java.util.Locale;

public class DateUtils {

	/** Two message times closer than 30 seconds share one time row. */
	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < 30000;
	}

	/** mm:ss of a length in seconds. */
	public static String toTimeBySecond(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** mm:ss of a length in milliseconds. */
	public static String toTime(int millis) {
		return toTimeBySecond(millis / 1000);
	}
}
