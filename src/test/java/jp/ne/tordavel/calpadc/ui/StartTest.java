/*
 * Checks app start-up under Robolectric. First, the application has already built the core host
 * with its event, filter and action modules, and isCoreMissing reports false. Then MainActivity
 * hands off to the permission screen when calendar access is missing. When access is granted it
 * hands off to a month screen whose kind follows a stored preference.
 */
package jp.ne.tordavel.calpadc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prirotor.core.PrirotorCore;
import jp.ne.tordavel.calpadc.service.ActionManager;
import jp.ne.tordavel.calpadc.service.EventFilterManager;
import jp.ne.tordavel.calpadc.service.EventManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void applicationCreatesCoreWithModulesAndFreeFlag() {
		PrirotorCore core = (PrirotorCore) PrirotorCore.getHost();
		assertNotNull(core.getModule(EventManager.class));
		assertNotNull(core.getModule(EventFilterManager.class));
		assertNotNull(core.getModule(ActionManager.class));
		assertFalse(core.isCoreMissing());
	}

	@Test
	public void withoutCalendarPermissionMainAsksForIt() {
		// No permission is granted in this test, so MainActivity must start the permission screen
		// instead of a month screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GettingPermissionActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withCalendarPermissionMainOpensMonth() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MonthActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity only routes: it finishes itself after starting the month screen.
		assertTrue(main.isFinishing());

		// commit, not apply, writes the preference synchronously, so the MainActivity built next
		// already reads true and picks the horizontal month screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("month_view_direction", true).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(HorizontalMonthActivity.class.getName(), next.getComponent().getClassName());
	}
}
