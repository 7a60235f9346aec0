/*
 * Base for the screen and widget tests. Before each test it fetches the application and its core
 * host and installs the providers Phone registers. Its helpers start activities, tap views, read
 * private fields, sample a day box's colour and save a week-view filter, each waiting with
 * Phone.settle where the app must react. load writes its rows to a temporary file for Phone.load,
 * granting calendar access first, then has the core reinitialize its managers so they read the new
 * rows.
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.prirotor.core.PrirotorCore;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.EventFilter;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.service.FilterSettings;

/**
 * A phone with the stand-in providers installed, as the app finds it: tests put rows in them in
 * Phone's data format and grant permissions as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhoneCase {
	protected Application app;
	protected PrirotorCore core;

	@Before
	public void installPhone() {
		app = RuntimeEnvironment.getApplication();
		core = (PrirotorCore) PrirotorCore.getHost();
		Phone.install();
	}

	/** Starts the screen as the app does, then lets it settle. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass makes the intent explicit for the given type, so callers can pass a bare Intent
		// with only extras; the caller's own intent object is changed as well.
		T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
		Phone.settle();
		return activity;
	}

	/** A finger's tap at (x, y) on the view. */
	protected static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up come at the same point 50 ms apart, well under the long-press timeout, so
		// the view reads a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Phone.settle();
	}

	/** A private field of the app's object, where the screen keeps what it shows. */
	protected static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, so a field declared in a
		// superclass is not found and NoSuchFieldException is thrown.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The day's background as the picture shows it: the box's bottom-right corner, clear of its events. */
	protected static int dayColour(Bitmap shown, DayBoxWidget box) {
		// Three pixels in from the bottom-right corner, with float bounds truncated to ints.
		return shown.getPixel((int) box.getBounds().right - 3, (int) box.getBounds().bottom - 3);
	}

	/** Saves a week-view filter that colours the days of events whose title holds the keyword. */
	protected void putWeekViewFilter(String keyword, int dayColour) {
		FilterSettings filters = new FilterSettings();
		EventFilter filter = new EventFilter();
		filter.setKeyword(keyword);
		filter.setDayBgColor(dayColour);
		filters.add(filter);
		core.getFilterManager().putSettings(TargetType.WEEK_VIEW, filters);
	}

	protected void grantCalendar() {
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
	}

	/** Puts the rows in the providers (permission granted) and reloads the calendars' folders. */
	protected void load(String... lines) throws Exception {
		// Granting comes first because the calendar provider enforces WRITE_CALENDAR on every
		// insert.
		grantCalendar();
		File file = File.createTempFile("phone", ".txt");
		Files.write(file.toPath(), Arrays.asList(lines));
		Phone.load(file);
		core.reinitializeManagers();
	}
}
