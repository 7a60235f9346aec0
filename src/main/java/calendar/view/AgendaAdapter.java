/*
 * Builds the rows of a day-grouped agenda list from a list of event items. setEvents stores the
 * list, drops events whose key matches the id of a hidden folder, and then tells the list to
 * redraw. getView binds each row and compares it with the row before it to decide whether to show
 * a day header. Events that span days get a tinted title bar and a date range, while other events
 * get a transparent bar and their start and end times. The shared host supplies both the font size
 * and the date formatter.
 */
package calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import app.prirotor.core.DateFormatter;
import util.CalendarUtils;
import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.model.EventFolder;
import sources.EventItem;

/**
 * The adapter keeps the list it is given rather than a copy, so a caller that later changes that
 * list changes what is shown.
 */
public class AgendaAdapter extends BaseAdapter {
	private PrirotorHost controller;
	/**
	 * The raw list is expected to hold EventItem objects; getItemId and getView cast each entry.
	 */
	private List events;
	private Context context;
	private LayoutInflater inflater;

	public AgendaAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.controller = PrirotorCore.getHost();
	}

	@SuppressWarnings("unchecked")
	public void setEvents(List events,List visibleFolders) {
		this.events = events;

		if(visibleFolders != null){
			Iterator it = events.iterator();
			while(it.hasNext()){
				EventItem item = (EventItem)it.next();
				Iterator folders = visibleFolders.iterator();
				while(folders.hasNext()){
					EventFolder folder = (EventFolder)folders.next();
					if(folder.isVisible()){
						continue;
					}
					if(item.getKey().equals(folder.getFolderId())){
						it.remove();
						// One match is enough, and removing the event a second time through the
						// iterator would throw.
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be drawn before setEvents is called.
		return events == null?0:events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((EventItem) getItem(position)).getTaskId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.agenda_row, null);
		} else {
			view = convertView;
		}

		TextView day_name = (TextView) view.findViewById(R.id.day_name);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView notes = (TextView) view.findViewById(R.id.summary);
		TextView time_detail = (TextView) view.findViewById(R.id.time_detail);
		LinearLayout day_name_bar = (LinearLayout) view
				.findViewById(R.id.day_name_bar);
		LinearLayout time_detail_bar = (LinearLayout) view
				.findViewById(R.id.time_detail_bar);
		LinearLayout title_bar = (LinearLayout) view
				.findViewById(R.id.title_bar);

		// Reset on every bind, because a recycled row may still have white notes from the
		// day-spanning branch.
		notes.setTextColor(Color.BLACK);
		
		// The font size is read again on every bind, so a change to the preference takes effect as
		// rows are redrawn.
		float textSize = controller.getPreference().getAgendaFontSize();
		title.setTextSize(textSize);
		day_name.setTextSize(textSize);
		notes.setTextSize(textSize);
		time_detail.setTextSize(textSize);

		EventItem evt = (EventItem) getItem(position);
		long start = CalendarUtils.startOfDay(evt.getBeginTime());
		
		DateFormatter df = controller.createDateFormatter();

		// The header is made visible first because a recycled row may have had it hidden by an
		// earlier same-day bind.
		day_name_bar.setVisibility(View.VISIBLE);

		// The day header is hidden only when the previous row does not span days and starts on
		// the same day. Otherwise it shows the weekday.
		if (position > 0) {
			EventItem prev = (EventItem) getItem(position - 1);
			if (!prev.isSpanningDays() && prev.getStartDay() == evt.getStartDay()) {
				// same day
				day_name_bar.setVisibility(View.GONE);
			} else {
				day_name.setText(df.formatWeekday(start));
			}
		} else {
			day_name.setText(df.formatWeekday(start));
		}

		if (evt.isSpanningDays()) {
			float[] hsv = new float[3];
			Color.colorToHSV(evt.getColor(), hsv);
			// Saturation is forced to 0.8 while hue and value are kept, so a pale event colour,
			// for example one with saturation 0.2, still gives a strong bar behind the white text.
			hsv[1] = 0.8f;
			title_bar.setBackgroundColor(Color.HSVToColor(hsv));
			title.setTextColor(Color.WHITE);
			notes.setTextColor(Color.WHITE);

			// The range replaces the weekday only when the end day is after the start day.
			if (evt.getStartDay() < evt.getEndDay()) {
				int flags;
				long startTime, endTime;
				if (evt.isAllDay()) {
					// All-day times go through convertToUtc before formatDateRange, and their
					// flags leave out the time, so only dates and weekdays are shown.
					startTime = CalendarUtils.convertToUtc(evt.getBeginTime());
					endTime = CalendarUtils.convertToUtc(evt.getEndTime());
					flags = DateUtils.FORMAT_ABBREV_ALL |
							DateUtils.FORMAT_SHOW_DATE |
							DateUtils.FORMAT_SHOW_WEEKDAY;
				} else {
					startTime = evt.getBeginTime();
					endTime = evt.getEndTime();
					flags = DateUtils.FORMAT_ABBREV_ALL |
							DateUtils.FORMAT_SHOW_WEEKDAY |
							DateUtils.FORMAT_SHOW_TIME;
				}

				day_name.setText(DateUtils.formatDateRange(context, startTime, endTime, flags));
			}
			time_detail.setText(context.getString(R.string.all_days));
			// Spanning rows hide the time bar, so the all_days text set just above is not visible.
			time_detail_bar.setVisibility(View.GONE);
		} else {
			// The bar must be reset to transparent here because a recycled view may still carry
			// the tint from the spanning branch.
			title_bar.setBackgroundColor(Color.TRANSPARENT);
			title.setTextColor(evt.getColor());
			title.setTextColor(Color.BLACK);
			time_detail.setText(DateUtils.formatDateRange(context, evt.getBeginTime(), evt.getEndTime(), DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_TIME));
			time_detail_bar.setVisibility(View.VISIBLE);
		}
		title.setText(evt.getTitle());
		notes.setText(evt.getNotes());

		return view;
	}
}
