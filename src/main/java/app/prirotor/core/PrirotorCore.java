/*
 * Application-wide core that implements the host contract on top of the MfwCore base. init
 * registers the event, filter and action modules, and later calls fetch them by class through
 * getModule. Themes load and save through a new ThemeStore on every call, and preferences are
 * re-read from default shared preferences each time. The open, edit and create methods turn their
 * arguments into intents started on getContext. Widget refreshes go through uniquely named
 * WorkManager jobs from API 26, or through a service before that, and the screen-config list built
 * in the constructor is searched once for the device profile.
 */
package app.prirotor.core;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.calendar.render.RenderContext;
import app.picker.DatePickerDialog;
import app.widget.WidgetSetting;
import calendar.view.EventListDialog;
import core.CoreProvider;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;
import jp.ne.tordavel.calpadc.service.ActionManager;
import jp.ne.tordavel.calpadc.service.EventFilterManager;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;
import jp.ne.tordavel.calpadc.service.FilterSettings;
import jp.ne.tordavel.calpadc.theme.DayRendererTheme;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;
import jp.ne.tordavel.calpadc.theme.OutlookRendererTheme;
import jp.ne.tordavel.calpadc.theme.RendererTheme;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;
import jp.ne.tordavel.calpadc.ui.AgendaActivity;
import jp.ne.tordavel.calpadc.ui.CardViewActivity;
import jp.ne.tordavel.calpadc.ui.ColorPickerDialog;
import jp.ne.tordavel.calpadc.ui.FullDayActivity;
import jp.ne.tordavel.calpadc.ui.HorizontalMonthActivity;
import jp.ne.tordavel.calpadc.ui.MonthActivity;
import jp.ne.tordavel.calpadc.ui.SettingsActivity;
import jp.ne.tordavel.calpadc.ui.WeekActivity;
import jp.ne.tordavel.calpadc.widget.CalendarWidgetProvider;
import jp.ne.tordavel.calpadc.widget.WidgetUpdateService;
import jp.ne.tordavel.calpadc.widget.WidgetUpdateWorker;

import net.cytalia.mfw.MfwCore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sources.EventItem;
import sources.ScreenConfig;

import util.CalendarUtils;

public class PrirotorCore extends MfwCore implements PrirotorHost {

	private final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Holds screen configs in insertion order; getDeviceProfile takes the first one that matches,
	 * so the order decides ties.
	 */
	@SuppressWarnings({ "rawtypes" })
	private List profiles = new ArrayList();
	/**
	 * Taken from the first entry added to profiles.
	 */
	private ScreenConfig defaultProfile;
	
	/**
	 * Set by the first successful getDeviceProfile call; while no profile matches it stays null,
	 * and every call searches again.
	 */
	private ScreenConfig cachedProfile;

	public PrirotorCore() {
		initProfiles();
	}

	/**
	 * Throws ClassCastException unless the object getInstance returns implements PrirotorHost.
	 */
	public static PrirotorHost getHost() {
		return (PrirotorHost)getInstance();
	}
	
	/**
	 * The application context must be a CoreApplication whose core is a PrirotorCore; otherwise the
	 * cast throws ClassCastException.
	 */
	public static PrirotorHost fromContext(Context context) {
		return (PrirotorCore)((CoreProvider)context.getApplicationContext()).getCore();
	}
	
	@Override
	public boolean isCoreMissing() {
		// The property must be an Integer equal to 1; null or any other number counts as missing,
		// and a non-Integer value throws ClassCastException.
		Integer status = (Integer)getProperty("PrirotorCore");
		return status == null
				||status.intValue() != 1;
	}

	@Override
	public boolean isCoreReady() {
		return !isCoreMissing();
	}

	@Override
	public DayRendererTheme getDayTheme(boolean forWidget) {
		return (DayRendererTheme)createTheme(RendererType.DAY, forWidget);
	}

	@Override
	public FullDayRendererTheme getFullDayTheme(boolean forWidget) {
		ThemeStore store = new ThemeStore(getContext(), RendererType.FULL_DAY, forWidget);
		FullDayRendererTheme theme = (FullDayRendererTheme)store.loadTheme();
		// The stored splitter name is upper-cased in the default locale and must then match a
		// SplitterType constant exactly, or valueOf throws IllegalArgumentException.
		theme.setSplitterType(FullDayRendererTheme.SplitterType.valueOf(getPreference().getFullDayHourSplitter().toUpperCase()));
		return theme;
	}

	@Override
	public MonthRendererTheme getMonthTheme(boolean forWidget) {
		return (MonthRendererTheme)createTheme(RendererType.MONTH, forWidget);
	}

	@Override
	public OutlookRendererTheme getOutlookTheme(boolean forWidget) {
		return (OutlookRendererTheme)createTheme(RendererType.OUTLOOK, forWidget);
	}

	@Override
	public WeekRendererTheme getWeekTheme(boolean forWidget) {
		ThemeStore store = new ThemeStore(getContext(), RendererType.WEEK, forWidget);
		return (WeekRendererTheme)store.loadTheme();
	}

	@Override
	public RendererTheme createTheme(RendererType type, boolean forWidget) {
		// Nothing is cached: each call builds a store and reads the theme file again, or builds
		// defaults when there is no usable file.
		ThemeStore store = new ThemeStore(getContext(), type, forWidget);
		return store.loadTheme();
	}

	@Override
	public void saveTheme(RendererTheme theme) {
		// This store takes the type and widget flag from the theme itself, so the file written is
		// the one a later load with the same pair reads.
		ThemeStore store = new ThemeStore(getContext(), theme);
		store.saveTheme(theme);
	}

	@Override
	public void showColorPicker(final ColorSelectionListener listener, int current) {
		// Forwards each chosen colour unchanged to listener.
		ColorPickerDialog.OnColorSelectedListener listenerProxy = new ColorPickerDialog.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				listener.onColorSelected(color);
			}
		};
		new ColorPickerDialog(getContext(), listenerProxy, current).show();
	}

	@Override
	public void showChoiceDialog(String title, Object[] items, Object selected, final ChoiceDialogListener listener) {
		Context context = getContext();
		String[] labels = new String[items.length];
		
		// Stays -1 when no item equals selected, and a checked index of -1 leaves every row
		// unchecked; selected must be non-null because equals is called on it.
		int selectedIndex = -1;
		for (int i = 0; i < items.length; i++) {
			labels[i] = items[i].toString();			
			if (selected.equals(items[i])) {
				selectedIndex = i;
			}
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(context).setTitle(title);				
		// Tapping a row only reports its index; a single-choice dialog stays open, so the listener
		// decides when to dismiss it.
		AlertDialog dialog = adb.setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onItemSelected(dialog, which);
			}
		}).show();
		// The listener is attached after show but before any user action can close the dialog, so
		// onDismissed still reports the close.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismissed(dialog);
			}
		});
	}

	@Override
	public boolean isThingsInstalled() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("jp.ne.tordavel.things", "jp.ne.tordavel.things.ui.StartupActivity");
		Context context = getContext();
		// A non-empty result means an activity with exactly that package and class name is
		// installed.
		List activities = context.getPackageManager().queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}
	
	@Override
	public void editThingsDue(long due) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setClassName("jp.ne.tordavel.things", "jp.ne.tordavel.things.ui.StartupActivity");
		intent.putExtra("due", due);
		// startActivity throws ActivityNotFoundException when the target is absent, so callers
		// check isThingsInstalled first.
		getContext().startActivity(intent);		
	}

	@Override
	public boolean isAstridInstalled() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.timsu.astrid", "com.todoroo.astrid.activity.TaskListActivity");
		Context context = getContext();
		List activities = context.getPackageManager().queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}
	
	@Override
	public void editAstridTask(long due) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setClassName("com.timsu.astrid", "com.todoroo.astrid.activity.TaskEditActivity");
		// The due time goes in the DUE_DATE extra here, not in the due extra used by
		// editThingsDue.
		intent.putExtra("DUE_DATE", due);
		getContext().startActivity(intent);
	}

	@Override
	public void init(Application application) {
		Log.d("PriroTor_Debug", "[PrirotorCore] init() started");
		try {
			// The base init runs first; if it throws, addManagers is skipped.
			super.init(application);
			Log.d("PriroTor_Debug", "[PrirotorCore] super.init() completed");
			
			Log.d("PriroTor_Debug", "[PrirotorCore] Calling addManagers()");
			addManagers();
			Log.d("PriroTor_Debug", "[PrirotorCore] addManagers() completed");
			
			Log.d("PriroTor_Debug", "[PrirotorCore] init() completed successfully");
		} catch (Exception e) {
			Log.e("PriroTor_Debug", "[PrirotorCore] Exception in init()", e);
			// The exception is logged and then rethrown, so the caller still sees the failure.
			throw e;
		}
	}

	@Override
	public void reinitializeManagers() {
		Log.d("PriroTor_Debug", "[PrirotorCore] reinitializeManagers() called");
		
		// The current activity is used as the context. Folders reload only when calendar write
		// permission is granted, and nothing happens otherwise.
		int permissionResult = ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_CALENDAR");
		Log.d("PriroTor_Debug", "[PrirotorCore] Permission check result: " + 
			(permissionResult == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
		
		// Without the permission nothing reloads and no error is raised; a null EventManager is
		// skipped the same way.
		if (permissionResult == PackageManager.PERMISSION_GRANTED) {
			EventManager eventManager = (EventManager)getModule(EventManager.class);
			Log.d("PriroTor_Debug", "[PrirotorCore] EventManager instance: " + eventManager);
			if (eventManager != null) {
				Log.d("PriroTor_Debug", "[PrirotorCore] Calling eventManager.loadFoldersFromSources()");
				eventManager.loadFoldersFromSources();
				Log.d("PriroTor_Debug", "[PrirotorCore] eventManager.loadFoldersFromSources() completed");
			}
		}
	}

	protected void addManagers() {
		Log.d("PriroTor_Debug", "[PrirotorCore] addManagers() started");
		try {
			Log.d("PriroTor_Debug", "[PrirotorCore] Adding EventManager");
			// Each manager is registered once and later looked up by its class through getModule,
			// as getEventManager and getFilterManager do.
			registerModule(new EventManager());
			Log.d("PriroTor_Debug", "[PrirotorCore] EventManager added");
			
			Log.d("PriroTor_Debug", "[PrirotorCore] Adding EventFilterManager");
			registerModule(new EventFilterManager());
			Log.d("PriroTor_Debug", "[PrirotorCore] EventFilterManager added");
			
			Log.d("PriroTor_Debug", "[PrirotorCore] Adding ActionManager");
			registerModule(new ActionManager());
			Log.d("PriroTor_Debug", "[PrirotorCore] ActionManager added");
			
			Log.d("PriroTor_Debug", "[PrirotorCore] addManagers() completed");
		} catch (Exception e) {
			Log.e("PriroTor_Debug", "[PrirotorCore] Exception in addManagers()", e);
			throw e;
		}
	}

	public void openCalendarApp(long date) {
		Context context = getContext();
		// Tries three targets in turn: the stock calendar launcher, then a vendor month activity,
		// then a VIEW intent on the calendar content URI with the time/epoch type. If the last one
		// also finds no activity, ActivityNotFoundException reaches the caller.
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
			intent.putExtra("DETAIL_VIEW", true);
			intent.putExtra("beginTime", date);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent( new ComponentName("com.htc.calendar", "com.htc.calendar.MonthActivity"));
				intent.putExtra("DETAIL_VIEW", true);
				intent.putExtra("beginTime", date);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("content://com.android.calendar"), "time/epoch");
				intent.putExtra("VIEW", "DAY");
				intent.putExtra("beginTime", date);
				context.startActivity(intent);
			}
		}
	}
	
	@Override
	public void updateWidget(WidgetSetting widget) {
	    // Refreshes this single widget at once through the provider, without going through the
	    // work queue.
	    CalendarWidgetProvider.updateWidget(widget.getWidgetId(), getContext());
	}
	
	@Override
	public void updateWidgets() {
	    // From API 26, background service starts are restricted, so updates go through WorkManager
	    // with id -1, which stands for every widget; older releases start the update service
	    // directly.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        scheduleWidgetUpdate(-1);
	    } else {
	        Context context = getContext();
	        Intent intent = new Intent(context, WidgetUpdateService.class);
	        context.startService(intent);
	    }
	}

    private String widgetUpdateName(int widgetId) {
        // Id -1 gets one shared name for all widgets, while widget 5 gets
        // prirotor_widget_update_5, so each widget's job is unique on its own.
        if (widgetId == -1) {
            return "prirotor_widget_update_all";
        }
        return "prirotor_widget_update_" + widgetId;
    }

    public void scheduleWidgetUpdate(int widgetId) {
        try {
            // The id travels as widget_id in the input data; -1 stands for all widgets, as in
            // updateWidgets.
            Data inputData = new Data.Builder()
                .putInt("widget_id", widgetId)
                .build();

            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WidgetUpdateWorker.class)
                .setInputData(inputData)
                .addTag("WidgetUpdateWorker")
                .build();

            // KEEP drops this request while work of the same name is still queued or running, so a
            // burst of calls yields one update per name.
            WorkManager.getInstance(getContext())
                .enqueueUniqueWork(widgetUpdateName(widgetId), ExistingWorkPolicy.KEEP, request);
        } catch (Exception e) {
            // If WorkManager can't be used, every widget updates right away on the calling thread,
            // even when only one id was asked for.
            log.warn("WorkManager not available, falling back to direct update", e);
            CalendarWidgetProvider.updateAll(getContext());
        }
    }

	public float getDensity() {
		// Display density is dpi / 160, so a 240 dpi screen gives 1.5.
		return getContext().getResources().getDisplayMetrics().density;
	}
	
	@Override
	public PrirotorPreference getPreference() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A new wrapper is built on each call, so callers always see the current shared preference
		// values.
		return new PrirotorPreference(getDensity(), pref);
	}

	@Override
	public void openDayView(long date, RendererType type) {
		// The preference gives three outcomes: POPUP lists the day's events in a dialog, NATIVE
		// hands off to the system calendar, and any other value opens FullDayActivity.
		PrirotorPreference.DayViewType action = getPreference().getDayViewType();

		Context context = getContext();
		
		// day is the start of the day; the query, the filter and the title use it, while the
		// dialog and the other branches get the raw date.
		long day = CalendarUtils.startOfDay(date);
		if (action == PrirotorPreference.DayViewType.POPUP) {

			List folders = null;
			// With a null type no folder list is passed to the query, and the list gets no target type.
			if (type != null) {
				folders = getEventManager().getFoldersByRenderer(type, false);
			}
			EventQuery query = EventQuery.createForFolders(day, folders);
			List events = getEventManager().queryEvents(query);
			// Iterator.remove drops each event for which isWithin(day) is false without a
			// ConcurrentModificationException, so the popup lists only events of that day.
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				EventItem eventItem = (EventItem)iterator.next();
				if (!eventItem.isWithin(day)) {
					iterator.remove();
				}
			}

			String title = createDateFormatter().formatDate(day);
			Dialog d = new EventListDialog(context, events, date, type == null ? null : TargetType.from(type, false));
			d.setTitle(title);
			d.show();
		} else if (action == PrirotorPreference.DayViewType.NATIVE) {
			openCalendarApp(date);
		} else {
			Intent intent = new Intent(context, FullDayActivity.class);
			// NEW_TASK allows the start from a non-activity context, and CLEAR_TOP brings back an
			// existing instance in the task, finishing the activities above it.
			intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
					|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("beginTime", date);
			context.startActivity(intent);
		}
	}

	@Override
	public void openWeek(long date) {
		Context context = getContext();
		Intent intent = new Intent(context, WeekActivity.class);
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("beginTime", date);
		context.startActivity(intent);
	}

	@Override
    public void openMonth(long date) {
		boolean reversed = getPreference().isMonthViewReversed();
		Class<?> clazz = reversed
				? HorizontalMonthActivity.class
				: MonthActivity.class;
		Context context = getContext();
		Intent intent = new Intent(context, clazz);
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("beginTime", date);
		context.startActivity(intent);
	}

	@Override
	public void openCardView(long date) {
		Context context = getContext();
		Intent intent = new Intent(context, CardViewActivity.class);
		intent.putExtra("beginTime", date);
		context.startActivity(intent);
	}

	@Override
	public void openAgenda() {
		Context context = getContext();
		Intent intent = new Intent(context, AgendaActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void openAgendaSearch() {
		Context context = getContext();
		Intent intent = new Intent(context, AgendaActivity.class);
		// The only difference from openAgenda is the searchMode extra, set to true.
		intent.putExtra("searchMode", true);
		context.startActivity(intent);
	}

	@Override
    public void openSettings() {
	    Context context = getContext();
	    context.startActivity(new Intent(context, SettingsActivity.class));
	}

	@Override
	public DateFormatter createDateFormatter() {
		return new DateFormatter();
	}

	@Override
	public EventManager getEventManager() {
		return (EventManager)getModule(EventManager.class);
	}

	@Override
	public EventFilterManager getFilterManager() {
		return (EventFilterManager)getModule(EventFilterManager.class);
	}

	@Override
	public RenderContext buildViewModel(TargetType targetType) {
		// Filter settings are fetched for every target type, including the ones the switch gives
		// no theme.
		FilterSettings filterSettings = getFilterManager().getSettings(targetType);
		// Starts true for the widget cases; the view cases and the default reset it to false.
		boolean forWidget = true;
		RendererTheme theme = null;
		switch (targetType) {
		case MONTH_VIEW:
			forWidget = false;
			theme = getMonthTheme(forWidget);
			break;
		case WEEK_VIEW:
			forWidget = false;
			theme = getWeekTheme(forWidget);
			break;
		case FULL_DAY_VIEW:
			forWidget = false;
			theme = getFullDayTheme(forWidget);
			break;
		case MONTH_WIDGET:
			theme = getMonthTheme(forWidget);
			break;
		case WEEK_WIDGET:
			theme = getWeekTheme(forWidget);
			break;
		case FULL_DAY_WIDGET:
			theme = getFullDayTheme(forWidget);
			break;
		case OUTLOOK_WIDGET:
			theme = getOutlookTheme(forWidget);
			break;
		// Unlisted types yield a null theme and forWidget false.
		default:
			forWidget = false;
			break;
		}
		return new RenderContext(getContext(), theme, filterSettings, forWidget);
	}

	@Override
	public void startEventView(EventItem eventItem) {
		Context context = getContext();
		Intent intent = eventItem.getViewIntent();
		context.startActivity(intent);
	}

	@Override
	public void editEvent(EventItem eventItem) {
		Context context = getContext();
		Intent intent = eventItem.getEditIntent();
		context.startActivity(intent);
	}

	@Override
	public void duplicateEvent(EventItem eventItem) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// Only field values are copied into the extras; no event id or URI is passed.
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("allDay", eventItem.isAllDay());
		intent.putExtra("beginTime", eventItem.getBeginTime());
		intent.putExtra("endTime", eventItem.getEndTime());
		intent.putExtra("title", eventItem.getTitle());
		intent.putExtra("description", eventItem.getNotes());
		intent.putExtra("eventLocation", eventItem.getLocation());
		getContext().startActivity(intent);
	}

	@Override
	public void createEvent(long dateInMillis, TargetType tt) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("allDay", false);
		// Both ends go through toEventTime, and the end is computed from the raw start before
		// conversion.
		intent.putExtra("beginTime", CalendarUtils.toEventTime(dateInMillis));
		// A new event lasts one hour by default.
		intent.putExtra("endTime", CalendarUtils.toEventTime(dateInMillis + DateUtils.HOUR_IN_MILLIS));
		if (tt != null) {
			// The enum name is sent as a plain string extra; a null tt leaves the extra out.
			intent.putExtra("targetType", tt.name());
		}
		getContext().startActivity(intent);
	}

	@Override
	public void showDatePicker(DatePickerDialog.DateSelectedListener listener) {
		// The picker opens on the current time, with weeks laid out from the preferred start day.
		long date = System.currentTimeMillis();
		int startDayOfWeek = getPreference().getStartDayOfWeek();
		DatePickerDialog d = new DatePickerDialog(getContext(), date, startDayOfWeek, listener);
		d.show();
	}

	private void initProfiles() {
		// The first entry also becomes defaultProfile; the numbers are passed to ScreenConfig
		// exactly as given.
		profiles.add(new ScreenConfig("Nexus One", 480, 800, 240, new int[]{120, 320, 350, 471}, new int[]{140, 310, 480, 654}, 1.0f));
		defaultProfile = (ScreenConfig)profiles.get(0);

		profiles.add(new ScreenConfig("HT-03A",    320, 480, 160, new int[]{72, 152, 228, 312}, new int[]{85, 180, 267, 360}, 1.0f));
		profiles.add(new ScreenConfig("HTC J",     540, 960, 240, new int[]{140, 320, 440, 600}, new int[]{160, 350, 614, 870}, 1.0f));
		profiles.add(new ScreenConfig("Droid X",   480, 854, 240, new int[]{160, 320, 510, 650}, new int[]{194, 420, 665, 900}, 1.0f));
		profiles.add(new ScreenConfig("Nexus 7",   800, 1205, 213, new int[]{92, 320, 350, 480}, new int[]{94, 260, 420, 574}, 1.0f));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ScreenConfig getDeviceProfile() {
		// Matching uses ScreenConfig.matches against the current display metrics, in list order,
		// and only a successful result is cached.
		if (cachedProfile == null) {
			Context context = getContext();
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			
			for (Iterator iterator = profiles.iterator(); iterator.hasNext();) {
				ScreenConfig profile = (ScreenConfig)iterator.next();
				if (profile.matches(metrics)) {
					log.info("getDeviceProfile: match {}", profile.label);
					cachedProfile = profile;
					break;
				}
			}
			
			if (cachedProfile == null) {
				// With no match the method returns null, so callers must handle a missing profile.
				log.warn("getDeviceProfile: profile not found");
			}
		}
		
		return cachedProfile;
	}

}
