/*
 * Reads task lists and open tasks from the Things To Do content provider and turns them into
 * folders and all-day EventItems. getFolders builds one folder per task list row through
 * readFolder. queryEvents fetches matching tasks sorted by title descending and fills items
 * through readTask. Both return an empty list when the query throws SecurityException or returns a
 * null cursor, and queryEvents moves tasks due before today to the current time and colours them
 * red.
 */
package sources;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.ThingsToDoTaskListFolder;
import jp.ne.tordavel.calpadc.service.EventQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import util.CalendarUtils;

/**
 * イベントを取得するためのクラス
 * 
 */
public class ThingsToDoSource extends EventSource {
	public static final Uri thingsTasksUri = Uri.parse("content://jp.ne.tordavel.things/tasks");
	public static final Uri thingsListsUri = Uri
			.parse("content://jp.ne.tordavel.things/tasklists");
	private final Logger logger;
	
	public ThingsToDoSource()
	{
		logger = LoggerFactory.getLogger(getClass());
	}

	/**
	 * タスクリストフォルダのカーソル情報を参照する
	 */
	public static void readFolder(EventFolder folder, Cursor cursor) {

		long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int color = cursor.getInt(cursor.getColumnIndex("fg_color"));

		folder.setId(id);
		folder.setFolderName(title);
		// A stored colour of 0 falls back to blue; any other value is used as given.
		folder.setColor(color == 0 ? Color.BLUE : color);
	}

	/**
	 * タスクの情報をカーソルから読み出す
	 */
	public static void readTask(EventItem item, Cursor tasksCursor) {
		String title;
		long dateDue;
		long taskId;
		long folderId;

		taskId = tasksCursor.getLong(tasksCursor.getColumnIndex(BaseColumns._ID));
		title = tasksCursor.getString(tasksCursor.getColumnIndex("title"));
		dateDue = tasksCursor.getLong(tasksCursor.getColumnIndex("due"));
		folderId = tasksCursor.getLong(tasksCursor.getColumnIndex("tasklist_id"));

		item.setTask(true);
		item.setTaskId(taskId);
		// The task id doubles as the event id, which EventItem's buildIntent appends to the tasks
		// URI for this source.
		item.setEventId(taskId);
		item.setTitle(title);
		item.setBeginTime(dateDue);
		item.setEndTime(dateDue);
		item.setAllDay(true);
		// With the zone set to UTC, computeUtcOffset stores an offset of 0.
		item.setTimeZoneId("UTC");
		item.computeUtcOffset();
		item.setColor(Color.BLUE);
		item.setFolderId(folderId);
		item.setDataSource(ThingsToDoSource.class);
	}

	public List getFolders() {
		String[] columnNames = { BaseColumns._ID, "title", "fg_color", "gtask_id" };
		List folders = new ArrayList<EventFolder>();
  	Cursor cursor;
  	
  	try
  	{
      cursor = getResolver().query(thingsListsUri, columnNames, "", null, "");
  	}
  	catch (SecurityException e)
  	{
    	e.printStackTrace();
      return folders;
  	}
  	
  	if(cursor == null)
      return folders;
  	
  	// On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero times and
  	// an empty list is returned.
  	cursor.moveToFirst();
    while(!cursor.isAfterLast())
    {
      EventFolder folder = new ThingsToDoTaskListFolder(this);
      readFolder(folder, cursor);
      folders.add(folder);
      cursor.moveToNext();
    }
    cursor.close();
    
		return folders;
	}

	@Override
	public List queryEvents(long minTime, long maxTime, String matchText, EventQuery.SortOrder sortOrder,
			List allFolders) {
		ContentResolver resolver = getResolver();
		String[] columnNames = { BaseColumns._ID, "title", "due", "tasklist_id" };
		String selection = "";
		selection += " due > 0 AND ";
		// 完了ボタンで削除されたと判断しているタスクを表示しない。
		selection += " status = 'needsAction' AND ";
		selection += " sync_action <> 'delete'";
		// With no keyword the argument array stays empty, matching a selection that has no ?
		// placeholder.
		String[] selectionArgs = {};
		// The keyword is bound as an argument, as the calendar source does.
		if (!TextUtils.isEmpty(matchText)) {
			selection += " AND title like ?";
			selectionArgs = new String[] {"%" + matchText + "%"};
		}
		String sortOrderString = "title DESC";
		List eventList = new ArrayList<EventItem>();

		Cursor cursor;
  	try
  	{
      cursor = resolver.query(thingsTasksUri, columnNames, selection, selectionArgs, sortOrderString);
  	}
  	catch (SecurityException e)
  	{
      logger.error("Things To Do query error: {}", e.getMessage());
      return eventList;
  	}
  	
		if (cursor == null)
		{
			logger.error("Things To Do query error");
			return eventList;
		}

		long now = System.currentTimeMillis();
		long startOfDay = CalendarUtils.startOfDay(now);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EventItem item = new EventItem();
			readTask(item, cursor);

			// すでに期日を過ぎているタスクは、期日の日付をずらすのではなく、
			// 現在時刻にする。
			if (startOfDay > item.getBeginTime()) {
				// Example: a task due yesterday falls before today's local midnight, so it shows
				// at the current time in red instead of on its own date.
				item.setBeginTime(now);
				item.setEndTime(now);
				item.setColor(Color.RED);
				item.computeUtcOffset();
			}

			eventList.add(item);
			cursor.moveToNext();
		}
		cursor.close();

		return eventList;
	}
}
