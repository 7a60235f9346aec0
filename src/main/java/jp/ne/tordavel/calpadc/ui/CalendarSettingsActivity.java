/*
 * Edits the ordered list of event folders used by one renderer, which is named by the intent data
 * string. The string's _view or _widget suffix, or the lack of one, decides the isWidget flag.
 * loadFolders fetches that renderer's list, and refreshList rebuilds one row per folder, each
 * bound by a RowHolder. A row's up and down buttons swap neighbours in folders, and its setup
 * button opens a dialog that edits a separate EventFolder and writes it back only on OK. Nothing
 * is stored until a menu item runs: save stores the list for this renderer, reset swaps in all
 * folders without storing them, and apply all, after confirmation, passes the list to
 * setAllFolders.
 */
package jp.ne.tordavel.calpadc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.prirotor.core.CalendarUtils;
import app.prirotor.core.PrirotorHost;

import java.util.Iterator;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.PrirotorActivity;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.RendererId;

public class CalendarSettingsActivity extends PrirotorActivity {

	/**
	 * rendererType and isWidget together form the RendererId that the list is saved under.
	 */
	private RendererType rendererType;
	private boolean isWidget;
	/**
	 * Shared by the rows, the moves and the save actions. The order in this list is the order that
	 * is saved, and RowHolder compares folders against its ends by reference.
	 */
	private List folders;
	private LinearLayout list;

	private void showEditDialog(final EventFolder folder, final RowHolder holder) {
		
		// Edits made in the dialog land on this separate object, so Cancel leaves folder as it
		// was. OK applies them to folder with write and rebinds the row.
		final EventFolder editing = new EventFolder(folder);
		
		final DialogInterface.OnClickListener okclick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				folder.write(editing);
				holder.bind(folder);
			}			
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(createDetailView(editing, holder));
		builder.setTitle(folder.getFolderName());
		builder.setPositiveButton(R.string.ok, okclick);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	private class RowHolder {
		
		public LinearLayout row;
		public TextView nameView;
		public Button setupButton;
		public Button upButton;
		public Button downButton;
		
		public RowHolder(LinearLayout layout) {
			row = layout;
			nameView = (TextView) row.findViewById(R.id.calendar_name);
			setupButton = (Button) row.findViewById(R.id.setup);
			upButton = (Button) row.findViewById(R.id.up);
			downButton = (Button) row.findViewById(R.id.down);
		}

		public void bind(final EventFolder folder) {
			nameView.setText(folder.getFolderName());
			// Compares by reference against the list ends; a folder at either end gets that button
			// disabled. The buttons are never re-enabled here, but every move runs refreshList,
			// which inflates new rows.
			if (folder == folders.get(0)) {
				upButton.setEnabled(false);
			}
			if (folder == folders.get(folders.size() - 1)) {
				downButton.setEnabled(false);
			}
			// Visible folders show white text on their effective color over the day background;
			// hidden ones are gray with no color.
			if (folder.isVisible()) {
				nameView.setTextColor(Color.WHITE);
				nameView.setBackgroundColor(folder.getEffectiveColor());
				row.setBackgroundColor(folder.getDayBgColor());
			} else {
				nameView.setTextColor(Color.GRAY);
				nameView.setBackgroundColor(Color.TRANSPARENT);
				row.setBackgroundColor(Color.TRANSPARENT);
			}
			setupButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					outerActivity().showEditDialog(folder, RowHolder.this);
				}
			});
			upButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moveUp(folder);
				}
			});
			downButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moveDown(folder);
				}
			});
		}

		private CalendarSettingsActivity outerActivity() {
			return CalendarSettingsActivity.this;
		}
	}

	private View createDetailView(EventFolder folder, RowHolder holder) {
		View detailView = getLayoutInflater().inflate(R.layout.calendar_settings_detail, null);
		bindDetailView(folder, holder, detailView);
		return detailView;
	}

	private void bindDetailView(final EventFolder folder, final RowHolder holder, final View detailView) {
		CheckBox show = (CheckBox) detailView.findViewById(R.id.show);
		// The listener is cleared before setChecked so that setting the state does not fire the
		// old listener and re-enter bindDetailView.
		show.setOnCheckedChangeListener(null);
		show.setChecked(folder.isVisible());
		show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				folder.setVisible(isChecked);
				// Rebinding the whole view after each change keeps the swatches and the enabled
				// state of the clear buttons in step with folder.
				bindDetailView(folder, holder, detailView);
			}
		});
		
		CheckBox showText = (CheckBox) detailView.findViewById(R.id.show_text);
		showText.setOnCheckedChangeListener(null);
		showText.setChecked(folder.isTextVisible());
		showText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				folder.setTextVisible(isChecked);
				bindDetailView(folder, holder, detailView);
			}
		});
		
		Button setupColor = (Button) detailView.findViewById(R.id.set_color);
		setupColor.setCompoundDrawables(CalendarUtils.createColorSwatch(folder.getEffectiveColor(), 32, 32), null, null, null);
		setupColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickColor(detailView, folder, holder);
			}
		});
		
		Button clearColor = (Button) detailView.findViewById(R.id.clear_color);
		// A customized color of 0 counts as none, so the clear button is disabled; clearing writes
		// 0 back.
		if (folder.getCustomizedColor() == 0) {
			clearColor.setEnabled(false);
		} else {
			clearColor.setEnabled(true);
			clearColor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					folder.setCustomizedColor(0);
					bindDetailView(folder, holder, detailView);
				}
			});
		}

		Button setupBg = (Button) detailView.findViewById(R.id.set_bg);
		setupBg.setCompoundDrawables(CalendarUtils.createColorSwatch(folder.getDayBgColor(), 32, 32), null, null, null);
		setupBg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickDayBgColor(detailView, folder, holder);
			}
		});
		
		Button clearBg = (Button) detailView.findViewById(R.id.clear_bg);
		// The day background follows the same rule. 0 means no background, which is the same value
		// as Color.TRANSPARENT when bind paints the row.
		if (folder.getDayBgColor() == 0) {
			clearBg.setEnabled(false);
		} else {
			clearBg.setEnabled(true);
			clearBg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					folder.setDayBgColor(0);
					bindDetailView(folder, holder, detailView);
				}
			});
		}
		
		if (getCoreComponent().isCoreReady()) {
			setupColor.setEnabled(false);
			setupBg.setEnabled(false);
			showText.setEnabled(false);
		}
	}
	
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);
		setContentView(R.layout.calendar_settings);
		list = (LinearLayout) findViewById(R.id.list);
		
		setupInsets((ScrollView) findViewById(R.id.scrollView1));

		// The suffix decides isWidget. A value ending in _view loses those five characters and
		// marks a view, and one ending in _widget loses seven and marks a widget. Any other value
		// is passed whole and treated as a widget.
		String data = getIntent().getDataString();
		if (data.endsWith("_view")) {
			data = data.substring(0, data.length() - 5);
			rendererType = RendererType.from(data);
			isWidget = false;
		} else if (data.endsWith("_widget")) {
			data = data.substring(0, data.length() - 7);
			rendererType = RendererType.from(data);
			isWidget = true;
		} else {
			rendererType = RendererType.from(data);
			isWidget = true;
		}
		loadFolders();
		setTitle(getString(R.string.calendar_settings));
	}

	private void loadFolders() {
		// The list returned here is the one the rows edit and the save item stores.
		folders = getCoreComponent().getEventManager().getFoldersByRenderer(rendererType, isWidget);
		refreshList();
	}

	private LinearLayout createRow(EventFolder folder) {
		LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.calendar_settings_row, null);
		RowHolder holder = new RowHolder(row);
		holder.bind(folder);
		return row;
	}

	public void refreshList() {
		// Rows are rebuilt from scratch after every change of order or list, so each RowHolder
		// sees the current ends.
		list.removeAllViews();
		for (Iterator it = folders.iterator(); it.hasNext(); ) {
			EventFolder folder = (EventFolder) it.next();
			LinearLayout row = createRow(folder);
			list.addView(row);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calendar_settings_menu, menu);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// Saving stores the list under this renderer only, then closes the screen.
			getCoreComponent().getEventManager().putFolders(
					new RendererId(rendererType, isWidget), folders);
			finish();
			return true;
		case R.id.reset:
			// Reset only replaces the in-memory list with all folders; it is stored only if save
			// or apply all is chosen afterwards.
			folders = getCoreComponent().getEventManager().getAllFolders();
			refreshList();
			Toast.makeText(this, R.string.reset_to_default, Toast.LENGTH_SHORT).show();
			return true;
		case R.id.apply_all:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.apply_all);
			builder.setMessage(R.string.msg_confirm_apply_all);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// After confirmation the current list is passed to setAllFolders, and the
					// screen closes without a separate save.
					getCoreComponent().getEventManager().setAllFolders(folders);
					finish();
				}
			});
			builder.setNegativeButton(R.string.no, null);
			builder.show();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	protected void moveDown(EventFolder folder) {
		// Swaps folder with the one after it: moving A down in [A, B, C] gives [B, A, C]. indexOf
		// finds the first equal entry, and the disabled down button on the last row keeps i + 1
		// inside the list.
		int i = folders.indexOf(folder);
		EventFolder d = (EventFolder) folders.get(i + 1);
		folders.set(i + 1, folder);
		folders.set(i, d);
		refreshList();
	}

	protected void moveUp(EventFolder folder) {
		int i = folders.indexOf(folder);
		// Mirrors moveDown: moving C up in [A, B, C] gives [A, C, B]. The first row's disabled up
		// button keeps i - 1 from going below 0.
		EventFolder u = (EventFolder) folders.get(i - 1);
		folders.set(i - 1, folder);
		folders.set(i, u);
		refreshList();
	}

	protected void pickDayBgColor(final View view, final EventFolder folder, final RowHolder holder) {
		final PrirotorHost cr = getCoreComponent();
		// The picker opens on the current day background. A chosen color is written to folder,
		// which is the dialog's working object when called from the detail view, and the view is
		// rebound so its swatch updates.
		cr.showColorPicker(new PrirotorHost.ColorSelectionListener() {
			public void onColorSelected(int color) {
				folder.setDayBgColor(color);
				bindDetailView(folder, holder, view);
			}
		}, folder.getDayBgColor());
	}

	protected void pickColor(final View view, final EventFolder folder, final RowHolder holder) {
		PrirotorHost cr = getCoreComponent();
		// Same flow for the event color, seeded with the effective color. The choice becomes the
		// customized color, which enables the clear button on rebind if it is not 0.
		cr.showColorPicker(new PrirotorHost.ColorSelectionListener() {
			public void onColorSelected(int color) {
				folder.setCustomizedColor(color);
				bindDetailView(folder, holder, view);
			}
		}, folder.getEffectiveColor());
	}
}
