package standin;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.prirotor.core.PrirotorCore;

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
		core = (PrirotorCore) PrirotorCore.getInstance2();
		Phone.install();
	}

	protected void grantCalendar() {
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
	}

	/** Puts the rows in the providers (permission granted) and reloads the calendars' folders. */
	protected void load(String... lines) throws Exception {
		grantCalendar();
		File file = File.createTempFile("phone", ".txt");
		Files.write(file.toPath(), Arrays.asList(lines));
		Phone.load(file);
		core.reinitializeManagers();
	}
}
