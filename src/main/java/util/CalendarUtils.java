/*
 * Wraps Calendar, DateArithmetic, TextFormats and Time so the rest of the app can do date math on
 * plain millisecond longs. Most methods build a fresh Calendar in the default zone through the
 * private calendar helper, so each call sees the zone as it is at that moment. The Julian day
 * numbers from Time.getJulianDay underlie daysBetween, and startOfWeek hands off to
 * app.prirotor.core.CalendarUtils with the first weekday read from the host's preference.
 */
package util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.calendar.date.DateArithmetic;
import app.calendar.text.TextFormats;
import app.prirotor.core.PrirotorCore;

/**
 * Date helpers on millisecond times in the default time zone. Weekdays are numbered 0 = Sunday to
 * 6 = Saturday; day numbers share one scale, so the difference of two is the days between them.
 */
public final class CalendarUtils {

	private CalendarUtils() {
	}

	/**
	 * Calendar.getInstance returns a new instance each call, so callers may change it without
	 * affecting other callers.
	 */
	private static Calendar calendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	/**
	 * Keeps the wall-clock time across a daylight-saving change.
	 */
	public static long addDays(long millis, int days) {
		Calendar calendar = calendar(millis);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	public static long addMonths(long millis, int months) {
		return DateArithmetic.addMonths(new Date(millis), months).getTime();
	}

	public static long startOfDay(long millis) {
		return DateArithmetic.truncate(new Date(millis), Calendar.DATE).getTime();
	}

	/**
	 * The last instant before the given day start, so a range [start, toEndTime(start + n days)]
	 * covers exactly n days.
	 */
	public static long toEndTime(long dayStart) {
		return dayStart - 1;
	}

	/**
	 * 23:59:59.999 of the day of millis.
	 */
	public static long getEndOfDay(long millis) {
		return toEndTime(addDays(startOfDay(millis), 1));
	}

	public static long getMonthStart(long millis) {
		return DateArithmetic.truncate(new Date(millis), Calendar.MONTH).getTime();
	}

	/**
	 * The hour a new event starts: the whole hour of millis.
	 */
	public static long toEventTime(long millis) {
		return DateArithmetic.truncate(new Date(millis), Calendar.HOUR_OF_DAY).getTime();
	}

	public static int getDayOfWeek(long millis) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting Calendar.SUNDAY, which
		// is 1, gives 0 to 6, the same numbers as DayOfWeekType's ordinals.
		return calendar(millis).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	public static int getHourOfDay(long millis) {
		return calendar(millis).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(long millis) {
		return calendar(millis).get(Calendar.MINUTE);
	}

	public static boolean isSameDay(long millis1, long millis2) {
		return TextFormats.isSameDay(millis1, millis2);
	}

	public static boolean isTodayMillis(long millis) {
		return isSameDay(millis, System.currentTimeMillis());
	}

	public static boolean isSameMonth(long millis1, long millis2) {
		return monthsBetween(millis1, millis2) == 0;
	}

	public static int monthsBetween(long from, long to) {
		Calendar a = calendar(from);
		Calendar b = calendar(to);
		// Counts calendar months and ignores the day of month. Example: month 11 of year y to
		// month 0 of year y + 1 gives (12y + 12) - (12y + 11) = 1, even when the two times are one
		// day apart.
		return (b.get(Calendar.YEAR) * 12 + b.get(Calendar.MONTH)) - (a.get(Calendar.YEAR) * 12 + a.get(Calendar.MONTH));
	}

	public static int daysBetween(long from, long to) {
		// Both ends go through day numbers in the default zone, so two times on one day give 0
		// however many hours apart, and a 23- or 25-hour daylight-saving day still counts as one.
		return getDayNumber(to) - getDayNumber(from);
	}

	/**
	 * The day number of millis in the given zone (all-day events are kept in UTC).
	 */
	public static int getDayNumber(long millis, TimeZone zone) {
		// getOffset(millis) is the zone's offset at that instant, daylight saving included, in
		// milliseconds; dividing by 1000 gives the seconds Time.getJulianDay takes.
		return Time.getJulianDay(millis, zone.getOffset(millis) / 1000);
	}

	public static int getDayNumber(long millis) {
		return getDayNumber(millis, TimeZone.getDefault());
	}

	/**
	 * The week start of millis for the preferred first day of the week.
	 */
	public static long startOfWeek(long millis) {
		// The first weekday is read from the preference on every call, so a changed start_on takes
		// effect on the next call.
		return app.prirotor.core.CalendarUtils.computeWeekStart(millis,
				PrirotorCore.getHost().getPreference().getStartDayOfWeek());
	}

	/**
	 * True when today lies in the seven days from the day of weekStart.
	 */
	public static boolean containsToday(long weekStart) {
		// The start is truncated to midnight, and addDays keeps wall-clock midnight across a clock
		// change, so the window is seven calendar days even when one of them lasts 23 or 25 hours.
		long start = startOfDay(weekStart);
		long now = System.currentTimeMillis();
		return start <= now && now < addDays(start, 7);
	}

	/**
	 * An all-day time is a UTC midnight; this gives the local time that shows the same date.
	 */
	public static long convertToUtc(long millis) {
		// Example: in a zone at UTC+9, a UTC midnight minus nine hours is 15:00 UTC of the
		// previous day, which is local midnight of the same date. The offset used is the one at
		// millis itself.
		return millis - TimeZone.getDefault().getOffset(millis);
	}
}
