/*
 * Shows a dialog for one date that lists its events under command header rows. The first header
 * always creates an event for the date and target type. The Things and Astrid headers are added
 * only when those apps are installed, and each is identified by its view tag. A click on a header
 * starts the matching create action, and a click on an event opens it. In both cases the dialog
 * closes. Long-pressing an event opens the agenda row context menu, which EventActions handles;
 * the dialog closes when an item is handled.
 */
package calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.calendar.ui.EventActions;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.TargetType;
import sources.EventItem;

/**
 * Dialog listing events, with header rows to create a new event or task.
 */
public class EventListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private ListView listView;
	private EventListAdapter adapter;

	private long date;
	private PrirotorHost controller;
	private TargetType targetType;

	private boolean hasNewTaskRow;
	private boolean hasAstridTaskRow;

	public EventListDialog(Context context, List events, long date,
			TargetType targetType) {
		super(context);
		this.date = date;
		this.controller = PrirotorCore.fromContext(context);
		this.targetType = targetType;
		
		setContentView(R.layout.event_list);
		listView = (ListView) findViewById(R.id.list);
		View row = View.inflate(context, R.layout.event_command_row, null);
		listView.addHeaderView(row);
		
		// Each optional header is added after the fixed first one, so the event rows start after
		// one to three header rows, depending on what is installed.
		if((hasNewTaskRow = controller.isThingsInstalled())){
			row = View.inflate(context, R.layout.event_command_row, null);
			((TextView)row.findViewById(R.id.label)).setText(R.string.label_new_task);
			listView.addHeaderView(row);
			row.setTag("ttd");
		}
		if((hasAstridTaskRow = controller.isAstridInstalled())){
			row = View.inflate(context, R.layout.event_command_row, null);
			((TextView)row.findViewById(R.id.label)).setText(R.string.label_new_astrid_task);
			listView.addHeaderView(row);
			row.setTag("astrid");
		}

		adapter = new EventListAdapter(context, events);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Registering the ListView makes long-presses reach onCreateContextMenu below.
		registerForContextMenu(listView);
	}

	private boolean handleContextItem(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// info.position counts header rows, and getItemAtPosition takes that into account, so no
    	// offset is needed here.
    	EventItem target = (EventItem)listView.getItemAtPosition(info.position);
    	
    	EventActions.ActionCallback cb = new EventActions.ActionCallback() {
			
			@Override
			public void onDone() {
				// nothing to refresh
			}
		};
		return EventActions.handleMenuSelection(getContext(), target, item.getItemId(), cb);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = new MenuInflater(getContext());
		inflater.inflate(R.menu.agenda_row_menu, menu);

		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		EventItem target = (EventItem) listView
				.getItemAtPosition(adapterInfo.position);
		// The headers were added without data objects, so getItemAtPosition returns null for them;
		// clearing the menu means a long-press on a header shows nothing.
		if (target == null) {
			menu.clear();
		} else {
			menu.setHeaderTitle(target.getTitle());
			// The modifiable group is enabled only when isModifiable returns true.
			menu.setGroupEnabled(R.id.modifiable, target.isModifiable());
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Positions count headers first. For example, with both optional headers present
		// headerCount is 3, so position 3 maps to adapter item 0.
		int headerCount = listView.getHeaderViewsCount();
		
		if(position == 0){
			controller.createEvent(date,targetType);
			this.dismiss();
			return;
		} else if(position < headerCount){
			Object tag = view.getTag();
			if("ttd".equals(tag)){
				controller.editThingsDue(date);
				this.dismiss();
				return;
			} else if("astrid".equals(tag)){
				controller.editAstridTask(date);
				this.dismiss();
				return;
			}
		}
		// This line is also reached by a header row whose tag matches neither command.
		EventItem event = adapter.getItem(position - headerCount);
		controller.startEventView(event);
		this.dismiss();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The dialog closes only when EventActions reports the selection as handled; anything else
		// goes to the default handling.
		if(handleContextItem(item)){
			this.dismiss();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
