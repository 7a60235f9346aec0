/*
 * Shows a month calendar as a 7×7 grid in which the first row holds weekday names and the other
 * six rows hold consecutive days. updateGrid rebuilds the days array from displayedDate and
 * weekStart and tells the adapter to redraw it. The previous and next buttons and the month list
 * only change displayedDate and then call updateGrid. Tapping a day cell passes that cell's value
 * to the listener and closes the dialog, while the cancel button closes it with no callback.
 */
package app.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import app.calendar.text.TextFormats;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.DateFormatter;
import util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.ne.tordavel.prirotor.R;

public class DatePickerDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public interface DateSelectedListener {
		void onDateSelected(DatePickerDialog dialog, long selectedDate);
	}
	/**
	 * Only used for the month title and the month list labels.
	 */
	private final DateFormatter formatter;
	private DateSelectedListener listener;

	private GridView grid;
	private Button yearsButton;
	private Button previousButton;
	private Button nextButton;
	private Button cancelButton;
	private int weekStart;
	/**
	 * Highlighted cell; set once in the constructor, since a tap closes the dialog at once.
	 */
	private long selectedDate;
	/**
	 * Month shown in the grid; any instant inside that month works, because updateGrid moves to
	 * day 1 itself.
	 */
	private long displayedDate;
	/**
	 * Captured once at construction, so the red "today" mark does not move if the dialog stays
	 * open past midnight.
	 */
	private long today;
	
	/**
	 * Renders days[] as cells; position 0–6 is the header row and every later position is a
	 * selectable day.
	 */
	private BaseAdapter gridAdapter = new BaseAdapter() {

		@Override
		public Long getItem(int position) {
			return days[position];
		}

		@Override
		public int getCount() {
			return days == null ? 0 : days.length;
		}

		@Override
		public long getItemId(int position) {
			// The id is the date in milliseconds itself.
			return getItem(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.date_picker_cell, null);
			}
			FrameLayout frame = (FrameLayout)view.findViewById(R.id.frame);
			TextView text = (TextView)view.findViewById(R.id.text);

			long date = getItem(position);

			if (position < 7) {
				text.setTextColor(Color.BLACK);
				text.setText(formatWeekday(date));
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
			} else {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
				text.setText(formatDayOfMonth(date));

				// Days from the weeks before or after the shown month are grey.
				if (!CalendarUtils.isSameMonth(displayedDate, date)) {
					text.setTextColor(Color.GRAY);
				} else {
					text.setTextColor(Color.BLACK);
				}
				if (CalendarUtils.isSameDay(selectedDate, date)) {
					frame.setBackgroundColor(Color.rgb(0xAA, 0xAA, 0xF0));
				} else {
					// Views are recycled, so the background must be cleared here or an old
					// highlight would stay.
					frame.setBackgroundColor(Color.TRANSPARENT);
				}
				// Comes after the grey/black choice so that red wins, even for today in a
				// neighbouring month.
				if (TextFormats.isSameDay(date, today)) {
					text.setTextColor(Color.RED);
				}
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disables the weekday header row so only day cells can be picked.
			if (position < 7) 
				return false;
			return true;
		}
	};
	/**
	 * 49 dates filled by updateGrid; null before the first call, which getCount maps to zero.
	 */
	private long[] days;
	
	public DatePickerDialog(Context context, long selectedDate, int weekStart, final DateSelectedListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		formatter = PrirotorCore.getHost().createDateFormatter();
		this.weekStart = weekStart;
		this.selectedDate = selectedDate;
		this.displayedDate = selectedDate;
		this.listener = listener;
		today = System.currentTimeMillis();
		
		setContentView(R.layout.date_picker_dialog);
		
		grid = (GridView)findViewById(R.id.grid);
		yearsButton = (Button)findViewById(R.id.years);
		previousButton = (Button)findViewById(R.id.previous);
		nextButton = (Button)findViewById(R.id.next);
		cancelButton = (Button)findViewById(R.id.cancel);

		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		yearsButton.setOnClickListener(this);
		
		// Fills days[] and the title; must run after the views and adapter are set up.
		updateGrid();
	}
	
	private void showMonthPicker() {
		// 25 months, from 12 before to 12 after the shown one; index 12 is the shown month and is
		// preselected below.
		final long[] months = new long[25];
		long month = CalendarUtils.addMonths(displayedDate, -12);
		for (int i = 0; i < months.length; i++) {
			months[i] = month;
			month = CalendarUtils.addMonths(month, 1);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Select month");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_single_choice);
		for (int i = 0; i < months.length; i++) {
			long value = months[i];
			adapter.add(formatter.formatMonthAbbrev(value));
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes months[] directly, because the list items were added in the same
				// order.
				displayedDate = months[which];
				updateGrid();
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.label_cancel, null);
		builder.setSingleChoiceItems(adapter, 12, listener);
		builder.show();
	}

	private String formatWeekday(long date) {
		SimpleDateFormat fmt = new SimpleDateFormat("E");
		Date d = new Date(date);
		return fmt.format(d);
	}
	private String formatDayOfMonth(long date) {
		SimpleDateFormat fmt = new SimpleDateFormat("d");
		Date d = new Date(date);
		return fmt.format(d);
	}
	private void updateGrid() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(displayedDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		long d = cal.getTimeInMillis();
		// Moves back from day 1 to the nearest week start at or before it, 0 to 6 days. For
		// example, weekStart 1 with day 1 on weekday 4 gives −3; weekStart 2 with day 1 on weekday
		// 1 gives +1, and that becomes −6.
		int offset = weekStart - CalendarUtils.getDayOfWeek(d);
		if (offset > 0) 
			offset -= 7;
		
		// -7 adds the leading row used for the weekday headers.
		d = CalendarUtils.addDays(d, -7 + offset);
		{
			days = new long[7 * 7];
			for (int i = 0; i < days.length; i++) {
				days[i] = d;
				d = CalendarUtils.addDays(d, 1);
			}
		}
		gridAdapter.notifyDataSetChanged();
		
		String title = formatter.formatMonthAbbrev(displayedDate);
		yearsButton.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v == yearsButton) {
			showMonthPicker();
		}
		if (v == previousButton) {
			displayedDate = CalendarUtils.addMonths(displayedDate, -1);
			updateGrid();
		}
		if (v == nextButton) {
			displayedDate = CalendarUtils.addMonths(displayedDate, 1);
			updateGrid();
		}
		if (v == cancelButton) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (listener != null) {
			// Only enabled positions 7–48 reach here, so date is always a real day cell.
			long date = (Long)gridAdapter.getItem(position);
			listener.onDateSelected(this, date);
		}
		dismiss();
	}

	
}
