/*
 * Turns millisecond timestamps and hour numbers into display strings, using platform DateUtils
 * flags or SimpleDateFormat patterns in the default locale. Each instance reads the preference
 * once, in its constructor, so the 12/24-hour choice and the week start stay fixed for that
 * instance. The host builds a fresh formatter on each createDateFormatter call.
 */
package app.prirotor.core;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.ne.tordavel.calpadc.model.PrirotorPreference;

public class DateFormatter {

	private PrirotorHost host;
	private PrirotorPreference preference;
	private SimpleDateFormat timeFormat24;
	private SimpleDateFormat timeFormat12;
	
	/**
	 * The core must already exist, because the host comes from the static PrirotorCore.getHost.
	 */
	public DateFormatter() {
		timeFormat24 = new SimpleDateFormat("HH:mm");
		timeFormat12 = new SimpleDateFormat("hh:mma");
		host = PrirotorCore.getHost();
		preference = host.getPreference();
	}
	
	protected String formatWithFlags(long date, int flags) {
		return DateUtils.formatDateTime(host.getContext(), date, flags);
	}
	
	public String formatDate(long date) {
		return formatWithFlags(date, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_WEEKDAY
				| DateUtils.FORMAT_SHOW_WEEKDAY);
	}
	
	public String formatDateTime(long date) {
		return formatWithFlags(date, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_MONTH
				| DateUtils.FORMAT_ABBREV_WEEKDAY
				| DateUtils.FORMAT_SHOW_WEEKDAY);
	}

	public String formatDateAndTime(long date) {
		return formatWithFlags(date, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_SHOW_WEEKDAY
				| DateUtils.FORMAT_ABBREV_ALL)
				+ " " + formatTime(date);
	}

	public String formatHour(int hour) {
		if (preference.is24HourFormat()) {
			return "" + hour;
		}
		// On the 12-hour clock, 0 and 12 both map to 12 and 13 maps to 1.
		return "" + (hour % 12 == 0 ? 12 : hour % 12);
	}

	public String formatTime(long time) {
		if (preference.is24HourFormat()) {
			return timeFormat24.format(new Date(time));
		}
		// With hh:mma, 13:05 prints as 01:05 followed directly by the locale's PM marker, with no
		// space between them.
		return timeFormat12.format(new Date(time));
	}
	
	public String formatWeekday(long time) {
		return new SimpleDateFormat("E").format(new Date(time));
	}
	
	public String formatMonthAbbrev(long time) {
		return formatWithFlags(time, DateUtils.FORMAT_NO_MONTH_DAY
				| DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_MONTH);
	}
	
	public String formatMonthYear(long time) {
		return formatWithFlags(time, DateUtils.FORMAT_NO_MONTH_DAY
				| DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_MONTH);
	}
	
	@SuppressWarnings("deprecation")
	public String formatWeekNumber(long time) {
		Time t = new Time();
	    t.set(time);
		int startDayOfWeek = preference.getStartDayOfWeek();
		if (startDayOfWeek == 0) {
			// shift one day so the ISO week number follows this start day
			t.monthDay++;
		    // normalize rolls an overflowing day into the next month, so the 31st of January plus
		    // one becomes the 1st of February.
		    t.normalize(true);
		    return t.format("%V");
		}
		if (startDayOfWeek == 1) {
		    return t.format("%V");
		}
	    // Any other start day uses %U, which counts weeks that begin on Sunday.
	    return t.format("%U");
	}
}
