/*
 * Robolectric tests that drive the app's settings screens, permission flow, theme and filter
 * editors, pickers and dialogs through their views as a user would. Each test then checks what
 * came out: the stored state, the activity result, or the intent that was started. The shared
 * helpers keep the steps in order. host() grants calendar access before opening a screen to build
 * dialogs on, pickRed() taps the latest colour picker, answer() replies to the latest permission
 * request, and themeRow() finds a theme editor row by its label.
 */
package jp.ne.tordavel.calpadc.ui;

import static jp.ne.tordavel.prirotor.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.util.Rfc822Token;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.picker.DatePickerDialog;
import app.picker.TimePickerDialog;
import app.prirotor.core.PrirotorHost;
import calendar.view.ContactSuggestAdapter;
import calendar.view.FolderAdapter;
import calendar.view.GuestsDialog;
import calendar.widget.StringSpinnerAdapter;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.EventFilter;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.Reminder;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;
import standin.Phone;
import standin.PhoneCase;

/**
 * The start, grantCalendar, load, field, tap and dayColour calls and the core and app fields come
 * from PhoneCase. Each test starts the activities it needs itself.
 */
public class SettingsScreensTest extends PhoneCase {

	/** A screen of the app to open dialogs from, as their callers do. */
	private Activity host() {
		grantCalendar();
		return start(MonthActivity.class, new Intent());
	}

	/** Picks red on the shown colour picker and taps its swatch, as a user does. */
	private static void pickRed() {
		// Settling first lets a picker that was just requested be shown, so getLatestDialog
		// returns it and not an older dialog.
		Phone.settle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's own view is the first child of the dialog's content frame; both taps below
		// land on it.
		View view = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// The view is pictured before its width is read, because both tap positions are fractions
		// of that width.
		Phone.picture(view);
		// For a width of 500, bar is 50: the first tap lands at (5, 150) near the left edge and
		// the second at (375, 50).
		int bar = view.getWidth() / 10;
		tap(view, 5, 3 * bar);
		tap(view, view.getWidth() * 3 / 4f, bar);
	}

	@Test
	public void settingsShowTheVersionOpenTheLinksAndChangeTheFirstScreen() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		// The installed package must report name 1.0 and code 1, so the summary check below tests
		// the "name (code)" format and not the numbers alone.
		android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		assertEquals("1.0 (1)", info.versionName + " (" + info.versionCode + ")");
		assertEquals("1.0 (1)", settings.findPreference("version").getSummary().toString());
		Preference document = settings.findPreference("online_document");
		// The click listener is called directly, so the intent it starts is the next one the
		// shadow recorded.
		document.getOnPreferenceClickListener().onPreferenceClick(document);
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(settings.getString(jp.ne.tordavel.prirotor.R.string.online_document_url), open.getDataString());

		grantCalendar();
		// commit() writes synchronously, so the main screen reads the new default view when it
		// starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_view", "agenda_view").commit();
		MainActivity main = start(MainActivity.class, new Intent());
		// With default_view set to agenda_view, the main screen forwards to the agenda screen.
		assertEquals(AgendaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Answers the app's last permission request as the phone's permission screen does. */
	private static int answer(Activity activity, int result) {
		// Android sends a permission request as a started-for-result intent that lists the
		// permission names, so the shadow holds it as the next request.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		// Every permission in the request gets the same grant or denial.
		java.util.Arrays.fill(results, result);
		// The reply goes back through the activity-result path, which the framework routes to
		// onRequestPermissionsResult for permission requests.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
						.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		Phone.settle();
		// The request code is returned so the caller can tell which of several requests in a row
		// was answered.
		return request.requestCode;
	}

	@Test
	public void permissionScreenAsksForCalendarThenTheOptionalOnesThenRestartsTheApp() {
		GettingPermissionActivity asking = start(GettingPermissionActivity.class, new Intent());
		// Calendar access is granted in the shadow before the first answer, so the screen finds it
		// held once the reply arrives.
		grantCalendar();
		// The requests come in a fixed order: 1001, then 1002 and 1003. Denying the last two still
		// leads on to the main screen.
		assertEquals(1001, answer(asking, PackageManager.PERMISSION_GRANTED));
		assertEquals(1002, answer(asking, PackageManager.PERMISSION_DENIED));
		assertEquals(1003, answer(asking, PackageManager.PERMISSION_DENIED));
		assertEquals(MainActivity.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
		assertTrue(asking.isFinishing());
	}

	@Test
	public void refusedCalendarPermissionEndsInTheExitDialog() {
		GettingPermissionActivity asking = start(GettingPermissionActivity.class, new Intent());
		// Denying the first request, for calendar access, goes straight to the exit dialog; no
		// later request is made.
		answer(asking, PackageManager.PERMISSION_DENIED);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(asking.getString(jp.ne.tordavel.prirotor.R.string.permission_denied_title), shadowOf(exit).getTitle());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		assertTrue(asking.isFinishing());
	}

	@Test
	public void calendarSettingsReorderHideAndSaveTheFolders() throws Exception {
		load("calendar | Home | #3F51B5", "calendar | Work | #D81B60");
		// The data URI names the renderer whose folders are edited, and the save below writes that
		// renderer's order.
		CalendarSettingsActivity settings = start(CalendarSettingsActivity.class, new Intent().setData(Uri.parse("week_view")));
		LinearLayout rows = settings.findViewById(id.list);
		assertEquals(3, rows.getChildCount());
		// Pressing down on the first row swaps it with the second, so Work becomes the first row.
		rows.getChildAt(0).findViewById(id.down).performClick();
		// The list is looked up again after the move before its rows are read.
		rows = settings.findViewById(id.list);
		assertEquals("Work", ((TextView) rows.getChildAt(0).findViewById(id.calendar_name)).getText());
		rows.getChildAt(0).findViewById(id.setup).performClick();
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) detail.findViewById(id.show)).setChecked(false);
		// Once show is unchecked, the colour, background and text options are disabled together.
		assertFalse(detail.findViewById(id.set_color).isEnabled());
		assertFalse(detail.findViewById(id.set_bg).isEnabled());
		assertFalse(detail.findViewById(id.show_text).isEnabled());
		detail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		// The reorder and the hidden flag are only written to the event manager when the save menu
		// item runs.
		settings.onMenuItemSelected(0, new RoboMenuItem(id.save));

		// Folders read back for the week renderer come in saved order, and the false argument
		// keeps hidden ones in the list.
		List saved = core.getEventManager().getFoldersByRenderer(RendererType.WEEK, false);
		assertEquals("Work", ((EventFolder) saved.get(0)).getFolderName());
		assertFalse(((EventFolder) saved.get(0)).isVisible());
		assertEquals("Home", ((EventFolder) saved.get(1)).getFolderName());
		assertTrue(((EventFolder) saved.get(1)).isVisible());
	}

	/**
	 * Scans the editor body for the row whose label text equals name and returns that row's
	 * button. It returns null when no label matches, so a renamed label fails the caller with a
	 * NullPointerException.
	 */
	private Button themeRow(Activity editor, String name) {
		LinearLayout body = editor.findViewById(id.body);
		for (int i = 0; i < body.getChildCount(); i++) {
			if (((TextView) body.getChildAt(i).findViewById(id.label)).getText().toString().equals(name)) {
				return body.getChildAt(i).findViewById(id.button);
			}
		}
		return null;
	}

	@Test
	public void themeEditorEditsSavesAndPreviewsTheTheme() {
		EditThemeActivity editor = start(EditThemeActivity.class, new Intent().setData(Uri.parse("week_view")));
		themeRow(editor, "Event text size").performClick();
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// The size list is indexed from zero, so this picks the eleventh entry, which the row then
		// shows as 17.0.
		shadowOf(sizes).clickOnItem(10);
		Phone.settle();
		assertEquals("17.0", themeRow(editor, "Event text size").getText().toString());
		themeRow(editor, "Left-to-Right direction").performClick();
		assertEquals("ON", themeRow(editor, "Left-to-Right direction").getText().toString());
		// Turning left-to-right on disables the Date color row.
		assertFalse(themeRow(editor, "Date color").isEnabled());

		// Preview sends the unsaved theme as the theme extra, so it already has the left-to-right
		// change.
		editor.onMenuItemSelected(0, new RoboMenuItem(id.preview));
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertTrue(((WeekRendererTheme) preview.getSerializableExtra("theme")).isLeftToRight());
		editor.onMenuItemSelected(0, new RoboMenuItem(id.save));
		// The save menu item must run before the stored theme is read back here.
		WeekRendererTheme saved = core.getWeekTheme(false);
		assertTrue(saved.isLeftToRight());
		assertEquals(17.0f, saved.getEventTextSize(), 0.01f);

		EditThemeActivity day = start(EditThemeActivity.class, new Intent().setData(Uri.parse("day_widget")));
		List<String> labels = new ArrayList<>();
		LinearLayout rows = day.findViewById(id.body);
		for (int i = 0; i < rows.getChildCount(); i++) {
			labels.add(((TextView) rows.getChildAt(i).findViewById(id.label)).getText().toString());
		}
		// A set drops duplicates, so equal sizes mean no two rows of the day widget theme share a
		// label.
		assertEquals(labels.size(), new java.util.HashSet<>(labels).size());
	}

	@Test
	public void widgetPreviewDrawsTheThemePassed() {
		grantCalendar();
		Intent intent = new Intent().putExtra("theme", core.createTheme(RendererType.MONTH, true));
		WidgetPreviewActivity preview = start(WidgetPreviewActivity.class, intent);
		Bitmap image = ((BitmapDrawable) ((ImageView) preview.findViewById(id.image)).getDrawable()).getBitmap();
		boolean drawn = false;
		// Every seventh pixel along the middle row is compared with the top-left pixel; any
		// difference means something was drawn over the background.
		for (int x = 0; x < image.getWidth(); x += 7) {
			drawn |= image.getPixel(x, image.getHeight() / 2) != image.getPixel(0, 0);
		}
		assertTrue(drawn);
	}

	@Test
	public void filterEditorReturnsTheEditedFilterOrItsDeletion() {
		EventFilter filter = new EventFilter();
		filter.setKeyword("Exam");
		EditFilterActivity editor = start(EditFilterActivity.class, new Intent().putExtra("item", filter).putExtra("position", 3));
		// The editor opens with precedeCalendarSettings disabled for a filter that has only a
		// keyword.
		assertFalse(editor.findViewById(id.precedeCalendarSettings).isEnabled());
		((EditText) editor.findViewById(id.keyword)).setText("Test");
		editor.findViewById(id.dayBgColorBtn).performClick();
		pickRed();
		editor.onMenuItemSelected(0, new RoboMenuItem(id.save));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		EventFilter edited = (EventFilter) shadowOf(editor).getResultIntent().getSerializableExtra("item");
		assertEquals("Test", edited.getKeyword());
		assertEquals(Color.RED, edited.getDayBgColor());
		// The position extra comes back unchanged, so the caller can replace the filter at index
		// 3.
		assertEquals(3, shadowOf(editor).getResultIntent().getIntExtra("position", -1));

		EditFilterActivity deleting = start(EditFilterActivity.class, new Intent().putExtra("item", filter).putExtra("position", 3));
		deleting.onMenuItemSelected(0, new RoboMenuItem(id.delete));
		// Deletion is signalled with result code 1 rather than RESULT_OK.
		assertEquals(1, shadowOf(deleting).getResultCode());
		EditFilterActivity leaving = start(EditFilterActivity.class, new Intent().putExtra("item", filter));
		// Leaving with back, without saving, gives RESULT_CANCELED.
		leaving.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(leaving).getResultCode());
	}

	@Test
	public void aFiltersKeywordColoursOnlyTheDaysWithMatchingEvents() throws Exception {
		// The Exam event is on offset 0 and Lunch on offset 1, which match the today box and the
		// next-day box read below.
		load("calendar | Home | #3F51B5", "event | Home | Exam | 0 | 09:00 | 10:00", "event | Home | Lunch | 1 | 12:00 | 13:00");
		putWeekViewFilter("Exam", Color.RED);
		WeekActivity week = start(WeekActivity.class, new Intent().putExtra("beginTime", System.currentTimeMillis()));
		jp.ne.tordavel.calpadc.view.WeekView view = null;
		androidx.viewpager.widget.ViewPager pager = week.findViewById(id.switcher);
		// The pager holds more than one week page, so the page that reports the current week is
		// chosen.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((jp.ne.tordavel.calpadc.view.WeekView) pager.getChildAt(i)).isThisWeek()) {
				view = (jp.ne.tordavel.calpadc.view.WeekView) pager.getChildAt(i);
			}
		}
		Bitmap shown = Phone.picture(view);
		// The renderer is read from the view's private field so that its day boxes can be matched
		// to the pictured pixels.
		app.calendar.render.WeekRenderer renderer = (app.calendar.render.WeekRenderer) field(view, "renderer");
		int exam = 0, lunch = 0;
		for (jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget box : renderer.getDayBoxes()) {
			int colour = dayColour(shown, box);
			if (box.isToday()) {
				exam = colour;
			} else if (util.CalendarUtils.isSameDay(box.getDate(), util.CalendarUtils.addDays(System.currentTimeMillis(), 1))) {
				lunch = colour;
			}
		}
		// Only the day holding the event whose title matches the keyword takes the filter's red.
		assertEquals(Color.RED, exam);
		assertNotEquals(Color.RED, lunch);
	}

	@Test
	public void freeVersionClosesProSettingsWhileDevSettingsAndWidgetManagerShow() {
		// Pro settings finish as soon as they start, while dev settings stay open.
		assertTrue(start(ProSettingsActivity.class, new Intent()).isFinishing());
		DevSettingsActivity dev = start(DevSettingsActivity.class, new Intent());
		assertFalse(dev.isFinishing());
		assertNotNull(dev.findPreference("version"));
		Activity manager = start(jp.ne.tordavel.calpadc.widget.WidgetManagerActivity.class, new Intent());
		// The widget manager's content is a single TextView.
		assertTrue(((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView);
	}

	@Test
	public void datePickerReportsTheTappedDay() {
		Activity host = host();
		long[] picked = new long[1];
		PrirotorHost prirotor = core;
		prirotor.showDatePicker((dialog, date) -> picked[0] = date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		android.widget.GridView grid = picker.findViewById(id.grid);
		ListAdapter days = grid.getAdapter();
		int fifteenth = -1;
		// Cells are scanned from index 7 on, and only the first cell holding day 15 is kept; the
		// next assertion checks that it lies in the current month.
		for (int i = 7; i < days.getCount(); i++) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTimeInMillis((Long) days.getItem(i));
			if (c.get(java.util.Calendar.DAY_OF_MONTH) == 15 && fifteenth < 0) {
				fifteenth = i;
			}
		}
		// Clicking the cell passes that cell's date to the listener, which stores it in picked.
		grid.performItemClick(null, fifteenth, fifteenth);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(picked[0]);
		assertEquals(15, c.get(java.util.Calendar.DAY_OF_MONTH));
		assertTrue(util.CalendarUtils.isSameMonth(picked[0], System.currentTimeMillis()));
	}

	@Test
	public void timePickerTakesHourAndMinuteAndSwitchesAmPm() {
		Activity host = host();
		java.util.Calendar nine = java.util.Calendar.getInstance();
		nine.set(java.util.Calendar.HOUR_OF_DAY, 9);
		nine.set(java.util.Calendar.MINUTE, 15);
		long[] set = new long[1];
		// The listener writes into a one-element array, because a lambda cannot assign a local
		// variable.
		TimePickerDialog picker = new TimePickerDialog(host, nine.getTimeInMillis(), (dialog, time) -> set[0] = time, false);
		picker.show();
		EditText hour = picker.findViewById(id.hour);
		assertEquals("09", hour.getText().toString());
		// With the hour field cleared, the AM/PM toggle refills it with 09 instead of keeping it
		// empty.
		hour.setText("");
		picker.findViewById(id.ampm).performClick();
		assertEquals("09", hour.getText().toString());
		picker.findViewById(id.ampm).performClick();
		// Three toggles in total leave the picker on PM, so 9:15 comes back as 21:15 (9 + 12).
		picker.findViewById(id.ampm).performClick();
		picker.findViewById(id.finish).performClick();
		java.util.Calendar result = java.util.Calendar.getInstance();
		result.setTimeInMillis(set[0]);
		assertEquals(21, result.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(15, result.get(java.util.Calendar.MINUTE));
	}

	@Test
	public void reminderEditorAddsAndDeletesAndHandsBothListsBack() {
		Activity host = host();
		Reminder kept = new Reminder();
		kept.setMinutes(30);
		List<List> result = new ArrayList<>();
		// Kept is the only starting reminder. The listener gets the list still in force and the
		// list of removed reminders, in that order.
		ReminderEditorDialog editor = new ReminderEditorDialog(host, List.of(kept), null, (reminders, removed) -> {
			result.add(reminders);
			result.add(removed);
		});
		editor.show();
		// Add appends a row after the existing one with a default of 10 minutes.
		editor.findViewById(id.add).performClick();
		LinearLayout rows = editor.findViewById(id.list);
		assertEquals(2, rows.getChildCount());
		assertEquals("10 minutes", ((TextView) rows.getChildAt(1).findViewById(id.title)).getText());
		// Deleting row 0 removes the 30-minute reminder, which moves to the removed list.
		rows.getChildAt(0).findViewById(id.delete).performClick();
		editor.findViewById(id.finish).performClick();
		assertEquals(10, ((Reminder) result.get(0).get(0)).getMinutes());
		assertEquals(List.of(kept), result.get(1));
	}

	@Test
	public void guestsDialogKeepsValidAddressesAndSuggestsContacts() throws Exception {
		Activity host = host();
		// Contact access is granted before the suggestion query below reads contacts.
		org.robolectric.Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		load("contact | Ann Smith | ann@example.com");
		LinkedHashSet guests = new LinkedHashSet();
		guests.add(new Rfc822Token("Ann", "ann@example.com", null));
		// The constructor drops both malformed addresses, so only the valid one is kept, in
		// insertion order.
		guests.add(new Rfc822Token("Bad", "bad@example._om", null));
		guests.add(new Rfc822Token("Worse", "nobody", null));
		GuestsDialog dialog = new GuestsDialog(host, guests);
		LinkedHashSet kept = dialog.getGuests();
		assertEquals(1, kept.size());
		assertEquals("ann@example.com", ((Rfc822Token) kept.iterator().next()).getAddress());

		ContactSuggestAdapter suggestions = new ContactSuggestAdapter(host);
		// The query is run directly on the test thread, and it matches the typed name against the
		// stored contact.
		android.database.Cursor found = suggestions.runQueryOnBackgroundThread("Ann");
		assertTrue(found.moveToFirst());
		// A suggestion is turned into the "Name <address>" form.
		assertEquals("Ann Smith <ann@example.com>", suggestions.convertToString(found));
		found.close();
	}

	@Test
	public void folderAndStringSpinnerAdaptersShowTheirItems() throws Exception {
		load("calendar | Home | #3F51B5", "calendar | Shared | #D81B60");
		FolderAdapter folders = new FolderAdapter(app, false);
		// The adapter shows one row per loaded calendar, in load order.
		assertEquals(2, folders.getCount());
		View row = folders.getView(1, null, null);
		assertEquals("Shared", ((TextView) row.findViewById(id.calendar_name)).getText());
		StringSpinnerAdapter choices = new StringSpinnerAdapter(app, android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item);
		choices.add("ten", 10);
		choices.add("twenty", 20);
		// Each entry pairs a label with a value; getItem returns the value and the view shows the
		// label.
		assertEquals(20, choices.getItem(1));
		assertEquals("twenty", ((TextView) choices.getView(1, null, null)).getText());
	}

	@Test
	public void hostChoiceAndNumberDialogsReportTheChoice() {
		host();
		// Slot 0 holds the chosen index, starting at -1 so an unreported choice fails; slot 1
		// holds the picked colour.
		int[] chosen = { -1, 0 };
		core.showChoiceDialog("Size", new Object[] { "small", "large" }, "small", new PrirotorHost.ChoiceDialogListener() {
			@Override
			public void onDismissed(android.content.DialogInterface dialog) {
			}

			@Override
			public void onItemSelected(android.content.DialogInterface dialog, int index) {
				chosen[0] = index;
			}
		});
		// Clicking item 1 picks large, and the listener reports its index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, chosen[0]);
		core.showColorPicker(value -> chosen[1] = value, Color.BLUE);
		// pickRed taps the picker that showColorPicker just opened, and the listener gets red.
		pickRed();
		assertEquals(Color.RED, chosen[1]);
	}
}
