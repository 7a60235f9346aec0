package jp.ne.tordavel.calpadc.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.util.Rfc822Token;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.ne.tordavel.prirotor.R;

/**
 * Attendee value object class.
 *
 */
public class Attendee {
    public enum Column {
        ID,
        EVENT_ID,
        NAME,
        EMAIL,
        RELATIONSHIP,
        TYPE,
        STATUS
    }
    
    /**
     * Order must match the Column enum and the positional reads in the Cursor constructor.
     */
    public static final String[] PROJECTION = {
        "_id", 
        "event_id", 
        "attendeeName", 
        "attendeeEmail", 
        "attendeeRelationship", 
        "attendeeType", 
        "attendeeStatus"
    };

    public static final Uri CONTENT_URI = ICSCalendarDataSource.getAttendeesUri(); 

    /**
     * Represents attendee's relationship column constant.
     *
     */
    public enum Relationship {
        NONE,
        ATTENDEE,
        ORGANIZER,
        PERFORMER,
        SPEAKER
    }

    /**
     * Represents attendee's type column constant.
     *
     */
    public enum Type {
        NONE,
        REQUIRED,
        OPTIONAL
    }

    /**
     * Represents attendee's status column constant.
     *
     */
    public enum Status {
        NONE,
        ACCEPTED,
        DECLINED,
        INVITED,
        TENTATIVE
    }

    private long rowId;
    private long eventId;
    private String name;
    private String email;
    private Relationship relationship;
    private Type type;
    private Status status;

    /**
     * Create an empty attendee.
     */
    public Attendee() {
    }

    /**
     * Creates attendee based on retrieved content provider's query row.
     * 
     * @param c query results
     */
    public Attendee(Cursor c) {
        // Reads by position, so the cursor must use PROJECTION's column order.
        int i = 0;
        this.rowId = c.getLong(i++);
        this.eventId = c.getLong(i++);
        this.name = c.getString(i++);
        this.email = c.getString(i++);
        // Stored integers index the enums directly, so reordering an enum changes the meaning of
        // saved rows; an out-of-range value throws ArrayIndexOutOfBoundsException.
        this.relationship = Relationship.values()[c.getInt(i++)];
        this.type = Type.values()[c.getInt(i++)];
        this.status = Status.values()[c.getInt(i++)];
    }

    public Attendee(Rfc822Token token) {
        name = token.getName();
        email = token.getAddress();
    }


    /**
     * Converts a Cursor to a list of Attendee objects.
     * 
     * @param c Cursor to convert
     * @return List of attendee objects
     */
    public static List listFromCursor(Cursor c) {
        List list = new ArrayList();
        // Starts from the first row wherever the cursor was; an empty cursor yields an empty list.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Attendee attendee = new Attendee(c);
            list.add(attendee);
            c.moveToNext();
        }
        return list;
    }

    /**
     * Removes the attendee identified by his email token from the attendees of an event.
     * 
     * @param context Used to access the content provider
     * @param eventId Event whose attendees are searched
     * @param token Identifies attendee to be removed
     */
    public static void removeByToken(Context context, long eventId, Rfc822Token token) {
        List attendees = loadForEvent(context, eventId);
        for (Iterator i = attendees.iterator(); i.hasNext(); ) {
            Attendee attendee = (Attendee)i.next();
            // Matching ignores case, and only the first matching attendee is deleted. Both
            // addresses must be non-null.
            if (token.getAddress().toLowerCase().equals(attendee.getEmail().toLowerCase())) {
                attendee.delete(context);
                break;
            }
        }
    }

    public static List loadForEvent(Context context, long eventId) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                CONTENT_URI,
                PROJECTION, 
                "event_id=?", 
                new String[]{String.valueOf(eventId)}, 
                "attendeeName ASC");
        // The list holds no reference to the cursor, so the cursor can be closed right after.
        List list = Attendee.listFromCursor(cursor);
        cursor.close();
        
        return list;
    }

    /**
     * Removes attendee from database.
     */
    public void delete(Context context) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(getUri(), null, null); // rowId is already known to URI.
    }

    /**
     * Returns email address.
     *
     * @return attendee's email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns name or email address.
     *
     * @return attendee's name or email address
     */
    public String getName() {
        // Falls back to the email address when no name was given.
        return (name != null? name: email);
    }

    /**
     * Returns relationship value.
     *
     * @return attendee's relationship value
     */
    public Relationship getRelationship() {
        return relationship;
    }

    /**
     * Returns status code.
     *
     * @return attendee's status value
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Returns attendee's status title.
     *
     * @return attendee's status title.
     */
    public int getStatusLabelRes() {
        // Every status other than ACCEPTED and DECLINED, including NONE and INVITED, shows the
        // tentative label.
        switch (status) {
        case ACCEPTED:
            return R.string.attendee_status_accepted;
        case DECLINED:
            return R.string.attendee_status_declined;
        default:
            return R.string.attendee_status_tentative;
        }
    }

    /**
     * Returns contents provider entry URI for this attendee.
     *
     * @return Provider content URI
     */
    public Uri getUri() {
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(this.rowId));
    }

    /**
     * Saves attendee to content provider.
     */
    public void save(Context context) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = toContentValues();
        // A rowId of 0 marks an attendee not yet stored. The new id is the last path segment of
        // the returned URI, e.g. ".../attendees/42" gives 42.
        if (this.rowId == 0) {
            // new entry
            Uri uri = cr.insert(CONTENT_URI, values);
            List uriPath = uri.getPathSegments();
            this.rowId = Integer.parseInt((String)uriPath.get(uriPath.size() - 1));
        } else {
            values.put("attendeeStatus", status.ordinal());
            cr.update(getUri(), values, null, null);
        }
    }

    /**
     * Sets attendee's email address.
     *
     * @param email attendee's email address
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets event associated with this attendee.
     *
     * @param eventId attendee's event id
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * Sets relationship value.
     *
     * @param relationship attendee's relationship value
     */
    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    /**
     * Sets status value.
     *
     * @param status attendee's status value
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Sets type value.
     *
     * @param type attendee's type value
     */
    public void setType(Type type) {
        this.type = type;
    }


    /**
     * Converts attendee to <code>ContentValues</code>.
     *
     * @return Contents value representing attendee's properties.
     */
    public ContentValues toContentValues() {
        // Relationship, type and status must be set, since their ordinals are stored. The row id
        // is not included, so an insert gets a fresh id and an update keeps the one in the URI.
        ContentValues values = new ContentValues();
        values.put("event_id", this.eventId);
        values.put("attendeeName", this.name);
        values.put("attendeeEmail", this.email);
        values.put("attendeeRelationship", this.relationship.ordinal());
        values.put("attendeeType", this.type.ordinal());
        values.put("attendeeStatus", this.status.ordinal());

        return values;
    }
}
