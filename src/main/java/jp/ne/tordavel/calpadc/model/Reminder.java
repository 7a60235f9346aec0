/*
 * Holds one calendar reminder row, made of an event id, the minutes before the event and a method,
 * and moves it to and from CalendarContract.Reminders. loadReminders fetches the method-1 rows of
 * one event. readCursor reads columns by position, so cursors must follow the projection order,
 * which the Column ordinals mirror. save updates the row when reminderId is nonzero; otherwise it
 * inserts a new row and keeps the new id. toDisplayString picks the largest unit among weeks,
 * days, hours and minutes that the value divides into.
 */
package jp.ne.tordavel.calpadc.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.prirotor.R;

public class Reminder {

    private long reminderId; // primary key
    private long eventId; // foreign key
    private int minutes; // time before event start to be reminded.
    /**
     * Defaults to 1, the same method value that loadReminders filters on.
     */
    private int method = 1;

    public static final String[] projection = new String[] {CalendarContract.Reminders._ID, CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD };

    public static final Uri contentUri = ICSCalendarDataSource.getRemindersUri();

    public Reminder() {

    }

    public static List loadReminders(Context context, long eventId) {

        List reminders = new ArrayList<Reminder>();
        ContentResolver resolver = context.getContentResolver();

        // The selection is built by concatenating the event id and keeps only method-1 rows.
        Cursor cursor = resolver.query(contentUri, projection, CalendarContract.Reminders.EVENT_ID + "=" + eventId + " and " + CalendarContract.Reminders.METHOD + "=1" , null, null);

        // For an empty result, isAfterLast is already true, so the loop adds nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            reminders.add(new Reminder(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return reminders;

    }

    public String toDisplayString(Context context) {

        Resources res = context.getResources();

        String displayString = "";
        // convert time before string into more a natural language  like "2 days"
        // or "1 hours"

        int minutes = this.minutes;

        // For example, 2880 gives weeks 0, days 1 (48 hours) and "2 days"; 1440 fails the 48-hour
        // minimum and gives "24 hours"; 10080 gives "1 week"; 0 is divisible by everything and
        // gives "0 weeks".
        int isHours = (minutes % 60 != 0)? 0: 1;
        int isDays = (((minutes % 1440 != 0) || (minutes / 60 < 0x30)) )? 0: 1;
        int isWeeks = (minutes % 10080 != 0)?0:1;

        if (isWeeks == 0) {

            if (isDays != 0) {
                int days = minutes / 1440;
                displayString = res.getQuantityString(R.plurals.days, days, days);
            }
            else if (isHours != 0) {
                    int hours = minutes / 60;
                    displayString = res.getQuantityString(R.plurals.hours, hours, hours);
            }
            else {
                        displayString = res.getQuantityString(R.plurals.minutes, minutes, minutes);
            }
        }
        else  {
            int weeks = minutes / 10080;
            displayString = res.getQuantityString(R.plurals.weeks, weeks, weeks);
        }

        return displayString;

    }

    /**
     * @return the reminderId
     */
    public long getReminderId() {

        return this.reminderId;
    }

    /**
     * @return the minutes
     */
    public int getMinutes() {

        return this.minutes;
    }

    public Uri getUri() {

        return Uri.withAppendedPath(contentUri, Long.toString(this.reminderId));
    }

    /**
     * Expects the cursor's columns in the order of projection.
     */
    public void readCursor(Cursor cursor) {

        this.reminderId = cursor.getLong(Column.ID.ordinal());
        this.eventId = cursor.getLong(Column.EVENT_ID.ordinal());
        this.minutes = cursor.getInt(Column.MINUTES.ordinal());
        this.method = cursor.getInt(Column.METHOD.ordinal());
    }

    public void save(Context context) {

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, this.eventId);
        values.put(CalendarContract.Reminders.MINUTES, this.minutes);
        values.put(CalendarContract.Reminders.METHOD, this.method);

        ContentResolver resolver = context.getContentResolver();

        // A reminderId of 0 means the row has not been stored yet.
        if (this.reminderId != 0L) {
            resolver.update(Uri.withAppendedPath(contentUri, "" + this.reminderId), values, null, null);
        }
        else {
           // The new id is read from the second path segment of the returned URI, so
           // .../reminders/42 yields 42.
           Uri uri = resolver.insert(contentUri, values); // returns uri includes its
                                            // primary key value
           this.reminderId = Long.parseLong(uri.getPathSegments().get(1));

        }
    }

    /**
     * @param eventId
     *            the eventId to set
     */
    public void setEventId(long eventId) {

        this.eventId = eventId;
    }

    /**
     * @param minutes
     *            the minutes to set
     */
    public void setMinutes(int minutes) {

        this.minutes = minutes;
    }

    /**
     * Fills every field from the cursor's current row.
     */
    public Reminder(Cursor cursor) {

        this.readCursor(cursor);
    }

    /**
     * Ordinals are the column positions in projection.
     */
    public static enum Column {
        ID,
        EVENT_ID,
        MINUTES,
        METHOD
    };
}
