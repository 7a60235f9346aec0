/*
 * Event folder bound to the ICSCalendarDataSource class that also holds a calendar id, kept apart
 * from the base folder id used by equals and hashCode.
 */
package jp.ne.tordavel.calpadc.model;

public class CalendarFolder extends EventFolder {
	private static final long serialVersionUID = 1l;
    private long calendarId;

	public CalendarFolder() {
		super(ICSCalendarDataSource.class);
	}

	public long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}

    public CalendarFolder(ICSCalendarDataSource source) {
		super(source);
    }
}
