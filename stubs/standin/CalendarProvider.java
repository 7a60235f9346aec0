// Stand-in for the phone's calendar provider (authority com.android.calendar), another program on
// a phone: calendars, events, attendees and reminders as tables, and instances/when/<begin>/<end>
// giving the events that overlap that range, less cancelled occurrences. Repeating events are not
// expanded: a series shows as its first occurrence. Reading needs READ_CALENDAR, writing
// WRITE_CALENDAR, as on a phone.
package standin;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class CalendarProvider extends SqliteProvider {
	public static final String AUTHORITY = "com.android.calendar";

	/**
	 * startDay, endDay, startMinute and endMinute are worked out from UTC milliseconds, whereas
	 * Android's provider gives them in the local time zone; each instance's _id is also its
	 * event's own id.
	 */
	private static final String INSTANCES = "(SELECT e._id AS _id, e._id AS event_id, e.title AS title,"
			+ " e.eventLocation AS eventLocation, e.allDay AS allDay, e.eventColor AS eventColor,"
			+ " e.eventTimezone AS eventTimezone, e.dtstart AS begin, e.dtend AS end,"
			+ " e.dtstart / 86400000 + 2440588 AS startDay, e.dtend / 86400000 + 2440588 AS endDay,"
			+ " e.dtstart / 60000 % 1440 AS startMinute, e.dtend / 60000 % 1440 AS endMinute,"
			+ " e.hasAlarm AS hasAlarm, e.rrule AS rrule, e.rdate AS rdate, e.selfAttendeeStatus AS selfAttendeeStatus,"
			+ " e.calendar_id AS calendar_id, e.description AS description, e.hasAttendeeData AS hasAttendeeData,"
			+ " c.ownerAccount AS ownerAccount, e.organizer AS organizer"
			+ " FROM events e JOIN calendars c ON c._id = e.calendar_id"
			+ " WHERE e.dtstart <= ? AND e.dtend >= ? AND e.eventStatus IS NOT 2"
			+ " AND NOT EXISTS (SELECT 1 FROM events x WHERE x.eventStatus = 2"
			+ " AND x.original_sync_id = e._sync_id AND x.originalInstanceTime = e.dtstart))";

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, name TEXT,"
						+ " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 700,"
						+ " calendar_timezone TEXT, ownerAccount TEXT, visible INTEGER DEFAULT 1)",
				"CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, eventLocation TEXT,"
						+ " description TEXT, eventColor INTEGER, eventTimezone TEXT, dtstart INTEGER, dtend INTEGER,"
						+ " allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, hasAlarm INTEGER DEFAULT 0,"
						+ " hasAttendeeData INTEGER DEFAULT 0, organizer TEXT, _sync_id TEXT, original_sync_id TEXT,"
						+ " originalInstanceTime INTEGER, eventStatus INTEGER, selfAttendeeStatus INTEGER DEFAULT 0)",
				"CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName TEXT,"
						+ " attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)",
				"CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)" };
	}

	private void enforce(String permission) {
		getContext().enforceCallingOrSelfPermission(permission, "calendar provider");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		enforce(Manifest.permission.READ_CALENDAR);
		List<String> segments = uri.getPathSegments();
		if (!"instances".equals(segments.get(0))) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		// instances/when/<begin>/<end>
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(INSTANCES);
		String sql = builder.buildQuery(projection, selection, null, null, sortOrder, null);
		return db().rawQuery(sql, args(new String[] { segments.get(3), segments.get(2) }, selectionArgs, Uri.EMPTY));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		enforce(Manifest.permission.WRITE_CALENDAR);
		// Rows go in as given with no check, whereas Android's provider rejects an event lacking
		// dtstart or eventTimezone.
		return super.insert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		enforce(Manifest.permission.WRITE_CALENDAR);
		return super.update(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		enforce(Manifest.permission.WRITE_CALENDAR);
		return super.delete(uri, selection, selectionArgs);
	}
}
