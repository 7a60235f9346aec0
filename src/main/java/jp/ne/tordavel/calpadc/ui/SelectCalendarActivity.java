/*
 * Lists event folders with checkboxes that set each folder's visibility. The list comes from the
 * event manager, is replaced whole by a "folders" extra when one is given, and is then refreshed.
 * Checkbox changes write straight into the folder objects. Back sends the same list back as the
 * "folders" extra with RESULT_OK. Leaving any other way keeps the RESULT_CANCELED set during
 * creation.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.PrirotorActivity;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.service.EventManager;

public class SelectCalendarActivity extends PrirotorActivity {

	private ListView listView;

	/**
	 * Raw list of EventFolder objects, shared by the adapter and returnResult.
	 */
	private List folders;

	private FolderAdapter adapter;

	private void returnResult() {
		Intent intent = new Intent();
		// The cast requires the runtime list to be Serializable, or a ClassCastException is thrown
		// here.
		intent.putExtra("folders", (Serializable) folders);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);
		setContentView(R.layout.select_calendar);
		View content = findViewById(android.R.id.content);
		if (content != null) {
			setupInsets(content);
		}
		this.listView = (ListView) findViewById(R.id.list);
		EventManager eventManager = getCoreComponent().getEventManager();
		folders = eventManager.getAllFolders();
		// A caller-supplied list replaces the manager's list completely, keeping the caller's
		// visibility choices.
		List aliveFolders = (List) getIntent().getSerializableExtra("folders");
		if (aliveFolders != null) {
			folders = aliveFolders;
		}
		eventManager.refreshFolders(folders);
		adapter = new FolderAdapter();
		listView.setAdapter(adapter);
		// Cancel is the default until Back replaces it through returnResult.
		setResult(RESULT_CANCELED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Consuming the key with true keeps the default Back handling from finishing the
				// screen a second time.
				returnResult();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class FolderAdapter extends BaseAdapter {

		@Override
		public EventFolder getItem(int pos) {
			return (EventFolder) folders.get(pos);
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public long getItemId(int pos) {
			// Positions double as ids, because the list has no stable keys.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below is rebound on each call.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(SelectCalendarActivity.this);
				convertView = inflater.inflate(R.layout.select_calendar_row, null);
			}

			final EventFolder folder = getItem(pos);

			CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
			check.setText(folder.getFolderName());
			ImageView color = (ImageView) convertView.findViewById(R.id.color);
			ColorDrawable background = new ColorDrawable(folder.getColor());
			color.setImageDrawable(background);

			// The listener is replaced before setChecked. On a recycled row, setChecked then
			// writes this folder's own visibility back to itself rather than firing the previous
			// folder's listener.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					folder.setVisible(isChecked);
				}
			});
			check.setChecked(folder.isVisible());
			return convertView;
		}

	}

}
