/*
 * Lets the user edit reminders in a dialog, adding ones with a lead time picked from a spinner and
 * deleting existing rows. The dialog works on its own copies of the given lists, and each add or
 * delete changes the copies and rebuilds the whole row list. Only the finish button passes both
 * lists to the listener; cancel just dismisses.
 */
package jp.ne.tordavel.calpadc.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.calendar.text.TextFormats;
import calendar.widget.StringSpinnerAdapter;
import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.model.Reminder;

public class ReminderEditorDialog extends Dialog implements View.OnClickListener {
	private Spinner typeSpinner;
	private Button finishButton;
	private Button cancelButton;
	private Button addButton;
	private LinearLayout reminderList;
	private StringSpinnerAdapter spinnerAdapter;
	/**
	 * Working list shown as rows; deleted entries move to removedReminders so the receiver can
	 * tell which ones were dropped.
	 */
	private List reminders = new ArrayList();
	private List removedReminders = new ArrayList();
	private OnRemindersChangedListener listener;
	
	public ReminderEditorDialog(Context context, List pReminders, List pRemovedReminders, OnRemindersChangedListener pListener) {
		super(context);
		// The given lists are copied so edits stay off the caller's lists until finish; a null
		// list leaves the empty default in place.
		if(pReminders != null) this.reminders = new ArrayList(pReminders);
		if(pRemovedReminders != null) this.removedReminders = new ArrayList(pRemovedReminders);
		this.listener = pListener;
		
		this.setContentView(R.layout.edit_reminder);
		this.setTitle(R.string.reminders);
		this.typeSpinner = (Spinner) this.findViewById(R.id.reminder_types);
		this.finishButton = (Button) this.findViewById(R.id.finish);
		this.cancelButton = (Button) this.findViewById(R.id.cancel);
		this.reminderList = (LinearLayout) this.findViewById(R.id.list);
		this.addButton = (Button) this.findViewById(R.id.add);
		
		this.finishButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.addButton.setOnClickListener(this);
		
		// Rows are built only after the list layout has been looked up, since refreshReminderRows
		// writes into it.
		this.refreshReminderRows();
		
		// Each spinner entry pairs a label with a lead time in minutes, from 1 minute up to one
		// week (10080).
		this.spinnerAdapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 1), 1);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 5), 5);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 10), 10);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 15), 15);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 20), 20);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 25), 25);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 30), 30);
		this.spinnerAdapter.add(TextFormats.formatMinutes(context, 45), 45);
		this.spinnerAdapter.add(TextFormats.formatHours(context, 1), 60);
		this.spinnerAdapter.add(TextFormats.formatHours(context, 2), 120);
		this.spinnerAdapter.add(TextFormats.formatHours(context, 3), 180);
		this.spinnerAdapter.add(TextFormats.formatHours(context, 12), 720);
		this.spinnerAdapter.add(TextFormats.formatHours(context, 24), 1440);
		this.spinnerAdapter.add(TextFormats.formatDays(context, 2), 2880);
		this.spinnerAdapter.add(TextFormats.formatWeeks(context, 1), 10080);
		this.typeSpinner.setAdapter(this.spinnerAdapter);
		
		// Position 2 is the third entry, so 10 minutes is preselected.
		this.typeSpinner.setSelection(2);
	}
	
	private void refreshReminderRows() {
		this.reminderList.removeAllViews();
		Iterator itr = this.reminders.iterator();
		while(itr.hasNext()) {
			Reminder rem = (Reminder) itr.next();
			// Each row's delete button is tagged with its Reminder and routed to onClick, which
			// finds the reminder again through the tag.
			View row = this.getLayoutInflater().inflate(R.layout.edit_reminder_row, null);
			TextView txtTitle = (TextView) row.findViewById(R.id.title);
			txtTitle.setText(rem.toDisplayString(this.getContext()));
			Button delete = (Button) row.findViewById(R.id.delete);
			delete.setOnClickListener(this);
			delete.setTag(rem);
			this.reminderList.addView(row);
		}
	}
	
	public void onClick(View v) {
		if(v == this.cancelButton) {
			this.dismiss();
		} else if(v == this.finishButton) {
			this.listener.onRemindersChanged(this.reminders, this.removedReminders);
			this.dismiss();
		} else if(v == this.addButton) {
			Reminder rem = new Reminder();
			// The cast relies on the selected item being the Integer minute value added with each
			// label.
			rem.setMinutes((Integer) this.typeSpinner.getSelectedItem());
			this.reminders.add(rem);
			this.refreshReminderRows();
		} else {
			// Any other click comes from a row's delete button; its reminder moves from the
			// working list to the removed list and the rows are rebuilt.
			Object obj = v.getTag();
			if(obj instanceof Reminder) {
				Reminder rem = (Reminder) obj;
				this.removedReminders.add(rem);
				this.reminders.remove(rem);
				this.refreshReminderRows();
			}
		}
	}
	
	public interface OnRemindersChangedListener {
		public void onRemindersChanged(List reminders, List removedReminders);
	}
}
