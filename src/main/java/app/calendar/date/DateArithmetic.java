/*
 * Date arithmetic on java.util.Date through a Calendar in the default time zone: addMonths shifts
 * a date by whole months, and truncate clears every field below a chosen one. truncate hands a
 * Calendar to modifyCalendar. That method first strips milliseconds, seconds and minutes straight
 * from the epoch time. It then walks fieldHierarchy from the finest unit to the coarsest,
 * resetting each row's first field until it reaches the row that holds the requested field.
 */
package app.calendar.date;

import java.util.Calendar;
import java.util.Date;

public abstract class DateArithmetic {
	/**
	 * Works on a fresh Calendar, so the caller's Date is not changed; Calendar.add clamps the day,
	 * so adding one month to the 31st lands on the last day of a shorter next month.
	 */
	private static Date addField(Date date, int calendarField, int amount) {
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(calendarField, amount);
		return c.getTime();
	}
	
	public static Date addMonths(Date date, int amount) {
		return addField(date, Calendar.MONTH, amount);
	}
	
	// Pseudo field splitting a month into halves starting on day 1 and day 16
	private static final int HALF_MONTH = 1001;
	private static final int MODIFY_TRUNCATE = 0;
	private static final int MODIFY_ROUND = 1;
	private static final int MODIFY_CEILING = 2;
	
	private static void modifyCalendar(Calendar calendar, int field, int modType) {
		Date date = null;
		long time = 0;
		// Rejects years past this bound with an ArithmeticException before any arithmetic on the
		// epoch value.
		if (calendar.get(Calendar.YEAR) > 280000000) {
			throw new ArithmeticException("Calendar value too large for accurate calculations");
		}
		if (field == Calendar.MILLISECOND) {
			return;
		}
		date = calendar.getTime();
		time = date.getTime();
		boolean done = false;
		int millisecs = calendar.get(Calendar.MILLISECOND);
		// Truncation always removes the millisecond part; the rounding modes remove it only below
		// 500 and leave larger values to the walk below.
		if (MODIFY_TRUNCATE == modType || millisecs < 500) {
			time = time - millisecs;
		}
		if (field == Calendar.SECOND) {
			done = true;
		}
		int seconds = calendar.get(Calendar.SECOND);
		if (!done && (MODIFY_TRUNCATE == modType || seconds < 30)) {
			time = time - (seconds * 1000L);
		}
		if (field == Calendar.MINUTE) {
			done = true;
		}
		int minutes = calendar.get(Calendar.MINUTE);
		if (!done && (MODIFY_TRUNCATE == modType || minutes < 30)) {
			time = time - (minutes * 60000L);
		}
		// Pushes the adjusted instant back only when something was removed; for example,
		// 14:35:20.500 truncated to MONTH becomes 14:00:00.000 here.
		if (date.getTime() != time) {
			date.setTime(time);
			calendar.setTime(date);
		}
		boolean roundUp = false;
		// Each row's first field is the one reset, and the other entries stop the walk at that
		// row. Truncating day 17, 14:00 to MONTH sets HOUR_OF_DAY from 14 to 0 and DATE from 17 to
		// 1, then finds MONTH and returns.
		for (int[] aField : fieldHierarchy) {
			for (int element : aField) {
				if (element == field) {
					if (modType == MODIFY_CEILING || (modType == MODIFY_ROUND && roundUp)) {
						if (field == DateArithmetic.HALF_MONTH) {
							if (calendar.get(Calendar.DATE) == 1) {
								calendar.add(Calendar.DATE, 15);
							} else {
								calendar.add(Calendar.DATE, -15);
								calendar.add(Calendar.MONTH, 1);
							}
						} else if (field == Calendar.AM_PM) {
							if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
								calendar.add(Calendar.HOUR_OF_DAY, 12);
							} else {
								calendar.add(Calendar.HOUR_OF_DAY, -12);
								calendar.add(Calendar.DATE, 1);
							}
						} else {
							calendar.add(aField[0], 1);
						}
					}
					// Truncation returns here with nothing added; ceiling, or round once roundUp
					// is set, first steps the row up by one unit.
					return;
				}
			}
			int offset = 0;
			boolean offsetSet = false;
			switch (field) {
				// For AM_PM the hour drops to 0 or 12: hour 14 gives an offset of 2, so
				// HOUR_OF_DAY becomes 12.
				case Calendar.AM_PM:
					if (aField[0] == Calendar.HOUR_OF_DAY) {
						offset = calendar.get(Calendar.HOUR_OF_DAY);
						if (offset >= 12) {
							offset = offset - 12;
						}
						roundUp = offset >= 6;
						offsetSet = true;
					}
					break;

				// For HALF_MONTH the day drops to 1 or 16: day 20 gives an offset of 19, less 15
				// is 4, so DATE becomes 16.
				case DateArithmetic.HALF_MONTH:
					if (aField[0] == Calendar.DATE) {
						offset = calendar.get(Calendar.DATE) - 1;
						if (offset >= 15) {
							offset -= 15;
						}
						roundUp = offset > 7;
						offsetSet = true;
					}
					break;
			}
			// Other rows measure the offset from the field's actual minimum, and roundUp marks the
			// upper half of its range.
			if (!offsetSet) {
				int min = calendar.getActualMinimum(aField[0]);
				int max = calendar.getActualMaximum(aField[0]);
				offset = calendar.get(aField[0]) - min;
				roundUp = offset > ((max - min) / 2);
			}
			if (offset != 0) {
				calendar.set(aField[0], calendar.get(aField[0]) - offset);
			}
		}
		// Reached only when field appears in no row of fieldHierarchy.
		throw new IllegalArgumentException("The field " + field + " is not supported");
	}
	
	public static Date truncate(Date date, int field) {
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar gval = Calendar.getInstance();
		gval.setTime(date);
		modifyCalendar(gval, field, MODIFY_TRUNCATE);
		return gval.getTime();
	}
	
	/**
	 * Rows run from the finest unit to the coarsest, and the walk in modifyCalendar depends on
	 * this order.
	 */
	private static final int[][] fieldHierarchy =
		{
			{ Calendar.MILLISECOND },
			{ Calendar.SECOND },
			{ Calendar.MINUTE },
			{ Calendar.HOUR_OF_DAY, Calendar.HOUR },
			{ Calendar.DATE, Calendar.DAY_OF_MONTH, Calendar.AM_PM },
			{ Calendar.MONTH, DateArithmetic.HALF_MONTH },
			{ Calendar.YEAR },
			{ Calendar.ERA }
		};
}
