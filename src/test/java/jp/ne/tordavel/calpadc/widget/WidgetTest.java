/*
 * Drives the home-screen widgets end to end on the simulated phone. Widgets are added through
 * Phone, and each test waits for a widget's background render by polling for the PNG it writes in
 * the app's files directory. The picture is then sampled for a calendar's colour. The tests cover
 * the default kind chosen from the widget size, reconfiguring, deletion, redraws after a
 * time-change broadcast, the update worker and service, the image content provider, and the
 * outlook and month renderers called directly. Every test starts with calendar permission granted,
 * and rows go into the providers through load before a widget is added.
 */
package jp.ne.tordavel.calpadc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.widget.WidgetSetting;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.prirotor.R;
import standin.Phone;
import standin.PhoneCase;

public class WidgetTest extends PhoneCase {

	@Before
	public void allowCalendar() {
		grantCalendar();
	}

	private File image(int id) {
		return new File(app.getFilesDir(), "widget_" + id + ".png");
	}

	/** Waits for the widget's background render to write its image. */
	private Bitmap drawn(int id) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s. File.length is 0 both when the file is
		// absent and when it is empty, so either case means not drawn yet. On timeout the loop
		// falls through and decodeFile returns null.
		for (int i = 0; i < 200 && image(id).length() == 0; i++) {
			Thread.sleep(50);
		}
		Phone.settle();
		return BitmapFactory.decodeFile(image(id).getPath());
	}

	/** Whether a good part of the picture has the colour, as the widget's 4-bit channels keep it. */
	private static boolean shows(Bitmap picture, int colour) {
		int count = 0;
		// Samples every second pixel in each direction, a quarter of the picture; a 200 by 200
		// image gives 10,000 samples.
		for (int x = 0; x < picture.getWidth(); x += 2) {
			for (int y = 0; y < picture.getHeight(); y += 2) {
				int p = picture.getPixel(x, y);
				// A pixel matches when every channel is within 17 of the colour; 4-bit channels
				// step by 17 (255/15), so for #3F51B5 a red of 63 kept as 68 still differs by only
				// 5.
				count += Math.abs(Color.red(p) - Color.red(colour)) < 18 && Math.abs(Color.green(p) - Color.green(colour)) < 18
						&& Math.abs(Color.blue(p) - Color.blue(colour)) < 18 ? 1 : 0;
			}
		}
		// More than 50 matching samples are needed, so a few stray edge pixels do not count as
		// showing the colour.
		return count > 50;
	}

	private int homeColour() {
		// Takes the first folder the month renderer lists; with only the Home calendar loaded, its
		// effective colour is what the widget should paint.
		return ((EventFolder) core.getEventManager().getFoldersByRenderer(RendererType.MONTH, true).get(0)).getEffectiveColor();
	}

	@Test
	public void fourByFourWidgetShowsTheMonthWithTheEvent() throws Exception {
		// An all-day Trip in Home starting today (offset 0) for one day, so the current month's
		// picture must carry Home's colour.
		load("calendar | Home | #3F51B5", "allday | Home | Trip | 0 | 1");
		int id = Phone.addWidget(Widget44Provider.class);
		assertTrue(WidgetSetting.findById(app, id).hasKind("month"));
		assertTrue(shows(drawn(id), homeColour()));
		ImageView shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.image);
		Bitmap loaded = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// The bitmap set on the widget's ImageView must match the rendered file's width, so the
		// view was given the drawn picture.
		assertEquals(drawn(id).getWidth(), loaded.getWidth());
		// Clicking the image fires the widget's pending intent, which must open MainActivity.
		shown.performClick();
		assertEquals(jp.ne.tordavel.calpadc.ui.MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

	}

	@Test
	public void configuredWeekWidgetIsStoredAndDrawnAsAWeek() throws Exception {
		load("calendar | Home | #3F51B5");
		int id = Phone.addWidget(Widget44Provider.class);
		// Before configuring, the month picture has no cyan; this baseline is what makes the final
		// assertion prove the week kind was drawn.
		assertFalse(shows(drawn(id), Color.CYAN));
		WidgetConfigureActivity configure = Robolectric.buildActivity(WidgetConfigureActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		((Spinner) configure.findViewById(R.id.spinner)).setSelection(1);
		Phone.settle();
		((Spinner) configure.findViewById(R.id.month_adjustment)).setSelection(4);
		((Spinner) configure.findViewById(R.id.week_adjustment)).setSelection(3);
		Phone.settle();
		// Finishing stores the chosen kind (kind spinner position 1 gives week) and must return
		// RESULT_OK.
		configure.findViewById(R.id.finish_button).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(configure).getResultCode());
		WidgetSetting stored = WidgetSetting.findById(app, id);
		assertTrue(stored.hasKind("week"));
		// Reconfiguring must replace the widget's row, not add a second one.
		assertEquals(1, WidgetSetting.loadAll(app).size());
		// The week header writes its week number in cyan; the month has none.
		assertTrue(shows(drawn(id), Color.CYAN));
	}

	@Test
	public void deletedWidgetLosesItsRowAndImage() throws Exception {
		int id = Phone.addWidget(Widget22Provider.class);
		drawn(id);
		// The delete broadcast goes straight to the provider's onReceive and must remove both the
		// stored setting and the PNG.
		new Widget22Provider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertNull(WidgetSetting.findById(app, id));
		assertFalse(image(id).exists());
	}

	@Test
	public void timeSetBroadcastDrawsTheWidgetsAgain() throws Exception {
		int id = Phone.addWidget(Widget33Provider.class);
		drawn(id);
		// Deleting the image first makes drawn wait for a fresh render, so a non-null bitmap
		// proves the broadcast redrew the widget.
		assertTrue(image(id).delete());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setClass(app, jp.ne.tordavel.calpadc.Receiver.class));
		Phone.settle();
		assertTrue(drawn(id) != null);
	}

	@Test
	public void workerAndServiceDrawTheWidgetsAskedFor() throws Exception {
		int id = Phone.addWidget(Widget21Provider.class);
		drawn(id);
		assertTrue(image(id).delete());
		Data input = new Data.Builder().putInt("widget_id", id).build();
		// WorkerParameters are built by hand, with an empty tag list and nulls for the remaining
		// collaborators, so doWork can run outside WorkManager; the worker finds its widget
		// through widget_id in the input data.
		WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), input, List.of(),
				new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
		// doWork runs on this thread, so the image is checked straight after it returns, with no
		// waiting.
		assertTrue(new WidgetUpdateWorker(app, parameters).doWork() instanceof androidx.work.ListenableWorker.Result.Success);
		assertTrue(image(id).length() > 0);

		assertTrue(image(id).delete());
		// lockCount in MfwCore is read by reflection before and after the service runs, so the
		// service must release every lock it takes by the time it is destroyed; note that the
		// service takes its id as widgetId, unlike the worker's widget_id.
		java.lang.reflect.Field locks = net.cytalia.mfw.MfwCore.class.getDeclaredField("lockCount");
		locks.setAccessible(true);
		int held = locks.getInt(core);
		org.robolectric.android.controller.ServiceController<WidgetUpdateService> service = Robolectric.buildService(
				WidgetUpdateService.class, new Intent().putExtra("widgetId", id)).create().startCommand(0, 1);
		assertTrue(drawn(id) != null);
		service.destroy();
		assertEquals(held, locks.getInt(core));
	}

	@Test
	public void providerServesTheImageAndTheLoadingImage() throws Exception {
		int id = Phone.addWidget(Widget11Provider.class);
		drawn(id);
		byte[] png = java.nio.file.Files.readAllBytes(image(id).toPath());
		ParcelFileDescriptor served = app.getContentResolver().openFileDescriptor(
				Uri.parse("content://jp.ne.tordavel.prirotor/widget_img/" + id + "/1"), "r");
		// The served stream must have exactly as many bytes as the PNG on disk.
		assertEquals(png.length, new FileInputStream(served.getFileDescriptor()).readAllBytes().length);
		served.close();
		ParcelFileDescriptor loading = app.getContentResolver().openFileDescriptor(
				Uri.parse("content://jp.ne.tordavel.prirotor/widget_img/999/loading"), "r");
		Bitmap placeholder = BitmapFactory.decodeFileDescriptor(loading.getFileDescriptor());
		assertEquals(200, placeholder.getWidth());
		assertTrue(Color.alpha(placeholder.getPixel(100, 100)) > 0);
		loading.close();
	}

	@Test
	public void widgetsTakeTheirDefaultKindFromTheirSize() throws Exception {
		// The default kind follows the provider's size: 1x1 gives day, 4x1 outlook and 2x3 month.
		assertTrue(WidgetSetting.findById(app, Phone.addWidget(Widget11Provider.class)).hasKind("day"));
		assertTrue(WidgetSetting.findById(app, Phone.addWidget(Widget41Provider.class)).hasKind("outlook"));
		assertTrue(WidgetSetting.findById(app, Phone.addWidget(Widget23Provider.class)).hasKind("month"));
	}

	private WidgetSetting outlook(int days) {
		// An outlook setting built directly, with days passed as its third argument, sized by
		// computeSizes for 4 by 1 cells before any render.
		WidgetSetting setting = new WidgetSetting("outlook", 0, days);
		setting.computeSizes(app, 4, 1, core);
		return setting;
	}

	@Test
	public void outlookBarOfNoDaysShowsSeven() {
		// All three renders use the same now, so any difference comes only from the day count: 0
		// days must draw exactly as 7, and 3 must differ.
		long now = System.currentTimeMillis();
		Bitmap seven = outlook(7).render(app, core, now, null);
		assertTrue(outlook(0).render(app, core, now, null).sameAs(seven));
		assertFalse(outlook(3).render(app, core, now, null).sameAs(seven));
	}

	@Test
	public void monthWidgetGridCoversTheMonthsFirstWeek() throws Exception {
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar late = (Calendar) first.clone();
		late.set(Calendar.DAY_OF_MONTH, 25);
		// Rounded day offset from now to the 1st of this month; on the 10th it is -9, so the
		// all-day Start event sits on the 1st, and rounding absorbs a daylight-saving hour.
		int daysToFirst = (int) Math.round((first.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0);
		load("calendar | Home | #3F51B5", "allday | Home | Start | " + daysToFirst + " | 1");
		WidgetSetting month = new WidgetSetting("month", 0, 7);
		month.computeSizes(app, 4, 4, core);
		// Rendering at the 25th, the grid must still include the 1st, so the event there shows
		// Home's colour.
		assertTrue(shows(month.render(app, core, late.getTimeInMillis(), null), homeColour()));
	}
}
