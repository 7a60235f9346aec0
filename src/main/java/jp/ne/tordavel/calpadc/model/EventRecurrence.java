/*
 * Parses RRULE strings such as "FREQ=WEEKLY;BYDAY=MO,WE" into public fields and writes them back.
 * parse splits on ";" and then "=", overwriting scalar fields and appending to the BYDAY,
 * BYMONTHDAY and BYMONTH lists, so parsing twice into one object accumulates list entries.
 * toString emits fields in a fixed order and skips unset ones, so the output order can differ from
 * the input. Two predicates classify the monthly-by-weekday and weekdays-only patterns.
 */
package jp.ne.tordavel.calpadc.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventRecurrence {
    public static enum Frequency {
        DAILY, WEEKLY, MONTHLY, YEARLY
    }
    public static enum DayOfWeek {
        /**
         * Declared Monday first, so values()[weekDay - 1] maps 1 to MO.
         */
        MO, TU, WE, TH, FR, SA, SU;

        // 0 is Sunday, 1..6 are Monday..Saturday.
        public static DayOfWeek fromTimeWeekDay(int weekDay) {
            // E.g. 3 gives values()[2], WE; 7 also gives SU, and values below 0 or above 7 throw
            // ArrayIndexOutOfBoundsException.
            if (weekDay == 0) { return DayOfWeek.SU; }
            else { return DayOfWeek.values()[weekDay - 1]; }
        }
    }

    /**
     * One BYDAY item: an optional signed ordinal, where 0 means none, and a weekday, e.g. "-1FR"
     * holds -1 and FR.
     */
    public static class ByDayEntry {
        public int ordinal;
        public DayOfWeek day;

        public ByDayEntry(DayOfWeek d) { this.ordinal = 0; this.day = d; }
        public ByDayEntry(int i, DayOfWeek d) { this.ordinal = i; this.day = d; }
        public ByDayEntry(String sOrdinal, String sDay) {
            // An empty ordinal group, as in plain "MO", leaves ordinal at 0.
            if (!TextUtils.isEmpty(sOrdinal)) {
                this.ordinal = Integer.parseInt(sOrdinal);
            }
            this.day = DayOfWeek.valueOf(sDay);
        }

        @Override
        public String toString() {
            if (this.ordinal == 0) { return this.day.name(); }
            // E.g. ordinal -1 with FR gives "-1FR"; ordinal 0 prints only the day.
            return String.format("%d%s", this.ordinal, this.day.name());
        }
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public Frequency frequency;
    public int interval;
    public DayOfWeek weekStart;
    public List byDayList = new ArrayList();
    public List byMonthDayList = new ArrayList();
    public List byMonthList = new ArrayList(); 
    public String until;
    public int count;
    /**
     * Group 1 is the optional signed ordinal and group 2 the upper-case day code; find lets other
     * text surround the match.
     */
    private Pattern byDayPattern = Pattern.compile("(-?\\d*)([A-Z]+)");
    public long timestamp;

    public EventRecurrence() {}

    public EventRecurrence(String rrule) {
        parse(rrule);
    }

    /**
     * Writes the name, then the items joined by commas via their toString, e.g. [1, 15] gives
     * ";BYMONTHDAY=1,15"; an empty list writes nothing.
     */
    private static void appendList(StringBuilder sb, String name, List list) {
        if (list.size() > 0) {
            sb.append(name);
            for (int i = 0; i < list.size() - 1; i++) {
                sb.append(list.get(i));
                sb.append(",");
            }
            sb.append(list.get(list.size() - 1));
        }
    }

    /**
     * Same 0-is-Sunday mapping as fromTimeWeekDay, but anything outside 0..6 throws
     * RuntimeException.
     */
    public static DayOfWeek toDayOfWeek(int dayOfWeek) {
        switch(dayOfWeek) {
        case 0:
            return EventRecurrence.DayOfWeek.SU;
        case 1:
            return EventRecurrence.DayOfWeek.MO;
        case 2:
            return EventRecurrence.DayOfWeek.TU;
        case 3:
            return EventRecurrence.DayOfWeek.WE;
        case 4:
            return EventRecurrence.DayOfWeek.TH;
        case 5:
            return EventRecurrence.DayOfWeek.FR;
        case 6:
            return EventRecurrence.DayOfWeek.SA;
        default:
            throw new RuntimeException("bad day of week: " + dayOfWeek);
        }
    }

    public void parse(String rrule) {
        String[] options = rrule.split(";");
        for (String option : options) {
            // Unknown keys fall through every branch and are ignored; a recognized key with no "="
            // value throws ArrayIndexOutOfBoundsException.
            String[] keyValue = option.split("=");
            if ("FREQ".equals(keyValue[0])) {
                // valueOf is case-sensitive, so "weekly", or a value with no Frequency constant,
                // throws IllegalArgumentException.
                this.frequency = Frequency.valueOf(keyValue[1]);
            } else if ("WKST".equals(keyValue[0])) {
                this.weekStart = DayOfWeek.valueOf(keyValue[1]);
            } else if ("BYDAY".equals(keyValue[0])) {
                for (String day : keyValue[1].split(",")) {
                    Matcher parts = byDayPattern.matcher(day);
                    // E.g. "2MO" yields groups "2" and "MO"; a lower-case "mo" finds no match and
                    // throws.
                    if (!parts.find()) {
                        throw new IllegalArgumentException("bad BYDAY format: " + keyValue[1]);
                    }
                    byDayList.add(new ByDayEntry(parts.group(1), parts.group(2)));
                }
            } else if ("BYMONTHDAY".equals(keyValue[0])) {
                for (String day : keyValue[1].split(",")) {
                    byMonthDayList.add(Integer.parseInt(day));
                }
            } else if ("BYMONTH".equals(keyValue[0])) {
                for (String month : keyValue[1].split(",")) {
                    byMonthList.add(Integer.parseInt(month));
                }
            } else if ("UNTIL".equals(keyValue[0])) {
                // UNTIL stays raw text and is written back unchanged by toString.
                until = keyValue[1];
            } else if ("COUNT".equals(keyValue[0])) {
                count = Integer.parseInt(keyValue[1]);
            } else if ("INTERVAL".equals(keyValue[0])) {
                interval = Integer.parseInt(keyValue[1]);
            } 
        }
    }

    /**
     * Indicates whether this EventRecurrence is a monthly by a day of week.
     * RRULE:FREQ=MONTHLY;BYDAY=nXX
     */
    public boolean isMonthlyByDay() {
        if (this.frequency != Frequency.MONTHLY) { return false; }
        // E.g. FREQ=MONTHLY;BYDAY=2TU qualifies, while adding any BYMONTHDAY or a second BYDAY
        // entry does not.
        return (this.byDayList.size() == 1 && this.byMonthDayList.size() == 0);
    }

    /**
     * Indicates whether this EventRecurrence is a weekdays only.
     * RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR
     */
    public boolean isWeekdaysOnly() {
        // Exclude irregular case.
        if (frequency != Frequency.WEEKLY) { return false; }
        int byDaySize = byDayList.size();
        // Counts entries, not distinct days, so five entries free of SA and SU pass even when a
        // day repeats.
        if (byDaySize != 5) { return false; }
        // No Saturday or Sunday may be included.
        for (int i = 0; i < byDaySize; i++) {
            ByDayEntry item = (ByDayEntry)byDayList.get(i);
            if (item.day == DayOfWeek.SU || item.day == DayOfWeek.SA) { return false; }
        }
        return true;
    }


    @Override
    public String toString() {
        // A fresh object, or one parsed without FREQ, gives the empty string.
        if (frequency == null) { return ""; }

        StringBuilder sb = new StringBuilder();
        sb.append("FREQ=");
        sb.append(frequency.name());

        if (!TextUtils.isEmpty(until)) {
            sb.append(";UNTIL=");
            sb.append(until);
        }

        // Count and interval of 0 mean unset and are omitted, e.g. COUNT=0 is dropped on output.
        if (count != 0) {
            sb.append(";COUNT=");
            sb.append(count);
        }

        if (interval != 0) {
            sb.append(";INTERVAL=");
            sb.append(interval);
        }

        if (weekStart != null) {
            sb.append(";WKST=");
            sb.append(weekStart.name());
        }

        // Each entry is written through ByDayEntry.toString, e.g. entries 0/MO and -1/FR give
        // ";BYDAY=MO,-1FR".
        if (byDayList.size() > 0) {
            sb.append(";BYDAY=");
            for (int i = 0; i < byDayList.size() - 1; i++) {
                sb.append(((ByDayEntry)byDayList.get(i)).toString());
                sb.append(",");
            }
            sb.append(((ByDayEntry)byDayList.get(byDayList.size() - 1)).toString());
        }

        appendList(sb, ";BYMONTHDAY=", byMonthDayList);
        appendList(sb, ";BYMONTH=", byMonthList);

        return sb.toString();
    }
}
