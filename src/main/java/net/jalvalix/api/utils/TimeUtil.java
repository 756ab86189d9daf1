package net.jalvalix.api.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Represents a simple convenience helper class to deal with time.
 *
 */
public final class TimeUtil {

	/**
	 * Converts a Unix-time timestamp to a local-time timestamp by computing the offset
	 * between the Unix-time and the local timezone.
	 * @param unixTime
	 * @return the equivalent local timestamp for the given milliseconds since midnight Jan 1st 1970.
	 */
	public static long convertLocalTimestamp(long unixTime) {
		final TimeZone tz = TimeZone.getDefault();
		
		final Calendar c = Calendar.getInstance(tz);
		c.set(1970, Calendar.JANUARY, 1, 0, 0, 0); // set to unix time
		long remainingTime = unixTime;
		// Calendar.add takes an int, so longer spans are added in Integer.MAX_VALUE steps of about
		// 24.8 days each.
		while(remainingTime > Integer.MAX_VALUE) { c.add(Calendar.MILLISECOND, Integer.MAX_VALUE); remainingTime -= Integer.MAX_VALUE; } // add maximum amount of time at a time (Integer.MAX_VALUE milliseconds) until we can add the remaining time in an int to complete
		c.add(Calendar.MILLISECOND, (int)remainingTime);
		
		// time of day in milliseconds, as expected by TimeZone#getOffset
		final int timeOfDay = c.get(Calendar.MILLISECOND) + c.get(Calendar.SECOND)*1000 + c.get(Calendar.MINUTE)*60*1000 + c.get(Calendar.HOUR_OF_DAY)*60*60*1000;
		// The offset includes daylight saving for that date. Example: in a UTC+2 zone the offset
		// is 7,200,000 ms, so the result is two hours earlier.
		final int offset = tz.getOffset(c.get(Calendar.ERA), c.get(Calendar.YEAR), c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), timeOfDay);
		
		return unixTime - offset;
	}
}
