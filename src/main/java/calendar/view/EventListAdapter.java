/*
 * Binds a fixed list of event items to rows that show a colour sidebar, two time lines and a
 * title. All-day and day-spanning events get white text on the event colour. All-day rows show a
 * label instead of times, while every other row shows formatted start and end times.
 */
package calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.DateFormatter;
import jp.ne.tordavel.prirotor.R;
import sources.EventItem;

public class EventListAdapter extends BaseAdapter implements ListAdapter {
	private List events;
	
	private LayoutInflater inflater;

	/**
	 * The list is stored as given and indexed directly, so it must hold EventItem objects and stay
	 * unchanged while the adapter uses it.
	 */
	public EventListAdapter(Context context,List events) {
		this.events = events;
		inflater = LayoutInflater.from(context);
	}
	
	public EventItem getItem(int position) {
		return (EventItem) events.get(position);
	}

	public int getCount() {
		return events.size();
	}

	public long getItemId(int position) {
		return getItem(position).getTaskId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = inflater.inflate(R.layout.event_row, parent, false);
		}
		
		// A date formatter is created for each bound row.
		DateFormatter df = PrirotorCore.getHost().createDateFormatter();
		
		ImageView sidebar = (ImageView)view.findViewById(R.id.sidebar);
		TextView hour1 = (TextView)view.findViewById(R.id.hour1);
		TextView hour2 = (TextView)view.findViewById(R.id.hour2);
		TextView name = (TextView)view.findViewById(R.id.name);
		
		// This clears a background that a recycled row may have kept from an all-day or spanning
		// event; the colour is set again below if needed.
		name.setBackgroundColor(Color.TRANSPARENT);
		
		EventItem event = getItem(position);
		name.setText(event.getDisplayTitle());
		sidebar.setBackgroundColor(event.getColor());
		// All-day and day-spanning events get white text on the event colour. All-day rows
		// show a label instead of times: the task label when isTask, otherwise the all-days
		// label.
		if(event.isAllDay() || event.isSpanningDays()){
			if(event.isAllDay()){
				if(event.isTask()){
					hour1.setText(R.string.task);
				} else {
					hour1.setText(R.string.all_days);
				}
				// The second line is blanked explicitly so a recycled row does not keep an end
				// time from an earlier bind.
				hour2.setText("");
			} else {
				String start = df.formatTime(event.getBeginTime());
				String end = df.formatTime(event.getEndTime());
				hour1.setText(start);
				hour2.setText(end);
			}
			name.setTextColor(Color.WHITE);
			name.setBackgroundColor(event.getColor());
		} else {
			name.setTextColor(event.getColor());
			String start = df.formatTime(event.getBeginTime());
			String end = df.formatTime(event.getEndTime());
			hour1.setText(start);
			hour2.setText(end);
		}
		return view;
	}

}
