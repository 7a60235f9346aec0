/*
 * Reads open Astrid tasks that have a due date from the Astrid content provider and turns each row
 * into an all-day EventItem. getFolders offers a single folder with id 0 that stands for every
 * task, matching the folder id that readTask stamps on each item. queryEvents builds the selection
 * and queries the tasks URI. It fills each item through readTask, then moves overdue tasks to the
 * current time so they show today instead of on their past date.
 */
package sources;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.calpadc.model.AstridTaskListFolder;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.service.EventQuery;
import util.CalendarUtils;

public class AstridTaskSource extends EventSource {

	public static final Uri tasksUri = Uri.parse("content://com.todoroo.astrid/tasks");
	public static final Uri taskListsUri = Uri.parse("content://com.todoroo.astrid/tasklists");

	public static void readTask(EventItem event, Cursor cursor) {

		// Column 0 is read by position rather than by name, so the id must come first in the rows
		// the provider returns for a null projection.
		long id = cursor.getLong(0);
		String title = cursor.getString(cursor.getColumnIndex("title"));
		long dateDue = cursor.getLong(cursor.getColumnIndex("dueDate"));

		event.setTaskId(id);
		event.setTitle(title);
		event.setColor(Color.BLUE);
		event.setFolderId(0);
		// Begin and end are both the due time, which with the all-day flag makes a single-day
		// item.
		event.setBeginTime(dateDue);
		event.setEndTime(dateDue);
		event.setDataSource(AstridTaskSource.class);
		event.setTask(true);
		event.setAllDay(true);
		event.computeUtcOffset();
	}

	@Override
	public List getFolders() {
		List folders = new ArrayList<EventFolder>();
		EventFolder task;
		// すべてのタスクを１つのフォルダにまとめる。
		task = new AstridTaskListFolder(this);
		task.setId(0L);
		task.setFolderName("Astrid");
		folders.add(task);
		// The colour is set after the add and still takes effect, because the list holds the same
		// object.
		task.setColor(Color.BLUE);
		return folders;
	}

	@Override
	public List queryEvents(long minTime, long maxTime, String matchText, EventQuery.SortOrder sortOrder, List allFolders) {
		ContentResolver resolver = getResolver();

		// 終了日を定めていないタスクは表示しない。
		// 完了したタスクを表示しない。
		String selection = "";
		selection += " dueDate > 0 AND ";
		selection += " completed == 0 ";
		// The keyword is bound as an argument, as the calendar source does.
		String[] selectionArgs = null;
		// A null or empty keyword adds no title filter and leaves selectionArgs null; otherwise
		// the keyword is wrapped in % so it matches anywhere in the title.
		if (!TextUtils.isEmpty(matchText)) {
			selection += " AND title like ?";
			selectionArgs = new String[] {"%" + matchText + "%"};
		}

		Cursor cursor = resolver.query(tasksUri, null, selection, selectionArgs, null);

		List eventList = new ArrayList<EventItem>();
		if (cursor == null)
			return eventList;

		long now = System.currentTimeMillis();
		long startOfDay = CalendarUtils.startOfDay(now);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			EventItem item = new EventItem();
			readTask(item, cursor);

			// すでに期日を過ぎているタスクは、期日の日付をずらすのではなく、
			// 現在時刻にする。
			if (startOfDay > item.getBeginTime()) {
				// Example: a task due yesterday at 18:00 is before today's midnight and moves to
				// now, while one due today at 08:00 keeps its time.
				item.setBeginTime(now);
				item.setEndTime(now);
				item.computeUtcOffset();
			}

			eventList.add(item);
		}
		cursor.close();
		return eventList;
	}
}
