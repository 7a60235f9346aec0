/*
 * Starts the calendar screens under Robolectric with fixture calendars and checks what they show
 * and what they start. Each test loads bar-separated fixture lines: an event line gives calendar,
 * title, day offset from today and start and end times, and an allday line gives a start offset
 * and a length in days. It then starts an activity with a beginTime extra and inspects renderer
 * fields, started intents, dialogs or list rows. The month helpers find a day's box by probing the
 * centre of each cell of a 7 by 6 grid, and Phone.settle lets posted work finish before an
 * assertion.
 */
package jp.ne.tordavel.calpadc.ui;

import static jp.ne.tordavel.prirotor.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.calendar.render.MonthRenderer;
import app.calendar.render.WeekRenderer;
import app.calendar.ui.EventActions;
import app.picker.DatePickerDialog;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.EventRecurrence;
import jp.ne.tordavel.calpadc.model.RendererId;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.service.EventQuery;
import jp.ne.tordavel.calpadc.view.FullDayView;
import jp.ne.tordavel.calpadc.view.MonthView;
import jp.ne.tordavel.calpadc.view.WeekView;
import sources.EventItem;
import standin.Phone;
import standin.PhoneCase;

public class CalendarScreensTest extends PhoneCase {

	private static final String CALENDARS = "calendar | Home | #3F51B5";

	@Before
	public void allowCalendar() {
		// Runs before every test, so the screens can read the fixture calendars.
		grantCalendar();
	}

	/**
	 * The screens read the day to show from the beginTime extra.
	 */
	private static Intent at(long time) {
		return new Intent().putExtra("beginTime", time);
	}

	/**
	 * Sets the hour before adding days, so the wall-clock hour holds across a clock change.
	 * Example: today(1, 12) is noon tomorrow.
	 */
	private static long today(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	private static MonthView monthView(MonthActivity month) {
		return (MonthView) ((ViewSwitcher) month.findViewById(id.switcher)).getCurrentView();
	}

	/** The day box of the day of time, as the month grid shows it. */
	private static DayBoxWidget boxOn(MonthView view, long time) throws Exception {
		// field reads a member by name, so renaming monthRenderer in MonthView breaks this helper.
		MonthRenderer renderer = (MonthRenderer) field(view, "monthRenderer");
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				// Probes the centre of each cell. Example: a view 700 wide and 600 high gives
				// column 2, row 1 at ((2 + 0.5) * 700 / 7, (1 + 0.5) * 600 / 6) = (250, 150).
				DayBoxWidget box = renderer.dayBoxAt((col + 0.5f) * view.getWidth() / 7, (row + 0.5f) * view.getHeight() / 6);
				if (box != null && box.isSameDay(time)) {
					return box;
				}
			}
		}
		// Null when the day is not on the shown grid.
		return null;
	}

	/** The titles in the day box of the day of time. */
	private static List<String> titlesOn(MonthView view, long time) throws Exception {
		List<String> titles = new ArrayList<>();
		for (Object block : boxOn(view, time).getBlocks()) {
			EventItem event = ((app.calendar.widget.EventBoxWidget) block).getEvent();
			// Blocks without an event are skipped, so only event boxes add titles.
			if (event != null) {
				titles.add(event.getTitle());
			}
		}
		return titles;
	}

	/** The last of the pager's pages that passes the test. */
	private static <T extends View> T page(ViewPager pager, java.util.function.Predicate<T> test) {
		// found is overwritten on every match, so when several pages pass, the one with the
		// highest child index is returned.
		T found = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (test.test((T) pager.getChildAt(i))) {
				found = (T) pager.getChildAt(i);
			}
		}
		return found;
	}

	private static String startedClass(Activity activity) {
		// The shadow hands out each started intent once, so consecutive calls read consecutive
		// starts.
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	private void setting(String key, String value) {
		// commit writes at once, so the next tap or menu action already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// The instanceof check skips header rows and any row that is not an event.
			if (list.getItemAtPosition(i) instanceof EventItem) {
				titles.add(((EventItem) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles;
	}

	@Test
	public void monthShowsEventsInTheirDayCellsAndHidesTheBannerOnThisMonth() throws Exception {
		load(CALENDARS, "calendar | Old | #9E9E9E | hidden", "event | Home | Lunch | 1 | 12:00 | 13:00",
				"event | Old | Hidden | 1 | 09:00 | 10:00");
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		// Both events are on day 1, but Hidden's calendar is marked hidden, so only Lunch may be
		// in tomorrow's box.
		assertEquals(List.of("Lunch"), titlesOn(monthView(month), today(1, 12)));
		View banner = ((FrameLayout) month.findViewById(id.ad_frame)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		// The banner view is present but GONE because the shown month is the current one.
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void aCalendarsDayColourLeavesTheDaysOfATaskListWithTheSameId() throws Exception {
		Calendar tenth = Calendar.getInstance();
		tenth.setTimeInMillis(today(0, 12));
		tenth.add(Calendar.MONTH, 1);
		tenth.set(Calendar.DAY_OF_MONTH, 10);
		// Days from today to the tenth of next month; dividing by a day's milliseconds and
		// rounding absorbs the hour a clock change adds or removes. Example: a gap of 30 days less
		// one hour divides to about 29.96 and rounds to 30.
		int days = (int) Math.round((tenth.getTimeInMillis() - today(0, 12)) / 86400000.0);
		// Lunch falls on that tenth and the task Sweep ten days later, both in the same month.
		load(CALENDARS, "things | Chores | Sweep | " + (days + 10), "event | Home | Lunch | " + days + " | 12:00 | 13:00");
		List folders = core.getEventManager().getFoldersByRenderer(RendererType.MONTH, false);
		for (Object folder : folders) {
			if (((EventFolder) folder).getFolderName().equals("Home")) {
				((EventFolder) folder).setDayBgColor(Color.GREEN);
			}
		}
		core.getEventManager().putFolders(new RendererId(RendererType.MONTH, false), folders);
		// Opening on day days + 5 keeps both the Lunch day and the Sweep day on one month page.
		MonthView view = monthView(start(MonthActivity.class, at(today(days + 5, 12))));
		// Both colour assertions read from this one picture of the view.
		Bitmap shown = Phone.picture(view);
		assertEquals(List.of("Sweep"), titlesOn(view, today(days + 10, 12)));
		// Per the test's name, the task list and the calendar share an id; green must mark only
		// Lunch's day and not Sweep's.
		assertEquals(Color.GREEN, dayColour(shown, boxOn(view, today(days, 12))));
		assertNotEquals(Color.GREEN, dayColour(shown, boxOn(view, today(days + 10, 12))));
	}

	@Test
	public void tappingADayOpensTheDayViewTheSettingNames() throws Exception {
		load(CALENDARS, "event | Home | Lunch | 0 | 12:00 | 13:00");
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		MonthView view = monthView(month);
		MonthRenderer renderer = (MonthRenderer) field(view, "monthRenderer");
		// x and y end as the centre of today's cell, found with the same probe as boxOn.
		float x = 0, y = 0;
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				DayBoxWidget box = renderer.dayBoxAt((col + 0.5f) * view.getWidth() / 7, (row + 0.5f) * view.getHeight() / 6);
				if (box != null && box.isToday()) {
					x = (col + 0.5f) * view.getWidth() / 7;
					y = (row + 0.5f) * view.getHeight() / 6;
				}
			}
		}
		// With the default day_view_type, a tap starts FullDayActivity with a beginTime on today.
		tap(view, x, y);
		Intent full = shadowOf(month).getNextStartedActivity();
		assertEquals(FullDayActivity.class.getName(), full.getComponent().getClassName());
		assertTrue(util.CalendarUtils.isTodayMillis(full.getLongExtra("beginTime", 0)));

		// popup opens a dialog listing the day's events instead of starting a screen.
		setting("day_view_type", "popup");
		tap(view, x, y);
		ListView list = ShadowDialog.getLatestDialog().findViewById(id.list);
		assertEquals(List.of("Lunch"), titles(list));

		// native starts the system calendar app.
		setting("day_view_type", "native");
		tap(view, x, y);
		assertEquals("com.android.calendar", shadowOf(month).getNextStartedActivity().getComponent().getPackageName());
		java.util.Locale before = java.util.Locale.getDefault();
		// A Turkish locale changes how the letter i changes case, so the native setting must still
		// be recognised there; finally restores the locale for the other tests.
		java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
		try {
			tap(view, x, y);
			assertEquals("com.android.calendar", shadowOf(month).getNextStartedActivity().getComponent().getPackageName());
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	@Test
	public void monthMenuItemsDoWhatTheySay() throws Exception {
		load(CALENDARS);
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		// items and screens are parallel: each menu id must start the screen at the same index,
		// and search also opens AgendaActivity.
		int[] items = { id.week_view, id.day_view, id.agenda_view, id.search, id.setting };
		String[] screens = { ".WeekActivity", ".FullDayActivity", ".AgendaActivity", ".AgendaActivity", ".SettingsActivity" };
		for (int i = 0; i < items.length; i++) {
			month.onMenuItemSelected(0, new RoboMenuItem(items[i]));
			// The package prefix is stripped, leaving the short name with its leading dot.
			assertEquals(screens[i], startedClass(month).replace("jp.ne.tordavel.calpadc.ui", ""));
		}
		month.onMenuItemSelected(0, new RoboMenuItem(id.new_event));
		assertEquals(Intent.ACTION_EDIT, shadowOf(month).getNextStartedActivity().getAction());
		// With popup, the day view item shows a dialog instead of starting FullDayActivity.
		setting("day_view_type", "popup");
		month.onMenuItemSelected(0, new RoboMenuItem(id.day_view));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		month.onMenuItemSelected(0, new RoboMenuItem(id.goto_date));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

		MonthView shown = monthView(month);
		// Going two months ahead swaps in a different MonthView, so comparing identities shows the
		// move; current_month must then return to this month.
		month.goToMonth(util.CalendarUtils.addMonths(System.currentTimeMillis(), 2));
		assertTrue(monthView(month) != shown);
		month.onMenuItemSelected(0, new RoboMenuItem(id.current_month));
		assertTrue(monthView(month).isShowingCurrentMonth());
	}

	@Test
	public void horizontalMonthPagesSideways() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("month_view_direction", true).commit();
		HorizontalMonthActivity month = start(HorizontalMonthActivity.class, at(System.currentTimeMillis()));
		ViewPager pager = month.findViewById(id.switcher);
		assertTrue(util.CalendarUtils.isSameMonth(System.currentTimeMillis(), month.getCurrentDay()));
		// One page to the right must move the current day exactly one month on.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		Phone.settle();
		assertEquals(1, util.CalendarUtils.monthsBetween(System.currentTimeMillis(), month.getCurrentDay()));
	}

	@Test
	public void weekStartsOnThePreferredDayWithItsEvents() throws Exception {
		load(CALENDARS, "event | Home | Lunch | 0 | 12:00 | 13:00");
		// Runs with a Sunday and a Monday start; the first day box must then be weekday 0 or 1,
		// per CalendarUtils' numbering.
		for (String day : new String[] { "sunday", "monday" }) {
			setting("start_on", day);
			WeekActivity week = start(WeekActivity.class, at(System.currentTimeMillis()));
			ViewPager pager = week.findViewById(id.switcher);
			WeekView view = page(pager, (WeekView page) -> page.isThisWeek());
			DayBoxWidget[] boxes = ((WeekRenderer) field(view, "renderer")).getDayBoxes();
			assertEquals(day, day.equals("sunday") ? 0 : 1, util.CalendarUtils.getDayOfWeek(boxes[0].getDate()));
			boolean found = false;
			for (DayBoxWidget box : boxes) {
				// Today's box must hold exactly the one Lunch block.
				found |= box.isToday() && box.getBlocks().size() == 1;
			}
			assertTrue(found);
			String title = ((TextView) week.getActionBar().getCustomView().findViewById(id.date)).getText().toString();
			// The title must end with a space, a W and the week number.
			assertTrue(title, title.matches(".* W\\d+"));
		}
	}

	@Test
	public void dayTimelineOpensTheHourListAndPagesByDay() throws Exception {
		// A title long enough to wrap many lines, used to check how tall its drawn text may get.
		String talk = "Talk " + "on the history and future of the town's old harbour and its boats ".repeat(4);
		load(CALENDARS, "event | Home | Lunch | 0 | 12:00 | 13:00", "allday | Home | Trip | 0 | 1",
				"event | Home | " + talk + " | 0 | 20:00 | 21:00");
		FullDayActivity day = start(FullDayActivity.class, at(System.currentTimeMillis()));
		ViewPager pager = day.findViewById(id.switcher);
		FullDayView view = page(pager, (FullDayView page) -> page.isToday());
		app.calendar.render.FullDayRenderer renderer = (app.calendar.render.FullDayRenderer) field(view, "timedRenderer");
		// Trip is an all-day event, so it is the one item in the renderer's all-day list.
		assertEquals(1, renderer.getAlldayEvents().size());
		float[] textHeights = new float[2];
		for (Object event : (List) field(renderer, "eventViews")) {
			app.calendar.widget.FullDayEventWidget widget = (app.calendar.widget.FullDayEventWidget) event;
			// Index 0 takes Lunch's text height, index 1 the long talk's.
			textHeights[widget.getEvent().getTitle().equals("Lunch") ? 0 : 1] = widget.getEventTextBounds().height();
		}
		// The long title may take at most three times the text height of Lunch.
		assertTrue(textHeights[1] + " for at most three lines of " + textHeights[0], textHeights[1] <= 3 * textHeights[0]);
		app.calendar.widget.HourRulerWidget noon = null;
		for (Object ruler : renderer.getHourLines()) {
			// A ruler counts as holding 12:30 when getYForHour gives 0 or more; the last such
			// ruler in the list is kept.
			if (((app.calendar.widget.HourRulerWidget) ruler).getYForHour(12, 30) >= 0) {
				noon = (app.calendar.widget.HourRulerWidget) ruler;
			}
		}
		// Tapping at 12:30 halfway across lands inside Lunch, which runs 12:00 to 13:00, and the
		// dialog must list it.
		tap(view, view.getWidth() / 2f, noon.getYForHour(12, 30));
		assertEquals(List.of("Lunch"), titles((ListView) ShadowDialog.getLatestDialog().findViewById(id.list)));

		// One page on must move the current day to tomorrow.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		Phone.settle();
		assertTrue(util.CalendarUtils.isSameDay(util.CalendarUtils.addDays(System.currentTimeMillis(), 1), day.getCurrentDay()));
	}

	@Test
	public void dayViewsWeekStripShowsTheEventsOfEveryDayOfItsWeek() throws Exception {
		setting("start_on", "monday");
		Calendar monday = Calendar.getInstance();
		// Days to a Monday at least a week ahead. Example: on a Wednesday, (2 - 4 + 7) % 7 = 5
		// reaches the coming Monday and adding 7 gives 12; on a Monday the result is 7.
		int days = (Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7;
		load(CALENDARS, "event | Home | Hike | " + (days + 6) + " | 09:00 | 10:00");
		FullDayActivity day = start(FullDayActivity.class, at(today(days, 12)));
		ViewPager pager = day.findViewById(id.switcher);
		FullDayView view = page(pager, (FullDayView page) -> util.CalendarUtils.isSameDay(page.getDay(), today(days, 12)));
		// With a Monday start, the week strip of that Monday's page ends on Sunday, six days
		// later.
		Object strip = field(field(view, "allDayRenderer"), "dayGrid");
		DayBoxWidget sunday = null;
		for (DayBoxWidget box : ((jp.ne.tordavel.calpadc.renderer.widget.MonthGridWidget) strip).getDayBoxes()) {
			if (box.isSameDay(today(days + 6, 12))) {
				sunday = box;
			}
		}
		// Hike is on that Sunday, so the strip must load events for every day of its week and not
		// just the shown day.
		assertEquals(1, sunday.getBlocks().size());
	}

	@Test
	public void dayListOpensEventsAndTheTaskAppsEditors() throws Exception {
		load(CALENDARS, "event | Home | Lunch | 0 | 12:00 | 13:00");
		setting("day_view_type", "popup");
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		// The dialog is opened through the core instead of a tap, with popup set as the day view
		// type.
		core.openDayView(System.currentTimeMillis(), jp.ne.tordavel.calpadc.base.RendererType.MONTH);
		Phone.settle();
		Dialog list = ShadowDialog.getLatestDialog();
		ListView rows = list.findViewById(id.list);
		// Three header rows come before the events.
		assertEquals(3, rows.getHeaderViewsCount());
		// Row 1 is a header that opens the task app's editor with a due extra.
		shadowOf(rows).performItemClick(1);
		Intent things = shadowOf(month).getNextStartedActivity();
		assertEquals("jp.ne.tordavel.things", things.getComponent().getPackageName());
		assertTrue(things.hasExtra("due"));

		core.openDayView(System.currentTimeMillis(), jp.ne.tordavel.calpadc.base.RendererType.MONTH);
		Phone.settle();
		rows = ShadowDialog.getLatestDialog().findViewById(id.list);
		// Row 3 is the first row after the headers, Lunch, and must open its event URI in the
		// calendar provider.
		shadowOf(rows).performItemClick(3);
		Intent view = shadowOf(month).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().startsWith("content://com.android.calendar/events/"));
	}

	@Test
	public void agendaListsTheComingDaysOpensEventsAndSearches() throws Exception {
		// Later is 40 days away and must not be in the plain agenda list, which shows only Lunch.
		load(CALENDARS, "event | Home | Lunch | 1 | 12:00 | 13:00", "event | Home | Later | 40 | 12:00 | 13:00");
		AgendaActivity agenda = start(AgendaActivity.class, new Intent());
		ListView list = agenda.findViewById(id.list);
		assertEquals(List.of("Lunch"), titles(list));
		shadowOf(list).performItemClick(0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(agenda).getNextStartedActivity().getAction());

		// This load adds to the first one, since Later is still found by the search below.
		load("astrid | Buy stamps | 2", "things | Chores | Latte beans | 3");
		AgendaActivity search = start(AgendaActivity.class, new Intent().putExtra("searchMode", true));
		((TextView) search.findViewById(id.search_text)).setText("Nothing");
		Phone.settle();
		assertEquals(List.of(), titles((ListView) search.findViewById(id.list)));
		((TextView) search.findViewById(id.search_text)).setText("Lat");
		Phone.settle();
		ListView found = search.findViewById(id.list);
		assertEquals(List.of("Latte beans", "Later"), titles(found));
		int later = 0;
		// Walks the rows to Later's position, past headers and the task row, so the delete acts on
		// the right row.
		while (!(found.getItemAtPosition(later) instanceof EventItem) || !((EventItem) found.getItemAtPosition(later)).getTitle().equals("Later")) {
			later++;
		}
		android.view.ContextMenu.ContextMenuInfo row = new android.widget.AdapterView.AdapterContextMenuInfo(null, later, 0);
		// The overriding item supplies the menu info a long press on that row would give.
		search.onContextItemSelected(new RoboMenuItem(id.delete) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return row;
			}
		});
		// Confirming the delete dialog removes Later, leaving the task Latte beans.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
		assertEquals(List.of("Latte beans"), titles(found));
		// The expand button widens the search by one year, reported in a toast and shown in the
		// title as [+1y].
		search.findViewById(id.expand_button).performClick();
		Phone.settle();
		assertEquals(search.getString(jp.ne.tordavel.prirotor.R.string.expanding_search_range, 1), ShadowToast.getTextOfLatestToast());
		assertTrue(search.getTitle().toString().endsWith("[+1y]"));
	}

	@Test
	public void selectedCalendarsLimitTheAgendaAndAreKeptAcrossRestarts() throws Exception {
		load(CALENDARS, "calendar | Work | #D81B60", "event | Home | Lunch | 1 | 12:00 | 13:00",
				"event | Work | Meeting | 1 | 09:00 | 10:00");
		AgendaActivity agenda = start(AgendaActivity.class, new Intent());
		agenda.onMenuItemSelected(0, new RoboMenuItem(id.select_calendars));
		Intent pick = shadowOf(agenda).getNextStartedActivityForResult().intent;
		SelectCalendarActivity select = Robolectric.buildActivity(SelectCalendarActivity.class, pick).setup().get();
		ListView rows = select.findViewById(id.list);
		// Every row is checked except Work.
		for (int i = 0; i < rows.getChildCount(); i++) {
			android.widget.CheckBox check = rows.getChildAt(i).findViewById(id.check);
			check.setChecked(!check.getText().toString().equals("Work"));
		}
		// Back finishes the picker with its result, which is then handed to the agenda as its
		// activity result.
		select.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(agenda).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		Phone.settle();
		assertEquals(List.of("Lunch"), titles((ListView) agenda.findViewById(id.list)));

		// A new core reads the stored state, so the calendar selection must hold after a restart.
		app.prirotor.core.PrirotorCore restarted = new app.prirotor.core.PrirotorCore();
		restarted.init(app);
		AgendaActivity again = start(AgendaActivity.class, new Intent());
		assertEquals(List.of("Lunch"), titles((ListView) again.findViewById(id.list)));
	}

	@Test
	public void cardViewGoesToThePickedMonthAndOpensDayAndWeek() throws Exception {
		CardViewActivity cards = start(CardViewActivity.class, at(System.currentTimeMillis()));
		// RecyclerView keeps its scroll listeners in this list; its size before the jump is
		// compared after it to show the jump adds none.
		List listeners = (List) field(cards.findViewById(id.recycler), "mScrollListeners");
		int bound = listeners.size();
		cards.onMenuItemSelected(0, new RoboMenuItem(id.goto_date));
		long picked = util.CalendarUtils.addMonths(System.currentTimeMillis(), 5);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		((DatePickerDialog.DateSelectedListener) field(picker, "listener")).onDateSelected(picker, picked);
		Phone.settle();
		assertTrue(util.CalendarUtils.isSameMonth(picked, cards.getCurrentDay()));
		assertEquals(bound, listeners.size());
		cards.onMenuItemSelected(0, new RoboMenuItem(id.day_view));
		assertEquals(FullDayActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
		cards.onMenuItemSelected(0, new RoboMenuItem(id.week_view));
		Intent week = shadowOf(cards).getNextStartedActivity();
		assertEquals(WeekActivity.class.getName(), week.getComponent().getClassName());
		// The week screen started from cards must open in the picked month.
		assertTrue(util.CalendarUtils.isSameMonth(picked, week.getLongExtra("beginTime", 0)));
	}

	private EventItem onlyEvent() {
		return (EventItem) core.getEventManager().queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7)).get(0);
	}

	/**
	 * A negative option only confirms, for dialogs with no choice list; otherwise the item at that
	 * index is picked before confirming.
	 */
	private void chooseDelete(Activity activity, EventItem event, int option) {
		EventActions.confirmDelete(activity, event, () -> { });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (option >= 0) {
			shadowOf(dialog).clickOnItem(option);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
	}

	@Test
	public void eventActionsDeleteDuplicateEditAndShare() throws Exception {
		load(CALENDARS, "event | Home | Lunch | 1 | 12:00 | 13:00");
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		EventItem lunch = onlyEvent();
		// Duplicate starts an edit intent carrying the title; edit opens the event's own URI.
		EventActions.handleMenuSelection(month, lunch, id.duplicate, () -> { });
		Intent copy = shadowOf(month).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, copy.getAction());
		assertEquals("Lunch", copy.getStringExtra("title"));
		EventActions.handleMenuSelection(month, lunch, id.edit, () -> { });
		assertTrue(shadowOf(month).getNextStartedActivity().getData().toString().endsWith("/events/" + lunch.getEventId()));
		// Share goes through a chooser, so the share intent itself is read from EXTRA_INTENT.
		EventActions.handleMenuSelection(month, lunch, id.share, () -> { });
		Intent share = shadowOf(month).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Lunch", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Deleting without a choice removes the single event, leaving the week's range empty.
		chooseDelete(month, lunch, -1);
		assertTrue(core.getEventManager().queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7)).isEmpty());
	}

	@Test
	public void deletingARepeatingEventKeepsOrEndsTheSeriesAsChosen() throws Exception {
		load(CALENDARS);
		ContentValues values = new ContentValues();
		values.put("calendar_id", 1);
		values.put("title", "Yoga");
		values.put("dtstart", today(1, 18));
		values.put("dtend", today(1, 19));
		// A weekly series of ten starting tomorrow, so the seven-day range holds one occurrence.
		values.put("rrule", "FREQ=WEEKLY;COUNT=10");
		values.put("_sync_id", "yoga");
		Uri uri = app.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));

		// Option 1 ends the series: the rule keeps no count and gets an until before the deleted
		// occurrence.
		chooseDelete(month, onlyEvent(), 1);
		Cursor series = app.getContentResolver().query(uri, new String[] { "rrule" }, null, null, null);
		series.moveToFirst();
		EventRecurrence rule = new EventRecurrence(series.getString(0));
		series.close();
		assertEquals(0, rule.count);
		android.text.format.Time until = new android.text.format.Time("UTC");
		until.parse(rule.until);
		assertTrue(until.toMillis(false) < today(1, 18));

		// Restores the ten-count rule for the second case.
		values.put("rrule", "FREQ=WEEKLY;COUNT=10");
		app.getContentResolver().update(uri, values, null, null);
		// Option 0 removes only this occurrence; the week range is then empty and the events table
		// holds two rows.
		chooseDelete(month, onlyEvent(), 0);
		assertTrue(core.getEventManager().queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7)).isEmpty());
		Cursor rows = app.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertEquals(2, rows.getCount());
		rows.close();
	}

	@Test
	public void titleBarPopupSwitchesViews() {
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		month.getActionBar().getCustomView().findViewById(id.date).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The item of the screen already shown is disabled in the popup.
		assertFalse(popup.getMenu().findItem(id.month_view).isEnabled());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id.card_view));
		assertEquals(CardViewActivity.class.getName(), startedClass(month));
	}

	@Test
	public void monthRefreshesWhenTheCalendarChangesAndOnTheUpdateBroadcast() throws Exception {
		load(CALENDARS);
		MonthActivity month = start(MonthActivity.class, at(System.currentTimeMillis()));
		// An event inserted through the resolver after start must reach the month view without
		// restarting it.
		insertEvent("Lunch", today(1, 12), today(1, 13));
		Phone.settle();
		assertEquals(List.of("Lunch"), titlesOn(monthView(month), today(1, 12)));

		Object renderer = field(monthView(month), "monthRenderer");
		// The time-changed broadcast to the app's receiver must replace the renderer, and the new
		// one must still show the event.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setClass(app, jp.ne.tordavel.calpadc.Receiver.class));
		Phone.settle();
		assertTrue(renderer != field(monthView(month), "monthRenderer"));
		assertEquals(List.of("Lunch"), titlesOn(monthView(month), today(1, 12)));
	}

	/**
	 * Inserts into calendar id 1 with only title and start and end times.
	 */
	private Uri insertEvent(String title, long begin, long end) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", 1);
		values.put("title", title);
		values.put("dtstart", begin);
		values.put("dtend", end);
		return app.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
	}

	@Test
	public void weekRedrawsWithNewEventsOnTheUpdateBroadcast() throws Exception {
		load(CALENDARS);
		WeekActivity week = start(WeekActivity.class, at(System.currentTimeMillis()));
		insertEvent("Lunch", today(0, 12), today(0, 13));
		// After the broadcast, some page's today box must hold exactly the new event.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setClass(app, jp.ne.tordavel.calpadc.Receiver.class));
		Phone.settle();
		ViewPager pager = week.findViewById(id.switcher);
		boolean shown = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			for (DayBoxWidget box : ((WeekRenderer) field(pager.getChildAt(i), "renderer")).getDayBoxes()) {
				shown |= box.isToday() && box.getBlocks().size() == 1;
			}
		}
		assertTrue(shown);
	}

	@Test
	public void pausedWeekStopsItsMinuteRefresh() throws Exception {
		load(CALENDARS);
		org.robolectric.android.controller.ActivityController<WeekActivity> week = Robolectric.buildActivity(WeekActivity.class,
				at(System.currentTimeMillis()).setClass(app, WeekActivity.class)).setup();
		Phone.settle();
		// After pause, two minutes pass on the main looper; every page's bitmap field must still
		// be null.
		week.pause();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
		Phone.settle();
		ViewPager pager = week.get().findViewById(id.switcher);
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertEquals(null, field(pager.getChildAt(i), "bitmap"));
		}
	}

	@Test
	public void eventsOverMidnightAndAllDayEventsFallOnTheirDays() throws Exception {
		// Party ends at 23:59 on day 1 and must stay out of day 2; Trip covers days 3 to 5; Night
		// runs from 22:00 on day 5 to 02:00 on day 6, so it shows on both.
		load(CALENDARS, "event | Home | Party | 1 | 22:00 | 23:59", "allday | Home | Trip | 3 | 3");
		insertEvent("Night", today(5, 22), today(6, 2));
		MonthActivity month = start(MonthActivity.class, at(today(1, 12)));
		MonthView view = monthView(month);
		assertEquals(List.of("Party"), titlesOn(view, today(1, 12)));
		for (int day = 2; day <= 7; day++) {
			List<String> titles = titlesOn(view, today(day, 12));
			if (titles != null) {
				assertEquals("Party on day " + day, false, titles.contains("Party"));
				assertEquals("Trip on day " + day, day >= 3 && day <= 5, titles.contains("Trip"));
				assertEquals("Night on day " + day, day == 5 || day == 6, titles.contains("Night"));
			}
		}
	}
}
