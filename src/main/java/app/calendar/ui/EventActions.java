/*
 * Event menu actions: duplicate and edit go to the host controller, share sends the event text,
 * and delete asks for confirmation first. A non-recurring event is removed after a yes/no dialog.
 * A recurring one gets a single-choice dialog whose chosen row is passed to applyEdit. applyEdit
 * either cancels only this occurrence, ends the series before it, or deletes the whole event. The
 * caller's ActionCallback.onDone runs only after a confirmed delete.
 */
package app.calendar.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.text.format.Time;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.model.EventRecurrence;
import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;

import sources.EventItem;

public abstract class EventActions
{
	/**
	 * Called after a confirmed delete has been written to the content provider, and never when the
	 * user cancels.
	 */
	public interface ActionCallback
	{
		public void onDone();
	}

	private static void deleteEvent(Context context, EventItem event)
	{
		Uri uri = ICSCalendarDataSource.getEventUri(event.getEventId());
		context.getContentResolver().delete(uri, null, null);
	}
	
	private static void showDeleteRepeatingDialog(final Context context, final EventItem event, final ActionCallback callback)
	{
		// Reads the stored sync id and the series start; oldBegin is written back as DTSTART when
		// the series is shortened.
		final String[] projection = { Events._SYNC_ID, Events.DTSTART };
		Cursor cs = context.getContentResolver().query(ICSCalendarDataSource.getEventUri(event.getEventId()), projection, null, null, null);
		cs.moveToFirst();
		final String syncId = cs.getString(0);
		final long oldBegin = cs.getLong(1);
		cs.close();

		// A one-element array lets the anonymous listeners share the chosen row. OK stays disabled
		// until a row is picked, so the default 0 is never applied unchosen.
		final int[] selected = new int[1];
		OnClickListener li_select = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				selected[0] = which;
			}
		};
		OnClickListener li_apply = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				applyEdit(context, event, syncId, selected[0], oldBegin);
				callback.onDone();
			}
		};
		
		// Without a sync id the list leaves out the first option, which matches the index shift in
		// applyEdit.
		int labels = R.array.delete_repeating_labels;
		if (syncId == null) {
			labels = R.array.delete_repeating_labels_no_selected;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.delete);
		builder.setSingleChoiceItems(labels, -1, li_select);
		builder.setPositiveButton(android.R.string.ok, li_apply);
		builder.setNegativeButton(android.R.string.cancel, null);
		// The button exists only once the dialog is shown, so it is disabled after show().
		builder.show().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
	
	protected static void applyEdit(Context context, EventItem event, String syncId, int option, long oldBegin)
	{
		// Maps the dialog row to an action: 0 cancels this occurrence, 1 ends the series before
		// it, 2 deletes all. Without a sync id every row shifts up by one; for example, option 1
		// becomes index 2.
		int index = -1;
		if (syncId == null) {
			index = option + 1;
		} else {
			index = option;
		}

		switch (index)
		{
			case 0:
				// Inserts an exception row, linked to the series by ORIGINAL_SYNC_ID and
				// ORIGINAL_INSTANCE_TIME and marked canceled, so only this occurrence is hidden.
				ContentValues values = new ContentValues();
				values.put(Events.TITLE, event.getTitle());
				values.put(Events.EVENT_TIMEZONE, event.getTimeZoneId());
				values.put(Events.ALL_DAY, event.isAllDay() ? 1 : 0);
				values.put(Events.CALENDAR_ID, event.getFolderId());
				values.put(Events.DTSTART, event.getBeginTime());
				values.put(Events.DTEND, event.getEndTime());
				values.put(Events.ORIGINAL_SYNC_ID, syncId);
				values.put(Events.ORIGINAL_INSTANCE_TIME, event.getBeginTime());
				values.put(Events.STATUS, Events.STATUS_CANCELED);
				context.getContentResolver().insert(ICSCalendarDataSource.getEventsUri(), values);
				break;
				
			case 1:
				EventRecurrence old_recur = new EventRecurrence(event.getRrule());
				// All-day times are read in UTC. UNTIL is set one second before this occurrence,
				// so a 09:00:00 start gives 08:59:59, with normalize carrying the negative second
				// into the minute. The time is then converted to UTC for format2445.
				Time t = new Time();
				if (event.isAllDay()) {
					t.timezone = "UTC";
				}
				t.set(event.getBeginTime());
				t.second -= 1;
				t.normalize(false);
				t.switchTimezone("UTC");
				old_recur.until = t.format2445();
				// A rule may end by UNTIL or by COUNT, not both.
				old_recur.count = 0;
				ContentValues values_old = new ContentValues();
				// DTSTART is rewritten with the series start read earlier, not with this
				// occurrence's time.
				values_old.put(Events.DTSTART, oldBegin);
				values_old.put(Events.RRULE, old_recur.toString());
				Uri uri = ICSCalendarDataSource.getEventUri(event.getEventId());
				context.getContentResolver().update(uri, values_old, null, null);
				break;
				
			case 2:
				// Deletes the event row itself; any other index changes nothing.
				uri = ICSCalendarDataSource.getEventUri(event.getEventId());
				context.getContentResolver().delete(uri, null, null);
				break;
		}
	}
	
	/**
	 * Returns true for the four handled menu ids and false for any other id.
	 */
	public static boolean handleMenuSelection(Context context, EventItem item, int index, final ActionCallback callback)
	{
		PrirotorHost controller = PrirotorCore.fromContext(context);
		
		switch (index)
		{
			case R.id.duplicate:
				controller.duplicateEvent(item);
				return true;
				
			case R.id.edit:
				controller.editEvent(item);
				return true;
				
			case R.id.delete:
				confirmDelete(context, item, callback);
				return true;
				
			case R.id.share:
				// Share sends the title as the subject and the notes as the body, through a
				// chooser titled with the event title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
				intent.putExtra(Intent.EXTRA_TEXT, item.getNotes());
				context.startActivity(Intent.createChooser(intent, item.getTitle()));
				return true;
				
			default:
				return false;
		}
	}
	
	public static void confirmDelete(final Context context, final EventItem e, final ActionCallback callback)
	{
		// Neither dialog has a cancel listener, so callback is not called on cancel.
		if (e.isRecurring()) {
			showDeleteRepeatingDialog(context, e, callback);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.delete);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.message_delete_this_event);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteEvent(context, e);
					callback.onDone();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}
}
