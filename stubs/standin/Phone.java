// The start: plays the phone's part under Robolectric, and no more. It installs the stand-in
// providers a phone has (calendar, task apps, contacts) with the rows of a small text file,
// grants the calendar permissions as a user tapping Allow would (unless --no-permission),
// fires the manifest's launcher intent, follows each activity started in turn, adds one
// home-screen widget of each size, and saves what each screen and widget shows as a PNG under
// target/screens/.
package standin;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class Phone {

	/** Usage: Phone <data file> [--no-permission] */
	public static void main(String[] args) {
		System.setProperty("phone.data", args[0]);
		System.setProperty("phone.permission", String.valueOf(!(args.length > 1 && "--no-permission".equals(args[1]))));
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Registers the providers and task apps a phone has installed. */
	public static void install() {
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
		Robolectric.setupContentProvider(AstridProvider.class, AstridProvider.AUTHORITY);
		Robolectric.setupContentProvider(ThingsProvider.class, ThingsProvider.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		String[][] taskApps = { { "jp.ne.tordavel.things", "jp.ne.tordavel.things.ui.StartupActivity" },
				{ "com.timsu.astrid", "com.todoroo.astrid.activity.TaskListActivity" } };
		// The task apps exist only as resolutions of their explicit MAIN intents; no package is
		// added, unlike on a phone, so other package lookups for them find nothing.
		for (String[] taskApp : taskApps) {
			ResolveInfo activity = new ResolveInfo();
			activity.activityInfo = new ActivityInfo();
			activity.activityInfo.packageName = taskApp[0];
			activity.activityInfo.name = taskApp[1];
			Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).setClassName(taskApp[0], taskApp[1]), activity);
		}
	}

	private static int lastWidgetId;

	/**
	 * Adds a widget of that provider as the home screen does: binds a new id to it, then has the
	 * provider update it. Returns the id.
	 */
	public static int addWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The info carries only the component, so sizes, layout and configure activity stay unset,
		// unlike on a phone, where they come from the provider's XML metadata.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		int id = ++lastWidgetId;
		Shadows.shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		// onUpdate is called directly, skipping the provider's onReceive, whereas on a phone the
		// update arrives as an APPWIDGET_UPDATE broadcast through onReceive.
		provider.getDeclaredConstructor().newInstance().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		settle();
		return id;
	}

	/** Runs the main looper, and waits for the app's query threads, until things settle. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			// Looper time moves 100 ms per round while only 20 ms pass on the wall clock, so
			// delayed posts fire long before background threads get as much time; on a phone both
			// clocks move together.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Today plus days at hour:minute, in the local zone. */
	private static long localTime(int days, String hourMinute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute.split(":")[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hourMinute.split(":")[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/** The UTC midnight of today plus days, as the calendar keeps all-day events. */
	private static long utcDay(int days) {
		Calendar local = Calendar.getInstance();
		local.add(Calendar.DAY_OF_MONTH, days);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	private static long insert(ContentResolver resolver, String uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return Long.parseLong(resolver.insert(Uri.parse(uri), values).getLastPathSegment());
	}

	/** Puts the rows of the data file into the stand-in providers. */
	public static void load(File data) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Map<String, Long> ids = new HashMap<>();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			switch (f[0]) {
			case "calendar":
				ids.put(f[1], insert(resolver, "content://com.android.calendar/calendars", "calendar_displayName", f[1],
						"name", f[1], "calendar_color", Color.parseColor(f[2]), "visible", f.length > 3 ? 0 : 1,
						"ownerAccount", "me@example.com"));
				break;
			case "event":
				int day = Integer.parseInt(f[3]);
				insert(resolver, "content://com.android.calendar/events", "calendar_id", ids.get(f[1]), "title", f[2],
						"dtstart", localTime(day, f[4]), "dtend", localTime(day, f[5]),
						"eventTimezone", TimeZone.getDefault().getID());
				break;
			case "allday":
				int first = Integer.parseInt(f[3]);
				insert(resolver, "content://com.android.calendar/events", "calendar_id", ids.get(f[1]), "title", f[2],
						"dtstart", utcDay(first), "dtend", utcDay(first + Integer.parseInt(f[4])), "allDay", 1,
						"eventTimezone", "UTC");
				break;
			case "astrid":
				insert(resolver, "content://com.todoroo.astrid/tasks", "title", f[1],
						"dueDate", localTime(Integer.parseInt(f[2]), "12:00"));
				break;
			case "things":
				if (!ids.containsKey("things:" + f[1])) {
					ids.put("things:" + f[1], insert(resolver, "content://jp.ne.tordavel.things/tasklists", "title", f[1]));
				}
				insert(resolver, "content://jp.ne.tordavel.things/tasks", "title", f[2],
						"due", utcDay(Integer.parseInt(f[3])), "tasklist_id", ids.get("things:" + f[1]));
				break;
			case "contact":
				insert(resolver, "content://com.android.contacts/data", "display_name", f[1], "data1", f[2]);
				break;
			default:
				throw new IllegalArgumentException("unknown line: " + line);
			}
		}
	}

	/** Draws a view as it shows on the screen into target/screens/name.png and prints the path. */
	public static void save(View view, String name) throws Exception {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			System.out.println("not shown: " + name);
			return;
		}
		save(picture(view), name);
	}

	/** The view drawn as it shows on the screen. */
	public static Bitmap picture(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void save(Bitmap bitmap, String name) throws Exception {
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getPath());
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			install();
			Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR,
					android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CONTACTS);
			load(new File(System.getProperty("phone.data")));
			if (!Boolean.parseBoolean(System.getProperty("phone.permission"))) {
				Shadows.shadowOf(app).denyPermissions(android.Manifest.permission.READ_CALENDAR,
						android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CONTACTS);
			}

			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int screen = 1; intent != null && screen <= 5; screen++) {
				ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
				if (target == null) {
					System.out.println("started outside the app: " + intent);
					break;
				}
				Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				settle();
				if (!activity.isFinishing()) {
					save(activity.getWindow().getDecorView(), String.format("%02d-%s", screen, type.getSimpleName()));
				}
				intent = Shadows.shadowOf(activity).getNextStartedActivity();
			}

			for (int x = 1; x <= 4; x++) {
				for (int y = 1; y <= 4; y++) {
					Class<? extends AppWidgetProvider> provider = (Class) Class.forName("jp.ne.tordavel.calpadc.widget.Widget" + x + y + "Provider");
					int id = addWidget(provider);
					File image = new File(app.getFilesDir(), "widget_" + id + ".png");
					for (int wait = 0; wait < 100 && image.length() == 0; wait++) {
						Thread.sleep(100);
					}
					if (image.length() > 0) {
						Files.copy(image.toPath(), new File("target/screens/widget-" + x + "x" + y + ".png").toPath(),
								java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						System.out.println("target/screens/widget-" + x + "x" + y + ".png");
					} else {
						System.out.println("no image for widget " + x + "x" + y);
					}
				}
			}
		}
	}
}
