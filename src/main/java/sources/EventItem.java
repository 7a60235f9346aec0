package sources;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
  private String calendarName;
  private long eventId;
  private long taskId;
  private String timeZoneId = "";
  private String title;
  private String location;
  private String notes;
  private String url;
  private String recurrence;
  private long beginTime;
  private long endTime;
  private boolean allDay;
  private boolean dirty = false;
  private boolean readOnly;
  private String owner;

  private long folderId;
  private EventFolder folder;

  private int color = Color.DKGRAY;

  private Class dataSourceClass;

  private int duration;

  private boolean recurring;

  /**
   * Null until computeUtcOffset runs, then holds the raw offset in seconds.
   */
  private Long utcOffset;

  public final static TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

  private boolean hasNoTimeZone()
  {
    return timeZoneId == null || timeZoneId.length() == 0;
  }
  
  /**
   * dataSourceClass must be set first. Any source other than these three throws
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
      // Things tasks are opened by eventId, which readTask in ThingsToDoSource sets equal to the
      // task id.
      Uri uri;
      uri = ContentUris.withAppendedId(ThingsToDoSource.thingsTasksUri, eventId);
      intent = new Intent(action);
      intent.setClassName("jp.ne.tordavel.things", "jp.ne.tordavel.things.ui.StartupActivity");
      intent.setData(uri);
    }
    else if(dataSourceClass == AstridTaskSource.class)
    {
      // Astrid gets no data Uri, so the task is named only by the id extra.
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
  
  private int endOffset(TimeZone timeZone)
  {
    return CalendarUtils.getDayNumber(endTime, timeZone);
  }

  private int startOffset(TimeZone timeZone)
  {
    return CalendarUtils.getDayNumber(beginTime, timeZone);
  }
  
  public void setDuration(int duration)
  {
    this.duration = duration;
  }

  public boolean isLongerThanFiveHours()
  {
    // The limit is 300, which is five hours when duration is in minutes. Exactly 300 is not
    // longer.
    return duration > (5 * 60);
  }

  public boolean isTimeZoneSensitive()
  {
    return spansOffsetChange(TimeZone.getDefault());
  }

  /**
   * All-day items always count. Others count only when the zone's offset differs at begin and end,
   * as across a daylight-saving switch.
   */
  public boolean spansOffsetChange(TimeZone timeZone)
  {
    return this.allDay || startOffset(timeZone) != endOffset(timeZone);
  }

  public boolean isRecurring()
  {
    return recurring;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }
  
  public void setFolderId(long folderId)
  {
    this.folderId = folderId;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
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

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  public void setTaskId(long taskId)
  {
    this.taskId = taskId;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public void setRecurrence(String recurrence)
  {
    this.recurrence = recurrence;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public void setRepeating(boolean recurring)
  {
    this.recurring = recurring;
  }

  public void setCalendarName(String calendarName)
  {
    this.calendarName = calendarName;
  }
  
  public void setBeginTime(long beginTime)
  {
    this.beginTime = beginTime;
  }

  public void setAllDay(boolean allDay)
  {
    this.allDay = allDay;
  }

  /**
   * Runs only once, so changing timeZoneId afterwards does not update the offset. Raw offset
   * ignores daylight saving: a zone 9 hours ahead gives 32,400,000 ms, stored as 32,400.
   */
  public void computeUtcOffset()
  {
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
  
  public String getUrl()
  {
    return url;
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

  /**
   * All-day items use UTC so their date does not shift with the device zone.
   */
  public int getEndOffset()
  {
  	return isAllDay() ? endOffset(UTC_ZONE) : endOffset(TimeZone.getDefault());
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

  /**
   * Groups items by source and folder, e.g. "sources.ThingsToDoSource-3". Needs dataSourceClass
   * set.
   */
  public String getKey()
  {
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

  public String getCalendarName()
  {
    return calendarName;
  }
  
  public int getStartOffset()
  {
    return isAllDay() ? startOffset(UTC_ZONE) : startOffset(TimeZone.getDefault());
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

  	// Only non-dirty all-day items use UTC and an exclusive end, so one ending at the next day's
  	// start is not shown on that day. Dirty items, which include all tasks, use the given zone and
  	// an inclusive end, so an item whose begin and end are equal can still match.
  	if (allDay && !this.isDirty())
    {
      TimeZone utc = UTC_ZONE;
      int startOffset = (startOffset(utc));
      int endOffset = (endOffset(utc));
      int dayStartOffset = CalendarUtils.getDayNumber(dayStart, timeZone);
      isWithin = (startOffset <= dayStartOffset) && (endOffset > dayStartOffset);
    }
  	else
  	{
    	int startOffset = (startOffset(timeZone));
    	int endOffset = (endOffset(timeZone));
    	int dayStartOffset = CalendarUtils.getDayNumber(dayStart, timeZone);
    	isWithin = (startOffset <= dayStartOffset) && (endOffset >= dayStartOffset);
    }
  	
  	return isWithin;
  }
}
