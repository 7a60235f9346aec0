/*
 * Names the seven weekdays in Sunday-first order, so a start_on preference string maps to a
 * constant whose ordinal is its weekday number.
 */
package jp.ne.tordavel.calpadc.model;

import java.util.Locale;

/**
 * The first day of the week. The ordinal is the weekday number (0 = Sunday) that the week
 * computations use, so the order must stay.
 */
public enum DayOfWeekType {
	SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

	/**
	 * Maps a start_on value, such as "monday".
	 */
	public static DayOfWeekType from(String value) {
		// Upper-cases with Locale.US, so a locale such as Turkish cannot change how the letter i
		// maps; an unknown name throws IllegalArgumentException and a null value throws
		// NullPointerException.
		return valueOf(value.toUpperCase(Locale.US));
	}
}
