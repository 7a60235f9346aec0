/*
 * Serves calendar folders to a spinner, each as a row with a name and a colour label. The folder
 * list is loaded from ICSCalendarDataSource when the adapter is built. The list can be narrowed to
 * modifiable folders, and setVisibleFolders narrows it further to the folders marked visible.
 * Filtering removes entries from this adapter's own list, so a later call cannot bring back a
 * folder that was dropped earlier. getItemId and positionOfId both use the folder id, which lets a
 * caller select a spinner entry by id.
 */
package calendar.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;

public class FolderAdapter extends BaseAdapter implements SpinnerAdapter {
	private List folders;
	private Context context;
	private boolean modifiableOnly;

	public FolderAdapter(Context context, boolean modifiableOnly) {
		this.context = context;
		this.folders = new ICSCalendarDataSource().getFolders();
		this.modifiableOnly = modifiableOnly;
		if (modifiableOnly) {
			removeNonModifiable();
		}
	}

	/**
	 * The closed spinner view uses 14dip text with no padding, and dropdown rows keep the layout's
	 * own size and padding.
	 */
	private View createView(int position, View convertView, boolean dropdown) {
		View row = null;
		TextView calendarNameView;
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			row = li.inflate(R.layout.calendar_list_row, null);
		} else {
			row = convertView;
		}

		calendarNameView = (TextView) row.findViewById(R.id.calendar_name);
		calendarNameView.setText(getItem(position).getFolderName());
		
		if(!dropdown){
			calendarNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			calendarNameView.setPadding(0, 0, 0, 0);
		}

		row.findViewById(R.id.color_label).setBackgroundColor(getItem(position).getColor());

		return row;
	}

	private void removeNonModifiable() {
		Iterator it = folders.iterator();
		while (it.hasNext()) {
			EventFolder folder = (EventFolder) it.next();
			if (!folder.isModifiable()) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void setVisibleFolders(List visibleFolders) {
		Iterator it = folders.iterator();
		while (it.hasNext()) {
			((EventFolder) it.next()).setVisible(false);
		}
		it = visibleFolders.iterator();
		while (it.hasNext()) {
			EventFolder target = (EventFolder) it.next();
			Iterator it2 = folders.iterator();
			while (it2.hasNext()) {
				EventFolder folder = (EventFolder) it2.next();
				if (target.equals(folder)) {
					folder.setVisible(target.isVisible());
					break;
				}
			}
		}
		it = folders.iterator();
		while (it.hasNext()) {
			EventFolder folder = (EventFolder) it.next();
			if (!folder.isVisible()) {
				it.remove();
			} else if (modifiableOnly && !folder.isModifiable()) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public EventFolder getItem(int position) {
		return (EventFolder) folders.get(position);
	}

	/**
	 * This is a linear scan that returns the first index whose id matches, or -1 when no folder
	 * has that id.
	 */
	public int positionOfId(long targetId) {
		for(int i = 0; i < folders.size(); ++i){
			if(((EventFolder)folders.get(i)).getId() == targetId){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, true);
	}

	@Override
	public long getItemId(int position) {
		return ((EventFolder) folders.get(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, false);
	}
}
