/*
 * Turns an EventRecurrence into localized, user-visible text. Daily, monthly and yearly rules map
 * straight to string resources. A weekly rule becomes one fixed phrase when it covers weekdays
 * only; otherwise the weekly format is filled with the rule's day names. When the rule has no
 * by-day entries, the day of the event's timestamp is used instead. Day names come from Android's
 * DateUtils, after the recurrence's own day constants are mapped to java.util.Calendar day
 * numbers.
 */
package jp.ne.tordavel.calpadc.model;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import util.CalendarUtils;

/**
 * Static methods for generating user-visible text from {@link EventRecurrence}
 * values, such as "daily" or "monthly".
 */
public abstract class EventRecurrenceFormatter {

    /**
     * Gives the full, locale-dependent day name; for example MO maps to Calendar.MONDAY and then
     * to the long Monday name.
     */
    private static String formatDayOfWeek(EventRecurrence.DayOfWeek day) {
        return DateUtils.getDayOfWeekString(toCalendarDay(day), DateUtils.LENGTH_LONG);
    }

    private static int toCalendarDay(EventRecurrence.DayOfWeek day) {
        // Convert our constants (MO, TU, ...) to Calendar.* equivalents.

        switch (day) {
        case MO:
            return Calendar.MONDAY;
        case TU:
            return Calendar.TUESDAY;
        case WE:
            return Calendar.WEDNESDAY;
        case TH:
            return Calendar.THURSDAY;
        case FR:
            return Calendar.FRIDAY;
        case SA:
            return Calendar.SATURDAY;
        case SU:
            return Calendar.SUNDAY;
        // Reached only by a DayOfWeek value outside the seven handled constants.
        default:
            throw new IllegalArgumentException("bad day argument: " + day);
        }
    }

    /**
     * Returns null for any frequency other than daily, weekly, monthly or yearly, or none.
     */
    public static String describeRecurrence(Resources resources, EventRecurrence event) {

        String retVal = null;
        // Checked first because switching on a null enum throws NullPointerException before any
        // case is tried.
        if (event.frequency == null) {
            return retVal;
        }

        switch (event.frequency) {
        case DAILY:
            retVal = resources.getString(R.string.daily);
            break;
        case WEEKLY: {

            // A weekdays-only rule gets one phrase instead of a list of five day names.
            if (event.isWeekdaysOnly()) {
                retVal = resources.getString(R.string.every_weekday);
            } else {
                // The weekly resource is used as a String.format pattern that takes a single
                // argument, the joined day names.
                String format = resources.getString(R.string.weekly);
                StringBuilder days = new StringBuilder();
                // Write the names of the days
                List byDayList = event.byDayList;
                int count = byDayList.size();
                int lastDayIndex = count - 1;

                // Names are joined with a bare comma and no space, so entries MO and WE give
                // "Monday,Wednesday".
                if (lastDayIndex >= 0) {
                    for (int i = 0; i < lastDayIndex; i++) {
                        EventRecurrence.ByDayEntry entry = (EventRecurrence.ByDayEntry) byDayList.get(i);
                        days.append(formatDayOfWeek(entry.day));
                        days.append(",");
                    }
                    EventRecurrence.ByDayEntry entry = (EventRecurrence.ByDayEntry) byDayList
                            .get(lastDayIndex);
                    days.append(formatDayOfWeek(entry.day));

                    retVal = String.format(format, days.toString());
                } else {
                    // With an empty by-day list, the event's own start day fills the format, so a
                    // weekly event on a Friday reads as weekly on Friday.
                    int dayOfWeek = CalendarUtils.getDayOfWeek(event.timestamp);
                    EventRecurrence.DayOfWeek day = EventRecurrence.toDayOfWeek(dayOfWeek);
                    retVal = String.format(format, formatDayOfWeek(day));
                }
            }
            break;
        }
        case MONTHLY:

            retVal = resources.getString(R.string.monthly);
            break;
        case YEARLY:
            retVal = resources.getString(R.string.yearly_plain);
            break;

        // Any other frequency leaves retVal null.
        default:
        }

        return retVal;

    }
}
