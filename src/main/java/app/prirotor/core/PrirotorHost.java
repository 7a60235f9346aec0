/*
 * Declares what screens and widgets may ask of the core: themes per renderer type, dialogs, widget
 * refresh, formatters and managers, navigation to the calendar screens, event intents and external
 * task apps. PrirotorCore implements it.
 */
package app.prirotor.core;

import android.content.DialogInterface;

import app.calendar.render.RenderContext;
import app.picker.DatePickerDialog;
import app.widget.WidgetSetting;
import core.Core;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;
import jp.ne.tordavel.calpadc.service.EventFilterManager;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.theme.DayRendererTheme;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;
import jp.ne.tordavel.calpadc.theme.OutlookRendererTheme;
import jp.ne.tordavel.calpadc.theme.RendererTheme;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;
import sources.EventItem;
import sources.ScreenConfig;

/**
 * Contract between the UI and widgets and the core; callers obtain it through
 * PrirotorCore.getHost or fromContext.
 */
public interface PrirotorHost extends Core {
	
	/**
	 * Receives the colour picked in showColorPicker.
	 */
	public static interface ColorSelectionListener {
		public void onColorSelected(int color);
	}

	/**
	 * Callbacks for showChoiceDialog: onItemSelected gets the tapped row's position in the items
	 * array, and onDismissed fires when the dialog closes.
	 */
	public static interface ChoiceDialogListener {
		public void onDismissed(DialogInterface dialog);
		public void onItemSelected(DialogInterface dialog, int index);
	}

	/**
	 * In PrirotorCore, isCoreReady is always the negation of isCoreMissing.
	 */
	boolean isCoreReady();
	boolean isCoreMissing();
	/**
	 * forWidget selects the widget variant, which is kept in its own file and adjusted for widgets
	 * when built from defaults.
	 */
	RendererTheme createTheme(RendererType type, boolean forWidget);

	DayRendererTheme getDayTheme(boolean forWidget);
	FullDayRendererTheme getFullDayTheme(boolean forWidget);
	MonthRendererTheme getMonthTheme(boolean forWidget);
	WeekRendererTheme getWeekTheme(boolean forWidget);
	OutlookRendererTheme getOutlookTheme(boolean forWidget);

	/**
	 * The theme itself decides which file it is written to.
	 */
	void saveTheme(RendererTheme theme);
	void showColorPicker(ColorSelectionListener listener, int current);
	/**
	 * current is matched against the items with equals to pre-check its row, so it must not be
	 * null.
	 */
	void showChoiceDialog(String title, Object[] items, Object current,
			ChoiceDialogListener listener);

	void updateWidget(WidgetSetting widget);
	/**
	 * Refreshes all widgets, queued through WorkManager from API 26.
	 */
	void updateWidgets();
	/**
	 * Reloads event folders only when calendar write permission is granted.
	 */
	void reinitializeManagers();
	DateFormatter createDateFormatter();
	EventManager getEventManager();
	EventFilterManager getFilterManager();
	/**
	 * Builds the theme, filter settings and widget flag used to render a target.
	 */
	RenderContext buildViewModel(TargetType targetType);

	void openMonth(long date);
	void openWeek(long date);
	/**
	 * type may be null, in which case the popup queries without a folder list.
	 */
	void openDayView(long date, RendererType type);
	void openCardView(long date);
	void openAgenda();
	void openAgendaSearch();
	void openSettings();

	void startEventView(EventItem eventItem);
	void editEvent(EventItem eventItem);
	void duplicateEvent(EventItem eventItem);
	void createEvent(long date, TargetType type);

	void showDatePicker(DatePickerDialog.DateSelectedListener listener);
	boolean isThingsInstalled();
	boolean isAstridInstalled();
	void editThingsDue(long due);
	void editAstridTask(long due);
	PrirotorPreference getPreference();
	ScreenConfig getDeviceProfile();

}
