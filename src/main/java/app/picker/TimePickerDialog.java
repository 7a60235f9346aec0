/*
 * Edits a time of day held in selectedTime through hour and minute text fields, a grid of choices
 * and an AM/PM toggle. Whichever field has focus decides whether the grid lists the 24 hours or
 * twelve 5‑minute steps. Input filters check and apply typed digits, text watchers apply them
 * again and move focus between fields, and grid taps set the value and rewrite both fields. The
 * finish button hands selectedTime to the listener; cancel dismisses without a callback.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.ne.tordavel.prirotor.R;

public class TimePickerDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnFocusChangeListener, View.OnClickListener {

	public interface TimeSetListener {
		void onTimeSet(TimePickerDialog view, long time);
	}

	private GridView grid;
	private EditText hourField;
	private EditText minuteField;
	private Button ampmButton;
	private Button finishButton;
	private Button cancelButton;
	private TimeSetListener listener;
	/**
	 * The single time value that every filter, watcher, grid tap and button reads and rewrites.
	 */
	private long selectedTime;
	private long initialTime;
	
	/**
	 * Opens the soft keyboard on the hour field once the dialog is on screen.
	 */
	private final DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(hourField, 0);
		}
	};

	/**
	 * Positions 0–23 hold HOUR_OF_DAY values; labels go through toDisplayHour, so in 12-hour mode
	 * position 13 shows 1. Hours 6–17 are black and the rest blue.
	 */
	private class HourAdapter extends BaseAdapter {
		private int[] hours;
		public HourAdapter() {
			hours = new int[24];
			for (int i = 0; i < hours.length; i++)
				hours[i] = i;
		}
		
		@Override
		public Integer getItem(int position) {
			return hours[position];
		}

		@Override
		public int getCount() {
			return hours.length;
		}

		@Override
		public long getItemId(int position) {
			return hours[position];
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.date_picker_cell, null);
			}
			TextView text = (TextView)view.findViewById(R.id.text);

			int hour = hours[position];
			text.setText("" + toDisplayHour(hour));
			if (hour >= 6 && hour < 18) {
				text.setTextColor(Color.BLACK);
			} else {
				text.setTextColor(Color.BLUE);
			}
			return view;
		}
	}
	/**
	 * Holds 0, 5, …, 55; position 3 shows "15".
	 */
	private class MinuteAdapter extends BaseAdapter {
		private int[] minutes;
		public MinuteAdapter() {
			minutes = new int[12];
			for (int i = 0; i < minutes.length; i++)
				minutes[i] = i * 5;
		}
		@Override
		public Integer getItem(int position) {
			return minutes[position];
		}

		@Override
		public int getCount() {
			return minutes.length;
		}

		@Override
		public long getItemId(int position) {
			return minutes[position];
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.date_picker_cell, null);
			}
			TextView text = (TextView)view.findViewById(R.id.text);

			text.setText(String.format("%02d", minutes[position]));
			return view;
		}
	}
	private boolean is24Hour = false;

	public TimePickerDialog(Context context, long selectedTime, TimeSetListener listener, boolean is24Hour) {
		super(context);
		Log.d("PickerLog", "selected = " + new Date(selectedTime));
		this.is24Hour = is24Hour;
		this.listener = listener;
		this.selectedTime = selectedTime;
		this.initialTime = selectedTime;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker);
		
		grid = (GridView)findViewById(R.id.grid);
		hourField = (EditText)findViewById(R.id.hour);
		minuteField = (EditText)findViewById(R.id.minute);
		ampmButton = (Button)findViewById(R.id.ampm);
		finishButton = (Button)findViewById(R.id.finish);
		cancelButton = (Button)findViewById(R.id.cancel);

		hourField.setOnFocusChangeListener(this);
		minuteField.setOnFocusChangeListener(this);
		// Watchers and filters are attached before updateFields, so the initial setText calls pass
		// through them as well.
		hourField.addTextChangedListener(hourWatcher);
		minuteField.addTextChangedListener(minuteWatcher);
		hourField.setFilters(new InputFilter[] {new HourInputFilter()});
		minuteField.setFilters(new InputFilter[] {new MinuteInputFilter()});
		grid.setAdapter(new HourAdapter());
		grid.setOnItemClickListener(this);
		ampmButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		updateFields();
		// Selecting the text lets the first keystroke replace the whole value.
		hourField.selectAll();
		minuteField.selectAll();
		
		if (is24Hour) {
			ampmButton.setVisibility(View.INVISIBLE);
		}
		setOnShowListener(showListener);
	}
	
	/**
	 * Adjust 24-hour to 12 for display.
	 */
	private int toDisplayHour(int hour) {
		// Examples in 12-hour mode: 0 shows 12, 12 shows 12, 13 shows 1.
		if (is24Hour)
			return hour;
		if (hour >= 12)
			hour -= 12;
		if (hour == 0)
			return 12;
		return hour;
	}
	private void updateFields() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(selectedTime);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Padded to two digits, so 9 o'clock becomes "09".
		hourField.setText(String.format("%02d", toDisplayHour(hour)));
		minuteField.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
		updateAmpm();
	}
	private void updateAmpm() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(selectedTime);
		Log.d("PickerLog", "updateAmpm: " + new Date(selectedTime));
		if (cal.get(Calendar.AM_PM) == Calendar.AM) {
			// AM=0, PM=1
			Log.d("PickerLog", "updateAmpm: " + new Date(selectedTime) + " is AM"); 
			ampmButton.setText(DateUtils.getAMPMString(Calendar.AM));
		} else {
			Log.d("PickerLog", "updateAmpm: " + new Date(selectedTime) + " is PM"); 
			ampmButton.setText(DateUtils.getAMPMString(Calendar.PM));
		}
	}

	@Override
	public void onClick(View view) {
		// Cancel and finish return early, so the calendar code below only runs for the AM/PM
		// button.
		if (view == cancelButton) {
			dismiss();
			return;
		}
		if (view == finishButton) {
			if (listener != null) {
				listener.onTimeSet(this, selectedTime);
			}
			dismiss();
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(selectedTime);
		if (view == ampmButton) {
			int previousHour = calendar.get(Calendar.HOUR_OF_DAY);
			// In 12-hour mode the field shows 1 to 12, but Calendar.HOUR runs from 0 to 11, so 12
			// maps to 0. For example, 12 shown at PM flips to AM with HOUR 0, which is 00:xx. An
			// emptied field keeps the selected hour.
			String shown = hourField.getText().toString();
			int hour = shown.isEmpty() ? calendar.get(Calendar.HOUR) : Integer.parseInt(shown);
			if (hour == 12) {
				hour = 0;
			}
			// AM=0
			// PM=1
			if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
				calendar.set(Calendar.AM_PM, Calendar.PM);
				calendar.set(Calendar.HOUR, hour);
			} else {
				calendar.set(Calendar.AM_PM, Calendar.AM);
				calendar.set(Calendar.HOUR, hour);
			}
			selectedTime = calendar.getTimeInMillis();
			Log.d("PickerLog", "AM/PM change " + previousHour + " -> " + calendar.get(Calendar.HOUR_OF_DAY));
			updateFields();
		}
	}

	private class HourInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Builds the text the field would hold after this edit by splicing source into dest
			// between dstart and dend.
			String str = dest.toString();
			str = str.substring(0, dstart) + source + str.substring(dend);
			// An edit that empties the field passes unchecked.
			if (str.length() > 0) {
				int hour;
				try {
					hour = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					return "";
				}
				
				// Valid range is 0–23 in 24-hour mode and 1–12 otherwise; with dest "1", typing
				// "3" gives "13", which only 24-hour mode accepts.
				if (is24Hour) {
					if (hour >= 24)
						return "";
				} else {
					if (hour < 1 || hour > 12)
						return "";
				}
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(selectedTime);
				
				// Only 24-hour mode writes the hour here; in 12-hour mode hourWatcher applies it
				// with the current AM/PM.
				if (is24Hour) {
					cal.set(Calendar.HOUR_OF_DAY, hour);
				}
				selectedTime = cal.getTimeInMillis();
				return source;
			}
			return source;
		}
	}

	private class MinuteInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String str = dest.toString();
			// As in HourInputFilter, this is the field text after the edit.
			str = str.substring(0, dstart) + source + str.substring(dend);
			int minute;
			try {
				minute = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				// An edit that would leave the field empty also lands here; returning "" still
				// lets the deletion happen, and selectedTime is left alone.
				return "";
			}
			if (str.length() > 0) {
				// "5" then "9" gives 59 and is kept; "6" then "0" gives 60 and is dropped.
				if (minute >= 60)
					return "";
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(selectedTime);
			cal.set(Calendar.MINUTE, Integer.parseInt(str));
			selectedTime = cal.getTimeInMillis();
			return source;
		}
		
	}
	private final TextWatcher minuteWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Once two digits are present, the minute is applied and focus goes back to the hour
			// field.
			if (s.length() >= 2) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(selectedTime);
				cal.set(Calendar.MINUTE, Integer.parseInt(s.toString()));
				hourField.requestFocus();
				selectedTime = cal.getTimeInMillis();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher hourWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() >= 1) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(selectedTime);
				// In 12-hour mode, 12 becomes HOUR 0 so that 12 AM is 00:xx and 12 PM is 12:xx,
				// keeping the current AM/PM.
				int hour = Integer.parseInt(s.toString());
				if (is24Hour) {
					cal.set(Calendar.HOUR_OF_DAY, hour);
				} else {
					if (hour == 12)
						hour = 0;
					cal.set(Calendar.HOUR, hour);
				}
				selectedTime = cal.getTimeInMillis();
				// Refreshes the AM/PM label, since a 24-hour entry can move the time into the
				// other half of the day.
				updateAmpm();
				
				// One digit already moves focus when no valid two-digit hour can start with it:
				// 4–9 in 24-hour mode, 2–9 in 12-hour mode.
				if (s.length() >= 2) {
					minuteField.requestFocus();
				} else {
					// 24時間形式の場合、4以上の数字の時点で、次のフィールドに移動
					// 12時間形式の場合、2以上の数字の時点で、次のフィールドに移動
					if (is24Hour) {
						if (hour > 3) {
							minuteField.requestFocus();
						}
					} else {
						if (!is24Hour && hour > 1) {
							minuteField.requestFocus();
						}
					}
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Swaps the grid to match the focused field; a new adapter is built on every focus change.
		if (hasFocus) {
			if (v == hourField) {
				grid.setAdapter(new HourAdapter());
			}
			if (v == minuteField) {
				grid.setAdapter(new MinuteAdapter());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListAdapter adapter = grid.getAdapter();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(selectedTime);
		// The current adapter's type tells which field the tap is for.
		if (adapter instanceof HourAdapter) {
			HourAdapter a = (HourAdapter)adapter;
			// Sets HOUR_OF_DAY directly, so tapping 13 also switches the time to PM.
			calendar.set(Calendar.HOUR_OF_DAY, a.getItem(position));
			selectedTime = calendar.getTimeInMillis();
			// Rewrites both fields from selectedTime, so they pass through their filters and
			// watchers again.
			updateFields();
			minuteField.requestFocus();
		}
		if (adapter instanceof MinuteAdapter) {
			MinuteAdapter a = (MinuteAdapter)adapter;
			calendar.set(Calendar.MINUTE, a.getItem(position));
			selectedTime = calendar.getTimeInMillis();
			updateFields();
			hourField.requestFocus();
		}
	}
}
