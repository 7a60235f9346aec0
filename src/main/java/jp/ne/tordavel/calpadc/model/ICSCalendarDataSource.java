/*
 * Reads calendars and event instances from Android's CalendarContract provider and turns their
 * rows into EventFolder and EventItem objects. getFolders queries the calendars table with a fixed
 * projection and reads each column by position, so the CalendarColumns ordinals must match that
 * projection. queryEvents queries the instances table over a time range, can filter by title
 * substring and by visible folder ids, and then copies each event's color, calendar name and
 * access level from getFolderMap. readEvent finds columns by name, so it works with any projection
 * that contains them; loadEvent uses it for a single row. Every color passes through adjustColor,
 * which changes colors only when paint mode is enabled.
 */
package jp.ne.tordavel.calpadc.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prirotor.core.CalendarUtils;
import app.prirotor.core.PrirotorCore;
import jp.ne.tordavel.calpadc.service.EventQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sources.EventItem;
import sources.EventSource;

public class ICSCalendarDataSource extends EventSource {

    /**
     * Logger named after the runtime class of the instance.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * readEvent looks columns up by name, so the order here is free, but every column readEvent
     * reads must appear in this list.
     */
    private static final String[] eventProjection = new String[] {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_COLOR,
            CalendarContract.Instances.EVENT_TIMEZONE,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances._ID,
            CalendarContract.Instances.START_DAY,
            CalendarContract.Instances.END_DAY,
            CalendarContract.Instances.START_MINUTE,
            CalendarContract.Instances.END_MINUTE,
            CalendarContract.Instances.HAS_ALARM,
            CalendarContract.Instances.RRULE,
            CalendarContract.Instances.RDATE,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.HAS_ATTENDEE_DATA,
            CalendarContract.Instances.OWNER_ACCOUNT,
            CalendarContract.Instances.ORGANIZER
            };

    /**
     * readFolder reads by position, so this order must stay in step with the CalendarColumns enum:
     * _ID is 0, CALENDAR_COLOR is 5 and VISIBLE is 9.
     */
    private static final String[] calendarProjection = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.CALENDAR_TIME_ZONE,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.VISIBLE
    };

    /**
     * These aliases are the arrays actually passed to the provider queries.
     */
    private static String[] eventColumns = eventProjection;
    private static String[] calendarColumns = calendarProjection;

    /**
     * Sets alpha to 255, multiplies saturation by 2.5 and halves brightness. For example,
     * saturation 0.3 and value 0.8 become 0.75 and 0.4. A color of 0 is returned unchanged, and so
     * is every color when paint mode is off.
     */
    private static int adjustColor(int color) {

        if (CalendarUtils.isPaintEnabled() && color != 0) {

            int val = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
            float[] hsv = new float[3];
            Color.colorToHSV(val, hsv);
            hsv[1] *= 2.5f;
            hsv[2] *= 0.5f;
            color = Color.HSVToColor(hsv);
        }
        return color;

    }

    public static Uri getAttendeesUri() {
        return CalendarContract.Attendees.CONTENT_URI;
    }

    public static Uri getRemindersUri() {
        return CalendarContract.Reminders.CONTENT_URI;
    }

    public static Uri getCalendarsUri() {

        return CalendarContract.Calendars.CONTENT_URI;
    }

    /**
     * Only the first row of the result is read, and null is returned when there is none. Color,
     * calendar name and access level are then taken from the event's calendar.
     */
    public static EventItem loadEvent(Uri uri) {

        final Context context = PrirotorCore.getHost().getContext();

        // A null projection returns all columns, which readEvent can handle because it looks
        // columns up by name.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {

            EventItem event = new EventItem();
            readEvent(event, cursor);
            // The cursor is closed before the folder lookup, which runs its own query.
            cursor.close();

            // The method is static, so a throwaway instance is made just to reach getFolderMap.
            ICSCalendarDataSource cs = new ICSCalendarDataSource();
            Map folderMap = cs.getFolderMap();
            EventFolder folder = (EventFolder) folderMap.get(event
                    .getFolderId());

            event.setColor(folder.getColor());
            event.setCalendarName(folder.getFolderName());
            event.setAccessLevel(folder.getAccessLevel());

            return event;

        }

        cursor.close();
        return null;
    }

    public static Uri getEventUri(long eventId) {

        // The event id becomes the last path segment of the events URI.
        Uri uri = Uri.withAppendedPath(getEventsUri(), "/" + eventId);
        return uri;
    }

    public static Uri getEventsUri() {
        return CalendarContract.Events.CONTENT_URI;
    }

    public static Uri getInstancesUri() {
        return CalendarContract.Instances.CONTENT_URI;

    }

    /**
     * Ordinals mirror calendarProjection positions; SELECTED stands for the VISIBLE column, and
     * the account, name and time-zone entries exist only to keep the positions aligned.
     */
    private enum CalendarColumns {
        ID,
        ACCOUNT_NAME,
        ACCOUNT_TYPE,
        NAME,
        DISPLAY_NAME,
        COLOR,
        ACCESS_LEVEL,
        TIMEZONE,
        OWNER_ACCOUNT,
        SELECTED
    }

    /**
     * Only a stored value of exactly 1 marks the folder visible; the color is adjusted before it
     * is stored.
     */
    private void readFolder(EventFolder folder, Cursor cursor) {

        long id = cursor.getLong(CalendarColumns.ID.ordinal());
        int color = cursor.getInt(CalendarColumns.COLOR.ordinal());
        String name = cursor.getString(CalendarColumns.DISPLAY_NAME.ordinal());
        int accessLevel = cursor.getInt(CalendarColumns.ACCESS_LEVEL.ordinal());
        int selected = cursor.getInt(CalendarColumns.SELECTED.ordinal());

        folder.setId(id);
        folder.setColor(adjustColor(color));
        folder.setFolderName(name);
        folder.setAccessLevel(accessLevel);
        folder.setVisible(selected == 1 ? true : false);
        folder.setOwnerAccount(cursor.getString(CalendarColumns.OWNER_ACCOUNT.ordinal()));
    }

    @Override
    public List getFolders() {

        ContentResolver resolver = getResolver();
        Uri uri = getCalendarsUri();

        // Empty selection and sort strings select all calendars in provider order. A null cursor
        // means the provider is unavailable, and the caller then gets an empty list.
        Cursor cursor = resolver.query(uri, calendarColumns, "", null, "");
        List result = new ArrayList();
        if (cursor == null) {
            logger.error("no stock calendar provider");
            return result;
        }

        while (cursor.moveToNext()) {

            // Each row becomes a CalendarFolder that refers back to this source.
            CalendarFolder folder = new CalendarFolder(this);
            readFolder(folder, cursor);
            result.add(folder);
        }
        cursor.close();
        return result;
    }

    public static void readEvent(EventItem event, Cursor cursor) {

        // The instance row id is always kept as the task id.
        long taskId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances._ID));

        // Without an event_id column, the row id is used as the event id and no begin/end is read
        long eventId = taskId;
        // When EVENT_ID is present, group stays false and begin and end are read below.
        int groupIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID);
        boolean group = false;
        if (groupIndex >= 0) {
            eventId = cursor.getLong(groupIndex);
        } else {
            group = true;
        }

        long folderId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.CALENDAR_ID));
        String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
        int color = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.EVENT_COLOR));
        String location = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION));
        long begin = 0;
        long end = 0;
        // When group is true, begin and end stay 0.
        if (!group) {
            begin = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
            end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END));
        }
        String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.DESCRIPTION));
        String timeZone = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_TIMEZONE));
        int allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY));
        String rrule = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.RRULE));
        String rdate = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.RDATE));
        // An event counts as repeating when either RRULE or RDATE is non-empty.
        boolean repeating = !TextUtils.isEmpty(rrule) || !TextUtils.isEmpty(rdate);
        boolean hasAttendeeData = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.HAS_ATTENDEE_DATA)) != 0;
        String organizer = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.ORGANIZER));

        event.setTaskId(taskId);

        event.setEventId(eventId);
        event.setFolderId(folderId);
        event.setTitle(title);
        event.setColor(adjustColor(color));
        event.setLocation(location);
        event.setBeginTime(begin);
        event.setEndTime(end);
        event.setNotes(description);
        event.setTimeZoneId(timeZone);
        // All-day is true only for a stored 1, while attendee data counts for any nonzero value.
        event.setAllDay(allDay == 1);
        event.setRrule(rrule);
        event.setRdate(rdate);
        event.setRepeating(repeating);
        event.setHasAttendeeData(hasAttendeeData);
        event.setOrganizer(organizer);
        // Called only after the time zone, times and all-day flag have been set.
        event.computeUtcOffset();
        event.setDataSource(ICSCalendarDataSource.class);
    }

    /**
     * begin and end are appended as the two path segments that the instances URI needs as its
     * range.
     */
    @Override
    public List queryEvents(long begin, long end, String key, EventQuery.SortOrder order, List folders) {

        ContentResolver resolver = getResolver();
        Uri.Builder uriBuilder = getInstancesUri().buildUpon();
        ContentUris.appendId(uriBuilder, begin);
        ContentUris.appendId(uriBuilder, end);
        StringBuilder whereBuilder = new StringBuilder();
        String[] whereArgs = null;

        // The key matches as a substring through LIKE with % on both sides; any % or _ inside the
        // key also act as wildcards.
        if (!TextUtils.isEmpty(key)) {
            whereBuilder.append(CalendarContract.Instances.TITLE + " like ?");
            whereArgs = new String[] {"%" + key + "%"};
        }

        // Only visible folders are kept. For example, key "lunch" with visible ids 3 and 7 gives
        // "title like ? AND  calendar_id IN (3,7)"; with no visible folder the IN list is empty.
        if (folders != null) {

            if (whereBuilder.length() > 0) {
                whereBuilder.append(" AND ");
            }

            List ids = new ArrayList();
            for (EventFolder element : (List<EventFolder>) folders) {
                if (element.isVisible()) ids.add(Long.valueOf(element.getId()));
            }

            whereBuilder.append(" calendar_id IN (");

            for (int i = 0; i < ids.size(); i++) {
                whereBuilder.append(ids.get(i));
                if (i < ids.size() - 1) whereBuilder.append(",");
            }

            whereBuilder.append(")");
        }

        // Rows come back sorted by instance begin time, ascending.
        Cursor cursor = resolver.query(uriBuilder.build(),
                                       eventColumns,
                                       whereBuilder.toString(),
                                       whereArgs,
                                       CalendarContract.Instances.BEGIN);

        List events = new ArrayList();
        if (cursor == null) return events;
        // An empty result still closes the cursor and returns the empty list.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return events;
        }
        while (!cursor.isAfterLast()) {

            EventItem event = new EventItem();
            readEvent(event, cursor);
            events.add(event);
            cursor.moveToNext();
        }

        cursor.close();

        // Events whose folder is not in the map keep the color that readEvent gave them.
        Map folderMap = getFolderMap();

        for (EventItem element : (List<EventItem>) events) {
            EventFolder folder = (EventFolder) folderMap.get(element.getFolderId());
            if (folder == null) continue;
            element.setColor(folder.getColor());
            element.setCalendarName(folder.getFolderName());
            element.setAccessLevel(folder.getAccessLevel());
        }

        return events;
    }

}
