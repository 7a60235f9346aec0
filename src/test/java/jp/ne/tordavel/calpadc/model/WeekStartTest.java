/*
 * For each of the seven start_on values, checks that the preference yields the matching weekday
 * number and that computeWeekStart returns local midnight of the right day. One probe lies in a
 * week just after the clocks went forward, the other in a week whose start falls in the month
 * before. The test switches the default zone to one with daylight saving and restores the old zone
 * afterwards.
 */
package jp.ne.tordavel.calpadc.model;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

import app.prirotor.core.CalendarUtils;
import standin.PhoneCase;

public class WeekStartTest extends PhoneCase {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static long time(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field first, so seconds and milliseconds are 0 and the time is
		// exactly the requested hour.
		c.clear();
		c.set(year, month, day, hour, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void weekStartsOnThePreferredDayAcrossMonthAndDaylightSavingChanges() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		String[] days = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };
		// Tuesday 10 March 2026, two days after clocks went forward on Sunday 8 March.
		int[] afterChange = { 8, 9, 10, 4, 5, 6, 7 };
		// Monday 2 March 2026: every start after Monday lies in February.
		int[][] acrossMonth = { { 2, 1 }, { 2, 2 }, { 1, 24 }, { 1, 25 }, { 1, 26 }, { 1, 27 }, { 1, 28 } };
		for (int i = 0; i < days.length; i++) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("start_on", days[i]).commit();
			int startDay = core.getPreference().getStartDayOfWeek();
			assertEquals(i, startDay);
			// Every expected start is midnight, including the ones before the clock change, so a
			// start found by stepping back fixed 24-hour days would be an hour off.
			assertEquals(days[i], time(2026, 2, afterChange[i], 0),
					CalendarUtils.computeWeekStart(time(2026, 2, 10, 10), startDay));
			assertEquals(days[i], time(2026, acrossMonth[i][0], acrossMonth[i][1], 0),
					CalendarUtils.computeWeekStart(time(2026, 2, 2, 23), startDay));
		}
	}
}
