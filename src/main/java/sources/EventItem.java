/*
 * Holds one calendar event or task from any of the sources and answers the day-based questions the
 * views ask about it. Sources fill it through the setters, including the data source class, which
 * later decides the shape of the view and edit intents and the folder key. Day checks turn begin
 * and end times into day numbers via CalendarUtils. They use UTC for all-day items and the
 * device's default zone or a given zone otherwise, and isWithinInZone combines them to decide
 * whether the item belongs on a given day.
 */
package sources;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;
import util.CalendarUtils;

/**
 * イベントの情報を所持するクラス
 */
public class EventItem
{
  private String rrule;
  private long eventId;
  private long taskId;
  /**
   * Empty by default; hasNoTimeZone treats empty the same as null.
   */
  private String timeZoneId = "";
  private String title;
  private String location;
  private String notes;
  private String calendarName;
  private String organizer;
  private long beginTime;
  private long endTime;
  private boolean allDay;
  private boolean task = false;
  private boolean hasAttendeeData;
  private String rdate;

  private long folderId;
  private EventFolder folder;

  private int color = Color.DKGRAY;

  /**
   * Must be set before getKey, getViewIntent or getEditIntent is called, since all three read its
   * name or compare it.
   */
  private Class dataSourceClass;

  private int accessLevel;

  private boolean recurring;

  /**
   * Offset in seconds, left null until computeUtcOffset fills it.
   */
  private Long utcOffset;

  public final static TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

  private boolean hasNoTimeZone()
  {
    return timeZoneId == null || timeZoneId.length() == 0;
  }
  
  /**
   * Chooses the intent by source. Calendar events open the event URI with begin and end times as
   * extras, Things To Do tasks open its startup activity on the task URI, and Astrid tasks open
   * its edit activity with the task id as an extra. Any other source throws
   * IllegalArgumentException.
   */
  private Intent buildIntent(String action)
  {
    Intent intent = null;
    if(dataSourceClass == ICSCalendarDataSource.class)
    {
      Uri uri;
      uri = ContentUris.withAppendedId(ICSCalendarDataSource.getEventsUri(), eventId);
      intent = new Intent(action);
      intent.putExtra("beginTime", beginTime);
      intent.putExtra("endTime", endTime);
      intent.setType("vnd.android.cursor.item/event");
      intent.setData(uri);
    }
    else if(dataSourceClass == ThingsToDoSource.class)
    {
      Uri uri;
      uri = ContentUris.withAppendedId(ThingsToDoSource.thingsTasksUri, eventId);
      intent = new Intent(action);
      intent.setClassName("jp.ne.tordavel.things", "jp.ne.tordavel.things.ui.StartupActivity");
      intent.setData(uri);
    }
    else if(dataSourceClass == AstridTaskSource.class)
    {
      intent = new Intent(action);
      intent.setClassName("com.timsu.astrid", "com.todoroo.astrid.activity.TaskEditActivity");
      intent.putExtra("id", taskId);
    }
    else
    {
      throw new IllegalArgumentException("datasource " + dataSourceClass.getName() + " is not supported");
    }
    return intent;
  }
  
  private int endDay(TimeZone timeZone)
  {
    return CalendarUtils.getDayNumber(endTime, timeZone);
  }

  private int startDay(TimeZone timeZone)
  {
    return CalendarUtils.getDayNumber(beginTime, timeZone);
  }
  
  public void setAccessLevel(int accessLevel)
  {
    this.accessLevel = accessLevel;
  }

  /**
   * Levels up to CAL_ACCESS_RESPOND are read-only, as for the calendar's folder.
   */
  public boolean isModifiable()
  {
    return accessLevel > CalendarContract.Calendars.CAL_ACCESS_RESPOND;
  }

  public boolean isSpanningDays()
  {
    return spansDays(TimeZone.getDefault());
  }

  /**
   * All-day items always count. Others count only when they begin and end on different days in
   * the zone.
   */
  public boolean spansDays(TimeZone timeZone)
  {
    return this.allDay || startDay(timeZone) != endDay(timeZone);
  }

  public boolean isRecurring()
  {
    return recurring;
  }

  public boolean isTask()
  {
    return task;
  }

  public void setTask(boolean task)
  {
    this.task = task;
  }
  
  public void setFolderId(long folderId)
  {
    this.folderId = folderId;
  }
  
  public void setCalendarName(String calendarName)
  {
    this.calendarName = calendarName;
  }

  public void setColor(int color)
  {
    this.color = color;
  }

  public void setDataSource(Class dataSourceClass)
  {
    this.dataSourceClass = dataSourceClass;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }

  public void setEventId(long eventId)
  {
    this.eventId = eventId;
  }

  public void setTimeZoneId(String timeZoneId)
  {
    this.timeZoneId = timeZoneId;
  }

  public void setFolder(EventFolder folder)
  {
    this.folder = folder;
  }

  public void setHasAttendeeData(boolean hasAttendeeData)
  {
    this.hasAttendeeData = hasAttendeeData;
  }

  public void setTaskId(long taskId)
  {
    this.taskId = taskId;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public void setOrganizer(String organizer)
  {
    this.organizer = organizer;
  }

  public void setRdate(String rdate)
  {
    this.rdate = rdate;
  }

  /**
   * Sets the flag that isRecurring reads back.
   */
  public void setRepeating(boolean recurring)
  {
    this.recurring = recurring;
  }

  public void setRrule(String rrule)
  {
    this.rrule = rrule;
  }
  
  public void setBeginTime(long beginTime)
  {
    this.beginTime = beginTime;
  }

  public void setAllDay(boolean allDay)
  {
    this.allDay = allDay;
  }

  public void computeUtcOffset()
  {
  	// Only the first call computes a value, and later calls keep it even if the zone id has
  	// changed. The raw offset leaves out daylight saving: a zone with a raw offset of 9 hours
  	// gives 32400000 ms, stored as 32400, and a null zone id gives 0.
  	if (utcOffset == null)
  	{
      long offset = timeZoneId == null ? 0 : TimeZone.getTimeZone(timeZoneId).getRawOffset();
      utcOffset = offset / 1000;
  	}
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public long getFolderId()
  {
    return folderId;
  }
  
  public String getCalendarName()
  {
    return calendarName;
  }

  public int getColor()
  {
    return color;
  }

  public String getNotes()
  {
    return notes;
  }

  public Intent getEditIntent()
  {
  	return buildIntent(Intent.ACTION_EDIT);
  }

  public int getEndDay()
  {
  	// All-day items are counted in UTC, others in the device's default zone; getStartDay does the
  	// same.
  	return isAllDay() ? endDay(UTC_ZONE) : endDay(TimeZone.getDefault());
  }

  public long getEndTime()
  {
    return endTime;
  }

  public long getEventId()
  {
    return eventId;
  }

  public String getTimeZoneId()
  {
    return timeZoneId;
  }

  public EventFolder getFolder()
  {
    return folder;
  }

  public String getKey()
  {
    // Joins the source class name and folder id, e.g. sources.ThingsToDoSource-3, so equal folder
    // ids from different sources stay distinct.
    return dataSourceClass.getName() + "-" + folderId;
  }
  
  public long getTaskId()
  {
    return taskId;
  }

  public String getLocation()
  {
    return location;
  }

  public String getRrule()
  {
    return rrule;
  }
  
  public int getStartDay()
  {
    return isAllDay() ? startDay(UTC_ZONE) : startDay(TimeZone.getDefault());
  }

  public long getBeginTime()
  {
    return beginTime;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDisplayTitle()
  {
    // Appends the location after a space when present: title Lunch with location Cafe gives "Lunch
    // Cafe", and a null or empty location leaves the title alone.
    if(TextUtils.isEmpty(location))
      return title;
    return title + " " + location;
  }

  public Intent getViewIntent()
  {
   	return buildIntent(Intent.ACTION_VIEW);
  }

  public boolean isAllDay()
  {
    return allDay;
  }

  public boolean isWithin(long dayStart)
  {
    return isWithinInZone(dayStart, TimeZone.getDefault());
  }

  public boolean isWithinInZone(long dayStart, TimeZone timeZone)
  {
    boolean hasNoTimeZone = hasNoTimeZone();
    boolean isWithin;

  	// Only all-day events use UTC and an exclusive end, so one ending at the next day's start is
  	// not shown on that day. Tasks use the given zone and an inclusive end, so an item whose begin
  	// and end are equal can still match.
  	if (allDay && !this.isTask())
    {
      TimeZone utc = UTC_ZONE;
      int startDay = startDay(utc);
      int endDay = endDay(utc);
      // The target day is taken in the given zone even though the item's own days come from UTC.
      int day = CalendarUtils.getDayNumber(dayStart, timeZone);
      // Example: an all-day event whose UTC begin falls on day 10 and end on day 11 matches day 10
      // but not day 11.
      isWithin = (startDay <= day) && (endDay > day);
    }
  	else
  	{
    	int startDay = startDay(timeZone);
    	int endDay = endDay(timeZone);
    	int day = CalendarUtils.getDayNumber(dayStart, timeZone);
    	// Timed events also land here, so an event from 23:00 on day 10 to 01:00 on day 11 matches
    	// both days.
    	isWithin = (startDay <= day) && (endDay >= day);
    }
  	
  	return isWithin;
  }
}
