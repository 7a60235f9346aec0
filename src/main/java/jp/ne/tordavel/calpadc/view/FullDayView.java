/*
 * Shows one day as a timed layout and, when the preference allows, a week strip beneath it. A
 * refresh goes through RefreshRunnable and RefreshThread into refreshBitmaps, which rebuilds both
 * renderers, lays them out, can render them, and then posts loadEvents. Its result arrives in
 * onResult, which renders the top bitmap and then chains requestEvents to fill the strip's bitmap.
 * The refresh, both results, onSizeChanged and onDraw all lock this view, so the bitmaps are never
 * recycled while being drawn. Touches go through a GestureDetector: onDown picks the cursor target
 * that a later tap or long press acts on.
 */
package jp.ne.tordavel.calpadc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.render.FullDayRenderer;
import app.calendar.render.MonthRenderer;
import app.calendar.render.RenderContext;
import app.calendar.widget.EventBoxWidget;
import app.calendar.widget.FullDayEventWidget;
import app.calendar.widget.HourRulerWidget;
import util.CalendarUtils;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import app.prirotor.core.DateFormatter;

import calendar.view.EventListDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import jp.ne.tordavel.calpadc.theme.OutlookRendererTheme;
import jp.ne.tordavel.calpadc.ui.FullDayActivity;

/**
 * FullDayView displays a single day as an hourly timeline, optionally with a
 * week strip of day boxes below it.
 */
public class FullDayView extends View implements GestureDetector.OnGestureListener, EventManager.ResultCallback {
	private FullDayActivity activity;
	private GestureDetector gestureDetector = new GestureDetector(this.getContext(), this);
	/**
	 * Created with the view, so posted work runs on the constructing thread's looper;
	 * refreshBitmaps uses it to get back from its worker thread.
	 */
	private Handler handler = new Handler();
	private FullDayRenderer timedRenderer;
	/**
	 * Null when the week strip is hidden; every use checks this first.
	 */
	private MonthRenderer allDayRenderer;
	private CursorHelper cursor = new CursorHelper();
	private long day;
	/**
	 * Computed once in init; isToday recomputes it from the clock, so the two differ for a view
	 * kept past midnight.
	 */
	private boolean today;
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;

	public FullDayView(Context context, long millis) {
		super(context);
		init(context, millis);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The target was chosen in onDown. A tap that missed both renderers leaves it null, and
		// neither branch runs.
		if (cursor.getTarget() instanceof HourRulerWidget) {
			HourRulerWidget hourRuler = (HourRulerWidget) cursor.getTarget();
			showEventDialog(hourRuler);
		}
		if (cursor.getTarget() instanceof DayBoxWidget) {
			DayBoxWidget dayBox = (DayBoxWidget) cursor.getTarget();
			openDayFromWidget(dayBox);
		}
		cursor.reset();
		invalidate();
		return true;
	}

	private void createEventAt(long millis) {
		PrirotorCore.getHost().createEvent(millis, TargetType.FULL_DAY_VIEW);
	}

	private void openDayFromWidget(DayBoxWidget dayBox) {
		long millis = dayBox.getDate();
		FullDayActivity activity = this.activity;
		if (activity != null) {
			activity.goToDate(millis);
		}
	}

	/**
	 * This runs on a RefreshThread. init replaces both renderers, so any cursor target from the
	 * old ones is dropped and sizes are applied again.
	 */
	final synchronized void refreshBitmaps(boolean render) {
		init(getContext(), day);
		cursor.reset();
		layoutRenderers(getWidth(), getHeight());
		if (render) {
			if(topBitmap != null) {
				topBitmap.recycle();
				topBitmap = null;
			}
			// Each old bitmap is recycled before its replacement is assigned, so only one bitmap
			// per area is held at a time.
			topBitmap = timedRenderer.renderDefault();
			if(bottomBitmap != null) {
				bottomBitmap.recycle();
				bottomBitmap = null;
			}
			if (allDayRenderer != null) {
				bottomBitmap = allDayRenderer.renderDefault();
			}
		}
		// loadEvents is posted even when render is false, so an attach-time refresh still fetches
		// the day's events.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (render) {
					invalidate();
				}
				loadEvents();
			}
		});
	}

	private void requestEvents() {
		PrirotorHost controller = PrirotorCore.fromContext(getContext().getApplicationContext());
		EventManager dataModel = controller.getEventManager();
		// The week the strip shows, from the preferred first day of the week.
		EventQuery query = EventQuery.createWeek(day);
		// Only called when allDayRenderer exists. The result takes the lock of refreshBitmaps, and a
		// refresh may have dropped the strip in between.
		dataModel.submitQuery(query, new EventManager.ResultCallback() {
			@Override
			public void onResult(EventQuery query, List events) {
				// The folders are looked up before taking the lock, so the lock is held only while
				// the strip is re-rendered.
				PrirotorHost controller = PrirotorCore.fromContext(getContext());
				EventManager dataModel = controller.getEventManager();
				List folders = dataModel.getFoldersByTarget(TargetType.FULL_DAY_VIEW);
				synchronized (FullDayView.this) {
					if (allDayRenderer == null) {
						return;
					}
					allDayRenderer.setEvents(events, folders);
					if (bottomBitmap != null) {
						bottomBitmap.recycle();
						bottomBitmap = null;
					}
					bottomBitmap = allDayRenderer.renderDefault();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
			}
		});
	}

	private void layoutRenderers(int w, int h) {
		if (allDayRenderer != null) {
			// The timed area gets 85% of the height and the strip the rest; for h = 1000, that is
			// 850 and 150, and the int cast rounds fractions down.
			int timedHeight = (int) (h * 0.85f);
			timedRenderer.setSize(w, timedHeight);
			allDayRenderer.setSize(w, h - timedHeight);
		}
		else {
			timedRenderer.setSize(w, h);
		}
	}

	/**
	 * This is the day query's result. The strip's events are requested only after the timed area
	 * is rendered, so the two queries never run at once for one refresh.
	 */
	@Override
	public void onResult(EventQuery query, List events) {
		synchronized (this) {
			timedRenderer.loadEvents(events);
			if(topBitmap != null) {
				topBitmap.recycle();
				topBitmap = null;
			}
			topBitmap = timedRenderer.renderDefault();
			handler.post(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
			if (allDayRenderer != null) {
				requestEvents();
			}
		}
	}

	/**
	 * @return the day
	 */
	public long getDay() {
		return day;
	}

	/**
	 * @return the today
	 */
	public boolean isTodayCached() {
		return today;
	}

	/**
	 * Evaluated against the current time on each call, unlike isTodayCached.
	 */
	public boolean isToday() {
		return CalendarUtils.isTodayMillis(day);
	}

	/**
	 * Posts a refresh that is then carried out on a background thread.
	 * 
	 * @param render
	 *            if true, the bitmaps will be re-rendered.
	 */
	public void refreshLater(boolean render) {
		// This returns at once: the runnable only starts a RefreshThread when the handler reaches
		// it.
		handler.post(new RefreshRunnable(this, render));
	}

	/**
	 * Recycles allocated bitmaps to release memory.
	 */
	public void recycleBitmaps() {
		if (topBitmap != null) {
			topBitmap.recycle();
			topBitmap = null;
		}
		if (bottomBitmap != null) {
			bottomBitmap.recycle();
			bottomBitmap = null;
		}
	}

	public void loadEvents() {
		PrirotorHost controller = PrirotorCore.fromContext(getContext().getApplicationContext());
		EventManager dataModel = controller.getEventManager();
		List folders = dataModel.getFoldersByRenderer(RendererType.FULL_DAY, false);
		EventQuery query = EventQuery.createForFolders(day, folders);
		dataModel.submitQuery(query, this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshLater(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycle resources
		if (topBitmap != null) {
			topBitmap.recycle();
			topBitmap = null;
		}
		if (bottomBitmap != null) {
			bottomBitmap.recycle();
			bottomBitmap = null;
		}
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		// The timed area is tested first; for a y inside it, the strip lookup is skipped.
		HourRulerWidget hourRuler = timedRenderer.findHourRulerAt(ev.getY());
		if (hourRuler != null) {
			cursor.select(hourRuler, CursorHelper.CursorMode.PRESSED);
			invalidate();
			return true;
		}
		if (allDayRenderer != null) {
			// The strip bitmap is drawn below the timed area, so the touch y is shifted up by that
			// height before hit-testing. For a timed height of 850, y = 900 becomes 50 in the
			// strip.
			DayBoxWidget dayBox = allDayRenderer.dayBoxAt(ev.getX(), ev.getY() - timedRenderer.getHeight());
			if (dayBox != null) {
				// The cursor rectangle is shifted back down by the same height so it lands over
				// the strip where it is drawn.
				cursor.selectWithOffset(dayBox, CursorHelper.CursorMode.PRESSED, 0, timedRenderer.getHeight());
				invalidate();
				return true;
			}
		}
		// Returning false lets GestureDetector report this down as unhandled, and onTouchEvent
		// passes it to super.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent ev) {
		HourRulerWidget hourRuler = timedRenderer.findHourRulerAt(ev.getY());
		if (hourRuler != null) {
			cursor.select(hourRuler, CursorHelper.CursorMode.LONG_PRESSED);
			invalidate();
			// A new event starts at the whole hour of the pressed line on this day. For a start
			// hour of 14, it is 14:00:00.000 local time.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(day);
			cal.set(Calendar.HOUR_OF_DAY, hourRuler.getStartHour());
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			createEventAt(cal.getTimeInMillis());
		}
		else if (allDayRenderer != null) {
			DayBoxWidget dayBox = allDayRenderer.dayBoxAt(ev.getX(), ev.getY() - timedRenderer.getHeight());
			if (dayBox != null) {
				cursor.selectWithOffset(dayBox, CursorHelper.CursorMode.LONG_PRESSED, 0, timedRenderer.getHeight());
				createEventAt(dayBox.getDate());
			}
		}
		// The long-press highlight clears after 500 ms, whichever branch ran.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cursor.reset();
				invalidate();
			};
		}, 500L);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
		// Any drag or fling clears the pressed highlight, so a later tap does not act on a stale
		// target.
		cursor.reset();
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
		cursor.reset();
		invalidate();
		return false;
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutRenderers(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (gestureDetector.onTouchEvent(e))
			return true;
		switch (e.getAction()) {
		// A cancel that GestureDetector did not consume still clears the cursor, so no highlight
		// is left after an aborted gesture.
		case MotionEvent.ACTION_CANCEL:
			cursor.reset();
			invalidate();
			break;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Synchronized with the refresh and the results, which recycle the bitmaps off this thread.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (topBitmap != null) {
			canvas.drawBitmap(topBitmap, 0, 0, null);
		}
		if (bottomBitmap != null) {
			// The strip sits at the timed renderer's height, the same offset that onDown uses for
			// hit-testing.
			canvas.drawBitmap(bottomBitmap, 0, timedRenderer.getHeight(), null);
		}
		if (cursor != null) {
			cursor.draw(canvas);
		}

	}

	public void refreshNow() {
		refreshLater(true);
	}

	public void showEventDialog(HourRulerWidget hourLine) {
		// The lookup point is one pixel below the line's top edge, so it falls inside this hour's
		// row rather than on the border with the previous one.
		List<FullDayEventWidget> events = timedRenderer.getEventsInRange(hourLine.getBounds().left, hourLine.getBounds().top + 1);
		List items = new ArrayList();
		// the first hour line also lists the all-day events
		if (hourLine == timedRenderer.getHourLines().get(0)) {
			for (EventBoxWidget e : timedRenderer.getAlldayEvents()) {
				items.add(e.getEvent());
			}
		}
		for (FullDayEventWidget e : events) {
			items.add(e.getEvent());
		}
		// The dialog's start time is the whole hour, in the same way as in onLongPress; it titles
		// the dialog and is passed along for new events.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(day);
		cal.set(Calendar.HOUR_OF_DAY, hourLine.getStartHour());
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long hourStart = cal.getTimeInMillis();
		PrirotorHost controller = PrirotorCore.getHost();
		DateFormatter formatter = controller.createDateFormatter();
		Dialog eventDialog = new EventListDialog(activity, items, hourStart, TargetType.FULL_DAY_VIEW);
		eventDialog.setTitle(formatter.formatTime(hourStart));
		eventDialog.show();
	}

	private void init(Context context, long millis) {
		day = millis;
		PrirotorHost controller = PrirotorCore.fromContext(context);
		PrirotorPreference preference = controller.getPreference();
		RenderContext vm = controller.buildViewModel(TargetType.FULL_DAY_VIEW);
		FullDayRendererTheme theme = (FullDayRendererTheme) vm.getTheme();
		timedRenderer = new FullDayRenderer(vm);
		timedRenderer.setTime(millis);
		today = CalendarUtils.isTodayMillis(millis);

		// The strip is always built, then discarded when the preference hides it.
		allDayRenderer = new MonthRenderer(new RenderContext(context, new OutlookRendererTheme(), vm.getFilterSettings(), false), true, 7, 1);
		if (preference.isShowOutlookNav()) {
			// The strip starts on the week's first day, computed from the preferred start day, and
			// today's box in it gets the theme's highlight color.
			long firstDayOfWeek = app.prirotor.core.CalendarUtils.computeWeekStart(day, preference.getStartDayOfWeek());
			allDayRenderer.setSelectedDate(firstDayOfWeek);
			allDayRenderer.highlightDay(day, theme.getOutlookNavCurrentBgColor());
		}
		else {
			allDayRenderer = null;
		}
	}

	public void setActivity(FullDayActivity activity) {
		this.activity = activity;
	}

	public void setDay(long millis) {
		setDayInternal(millis, 500);
	}

	public void setDayNoDelay(long millis) {
		setDayInternal(millis, 50);
	}
	
	
	public void setDayInternal(final long millis, long delay) {
		// Only the day changes here; the renderers pick it up when a later refreshBitmaps runs
		// init.
		day = millis;
	}
}
