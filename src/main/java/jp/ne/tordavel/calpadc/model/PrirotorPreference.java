/*
 * Typed access to the app's SharedPreferences: each getter reads one key with a default and
 * converts the text or value it finds. Numbers stored as strings are parsed on every read, so a
 * malformed agenda font size throws NumberFormatException, while reminder items that fail to parse
 * are dropped. setLastCalendarId and setLastReminders write with commit, which blocks until
 * stored, while setShowOutlookNav uses apply, which stores in the background.
 */
package jp.ne.tordavel.calpadc.model;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrirotorPreference {
    private SharedPreferences preferences;
    private float density; 

    public PrirotorPreference(float density, SharedPreferences preferences) {
        this.preferences = preferences;
        this.density = density;
    }

    public float getAgendaFontSize() { 
        // Stored as text; the default is Float.toString(12.0F), which is "12.0".
        return Float.parseFloat(preferences.getString("agenda_view_font_size", Float.toString(12.0F))); 
    }
    public int getStartDayOfWeek() { 
        // DayOfWeekType is given the stored text, default "monday", and only its ordinal is
        // returned.
        return DayOfWeekType.from(preferences.getString("start_on", "monday")).ordinal();
    }
    public DayViewType getDayViewType() { 
        // The stored value is upper-cased to match DayViewType names, e.g. "popup" gives POPUP; an
        // unknown value throws IllegalArgumentException. The root locale keeps "native" NATIVE
        // under every device language.
        return DayViewType.valueOf(preferences.getString("day_view_type", "full").toUpperCase(Locale.ROOT)); 
    }
    public String getDefaultView() { return preferences.getString("default_view", "month_view"); }
    public String getFullDayHourSplitter() { return preferences.getString("full_day_hour_splitter", "default"); }
    public long getLastCalendarId() { return preferences.getLong("last_calendar_id", 0); }
    /**
     * Reads a comma list of minutes, e.g. "10,30" gives reminders of 10 and 30; ",10" drops the
     * empty first item, and a stored "" gives an empty list.
     */
    public List getLastReminders() {
        List reminders = new ArrayList();
        for (String minutesText : preferences.getString("last_reminders", "10").split(",")) {
            Reminder reminder = new Reminder();
            try {
                reminder.setMinutes(Integer.parseInt(minutesText));
            } catch (NumberFormatException e) {
                // ignore.
                continue;
            }
            reminders.add(reminder);
        }
        return reminders;
    }
    public boolean isLegacyMode() { return false; }
    public boolean isMonthViewReversed() { return preferences.getBoolean("month_view_direction", false); }
    public boolean isShowOutlookNav() { 
        return preferences.getBoolean("show_outlook_nav", true); 
    }
    /**
     * Only the exact text "24" selects 24-hour format; the default "12" and any other value do
     * not.
     */
    public boolean is24HourFormat() { return "24".equals(preferences.getString("time_format", "12")); }
    public boolean isWidgetEnabled() { return preferences.getBoolean("widget_enabled", true); }
    public boolean useLandscapeSize() { return preferences.getBoolean("use_landscape_size", false); }

    /** Store values with Pref. */
    public void setLastCalendarId(long id) { preferences.edit().putLong("last_calendar_id", id).commit(); }
    /**
     * Inverse of getLastReminders, e.g. reminders of 5 and 15 store "5,15"; an empty list stores
     * "", which reads back as no reminders.
     */
    public void setLastReminders(List reminders) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < reminders.size(); i++) {
            Reminder reminder = (Reminder)reminders.get(i); 
            sb.append(reminder.getMinutes()); 
            if (i < reminders.size() - 1) { 
                sb.append(","); 
            }
        }
        preferences.edit().putString("last_reminders", sb.toString()).commit();
    }
    public void setShowOutlookNav(boolean v) {
        preferences.edit().putBoolean("show_outlook_nav", v).apply();
    }

    /** Enum values. */
    public enum DayViewType {
        /**
         * These names must match stored day_view_type values after upper-casing, so renaming a
         * constant makes getDayViewType throw for settings saved under the old name.
         */
        FULL,
        POPUP,
        NATIVE
    }
}
