/*
 * Drives EventManager through calendar fixtures loaded by PhoneCase and checks what its queries
 * return. The tests cover which calendars and events a month or range query gives and in what
 * order, task providers showing up as all-day items in their own folders, queries with the task
 * providers gone or calendar permission denied, and whether folder settings, filters and widget
 * settings are stored. Fixture lines are bar-separated records; in an event line the number after
 * the title is the day offset from today.
 */
package jp.ne.tordavel.calpadc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import app.prirotor.core.PrirotorCore;
import app.widget.WidgetSetting;
import jp.ne.tordavel.calpadc.CalendarPadProvider;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.model.RendererId;
import sources.EventItem;
import standin.AstridProvider;
import standin.PhoneCase;
import standin.ThingsProvider;

public class EventManagerTest extends PhoneCase {

	private static List<String> titles(List events) {
		List<String> titles = new ArrayList<>();
		for (Object event : events) {
			titles.add(((EventItem) event).getTitle());
		}
		return titles;
	}

	/**
	 * Looks the folder up by name among the month view's folders and gives null when none matches.
	 */
	private EventFolder folder(RendererType type, String name) {
		for (Object folder : core.getEventManager().getFoldersByRenderer(type, false)) {
			if (((EventFolder) folder).getFolderName().equals(name)) {
				return (EventFolder) folder;
			}
		}
		return null;
	}

	@Test
	public void monthQueryGivesVisibleCalendarsEventsInOrderWithTheirColour() throws Exception {
		load("calendar | Home | #3F51B5", "calendar | Old | #9E9E9E | hidden",
				"event | Home | Lunch | 1 | 12:00 | 13:00", "allday | Home | Trip | 0 | 2",
				"event | Old | Hidden | 1 | 09:00 | 10:00");
		EventManager manager = core.getEventManager();
		List folders = manager.getFoldersByRenderer(RendererType.MONTH, false);
		// Hidden belongs to a calendar marked hidden and must not appear. Trip starts today and
		// Lunch tomorrow, so Trip comes first.
		List events = manager.queryEvents(EventQuery.createMonthly(System.currentTimeMillis(), folders));
		assertEquals(List.of("Trip", "Lunch"), titles(events));
		int homeColour = folder(RendererType.MONTH, "Home").getColor();
		for (Object event : events) {
			assertEquals(homeColour, ((EventItem) event).getColor());
		}
		assertTrue(((EventItem) events.get(0)).isAllDay());

		// The third argument filters by text: "unc" lies inside "Lunch", so the match need not be
		// at the start of the title.
		List found = manager.queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7, "unc"));
		assertEquals(List.of("Lunch"), titles(found));
	}

	@Test
	public void tasksComeBackAsAllDayItemsOfTheirOwnFolders() throws Exception {
		load("calendar | Home | #3F51B5", "astrid | Buy stamps | 1", "things | Garden | Water plants | 2");
		EventManager manager = core.getEventManager();
		List events = manager.queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7));
		assertEquals(2, events.size());
		for (Object event : events) {
			EventItem item = (EventItem) event;
			assertTrue(item.isAllDay());
			// The first task provider's item is expected in the folder named for that provider,
			// the listed task in the folder of its list, and each item's key must equal its
			// folder's id.
			EventFolder own = folder(RendererType.MONTH, item.getTitle().equals("Buy stamps") ? "Astrid" : "Garden");
			assertEquals(own.getFolderId(), item.getKey());
		}
	}

	@Test
	public void calendarEventsComeBackWithoutTaskApps() throws Exception {
		load("calendar | Home | #3F51B5", "event | Home | Lunch | 1 | 12:00 | 13:00");
		// Registering null under both task authorities leaves no provider there, and the query
		// must still give the calendar event.
		ShadowContentResolver.registerProviderInternal(AstridProvider.AUTHORITY, null);
		ShadowContentResolver.registerProviderInternal(ThingsProvider.AUTHORITY, null);
		List events = core.getEventManager().queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7));
		assertEquals(List.of("Lunch"), titles(events));
	}

	@Test
	public void withoutCalendarPermissionThereAreNoEventsAndTheCalendarsKeepTheirSettings() throws Exception {
		load("calendar | Home | #3F51B5", "event | Home | Lunch | 1 | 12:00 | 13:00");
		List folders = core.getEventManager().getFoldersByRenderer(RendererType.MONTH, false);
		((EventFolder) folders.get(0)).setDayBgColor(Color.GREEN);
		// The day colour is stored before permission is taken away, so the last assertion shows
		// that init without permission keeps stored folders.
		core.getEventManager().putFolders(new RendererId(RendererType.MONTH, false), folders);
		Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
		core.getEventManager().init(core);
		List events = core.getEventManager().queryEvents(EventQuery.createRange(System.currentTimeMillis(), 7));
		assertTrue(events.isEmpty());
		grantCalendar();
		// init runs again after granting, reading the calendars anew; the stored green colour must
		// survive that.
		core.getEventManager().init(core);
		assertEquals(Color.GREEN, folder(RendererType.MONTH, "Home").getDayBgColor());
	}

	@Test
	public void foldersAndFiltersSurviveARestart() throws Exception {
		load("calendar | Home | #3F51B5", "calendar | Work | #D81B60");
		List folders = core.getEventManager().getFoldersByRenderer(RendererType.WEEK, false);
		((EventFolder) folders.get(0)).setVisible(false);
		core.getEventManager().putFolders(new RendererId(RendererType.WEEK, false), folders);
		putWeekViewFilter("Exam", Color.RED);

		// A new PrirotorCore reads the stored state in init, as after a process restart; folder
		// order, visibility and the filter keyword must match what was saved.
		PrirotorCore restarted = new PrirotorCore();
		restarted.init(app);
		List after = restarted.getEventManager().getFoldersByRenderer(RendererType.WEEK, false);
		assertEquals(((EventFolder) folders.get(0)).getFolderName(), ((EventFolder) after.get(0)).getFolderName());
		assertEquals(false, ((EventFolder) after.get(0)).isVisible());
		assertEquals("Exam", restarted.getFilterManager().getSettings(TargetType.WEEK_VIEW).get(0).getKeyword());
	}

	@Test
	public void widgetSettingsAreStoredAndDeletedWithTheirImage() throws Exception {
		// create takes a kind, a widget id and two further ints; only the id 42 and the kind are
		// checked.
		WidgetSetting created = WidgetSetting.create(app, "week", 42, 1, 7);
		assertNotNull(created);
		assertTrue(WidgetSetting.findById(app, 42).hasKind("week"));
		File image = new File(app.getFilesDir(), "widget_42.png");
		assertTrue(image.createNewFile());
		// Deleting through the app's content provider URI with the widget id must remove both the
		// stored setting and the widget_42.png file in the files directory.
		app.getContentResolver().delete(android.content.ContentUris.withAppendedId(CalendarPadProvider.getContentUri(app), 42), null, null);
		assertNull(WidgetSetting.findById(app, 42));
		assertTrue(!image.exists());
	}
}
