/*
 * Shows one month as a grid of day boxes drawn from a cached bitmap. setMonth moves the display to
 * the first of a month, renders it without events, and posts loadEvents. onResult feeds the events
 * to the renderer and posts a bitmap update that keeps waiting while an animation runs. Gestures
 * select a pressed cursor on down: a tap opens the day, a long press creates an event, a
 * horizontal fling opens and briefly highlights a week, and a vertical fling reports the adjacent
 * month to the listener. destroy stops all further drawing and pending updates.
 */
package jp.ne.tordavel.calpadc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.render.MonthRenderer;
import app.calendar.render.RenderContext;
import util.CalendarUtils;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

import java.util.List;

import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;

/**
 * MonthView displays a month as a grid of day boxes; vertical flings switch
 * to the previous or next month.
 */
public class MonthView extends View implements GestureDetector.OnGestureListener,
		EventManager.ResultCallback {
	/**
	 * Callback interface for a swipe action across the full month panel.
	 *
	 */
	public interface MonthSwipeListener {
		/**
		 * Method handler when a swipe action occurs.
		 * 
		 * @param target target MonthView object.
		 * @param newMonth new month in millis of the swiped to month.
		 * @param dir direction of swipe: +1=upwards (next month), -1=downwards (previous month)
		 */
		public void onSwipe(MonthView target, long newMonth, int dir);
	}
	private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(MonthView.class);
	private PrirotorHost controller = PrirotorCore.fromContext(getContext());
	private MonthRenderer monthRenderer;
	private Bitmap bitmap;
	private GestureDetector gestureDetector = new GestureDetector(getContext(), this);
	private Handler handler = new Handler();
	/**
	 * The box whose band is drawn over the grid after a horizontal fling; set only by
	 * highlightWidget and cleared by a timer or by touches.
	 */
	private DayBoxWidget highlighted;
	private Paint highlightPaint;
	private MonthSwipeListener listener;
	private float density;
	private CursorHelper cursor = new CursorHelper();
	private long monthMillis;
	/**
	 * Set while an animation runs, so a pending event result waits before replacing the bitmap.
	 */
	private boolean animating;
	private boolean currentMonthShown;
	private boolean swipeDisabled;
	/**
	 * Set once by destroy; onDraw, onSizeChanged and the pending result update then do nothing.
	 */
	private boolean destroyed;

	public MonthView(Context context, MonthSwipeListener listener) {
		super(context);
		init(context, listener);
	}

	private void createEventOn(DayBoxWidget widget) {
		controller.createEvent(widget.getDate(), TargetType.MONTH_VIEW);
	}

	public void clearCursor() {
		cursor.reset();
		invalidate();
	}

	public long getMonth() {
		return monthMillis;
	}

	public void destroy() {
		destroyed = true;
		cursor.reset();
		monthRenderer.refresh();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void init(Context context, MonthSwipeListener listener) {
		RenderContext vm = PrirotorCore.fromContext(context).buildViewModel(TargetType.MONTH_VIEW);
		monthRenderer = new MonthRenderer(vm);
		this.listener = listener;
		density = context.getResources().getDisplayMetrics().density;
		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(Color.argb(150, 255, 255, 0));
	}

	public boolean isInMonth(long millis) {
		return CalendarUtils.isSameMonth(millis, getMonth());
	}

	public boolean isShowingCurrentMonth() {
		return currentMonthShown;
	}

	public boolean isLoaded() {
		return monthRenderer.isLastBoxSelected();
	}

	/**
	 * Rendering happens on the calling thread. The old bitmap is recycled before the new one is
	 * assigned, and animating is cleared.
	 */
	public synchronized void updateBitmap() {
		animating = false;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = monthRenderer.renderDefault();
		invalidate();
	}

	public void loadEvents() {
		PrirotorHost controller = PrirotorCore.fromContext(getContext().getApplicationContext());
		EventManager dataModel = controller.getEventManager();
		List folders = dataModel.getFoldersByRenderer(RendererType.MONTH, false);
		EventQuery query = EventQuery.createMonthly(monthMillis, folders);
		dataModel.submitQuery(query, this);
	}

	public void resizeRenderer() {
		monthRenderer.setSize(getWidth(), getHeight());
	}

	@Override
	public void onAnimationEnd() {
		animating = false;
	}

	@Override
	public void onAnimationStart() {
		animating = true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch cancels any week highlight still showing.
		highlighted = null;
		DayBoxWidget widget = monthRenderer.dayBoxAt(e.getX(), e.getY());
		// A touch outside every box selects null, and a later tap then finds no target.
		cursor.select(widget, CursorHelper.CursorMode.PRESSED);
		invalidate();
		return true;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if(destroyed) return;
		
		// The bitmap is rendered lazily when none is cached; if rendering returns nothing, the
		// frame is skipped.
		if (bitmap == null) {
			bitmap = monthRenderer.renderDefault();
			if (bitmap == null) {
				return;
			}
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
		cursor.draw(canvas);
		if (highlighted != null) {
			// The band covers the union of the widget's box and every box findDayBoxes returns for
			// it.
			RectF bounds = new RectF(highlighted.getBounds());
			DayBoxWidget[] boxes = monthRenderer.findDayBoxes(highlighted);
			for (DayBoxWidget box : boxes) {
				bounds.union(box.getBounds());
			}
			canvas.drawRect(bounds, highlightPaint);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		if (swipeDisabled) return false;
		cursor.reset();
		invalidate();
		float ratioX = Math.abs(vx / vy);
		float ratioY = Math.abs(vy / vx);
		float speedY = Math.abs(vy);
		float speedX = Math.abs(vx);
		float threshold = 40 * density; // minimum fling velocity, scaled by screen density
		// For a density of 2, the threshold is 80. A fling slower than that on both axes is
		// ignored.
		if (speedY < threshold && speedX < threshold)
			return false;
		// A fling mostly sideways acts on the box where it started, not on where it ended.
		if (speedY < speedX) {
			// movement horizontally
			DayBoxWidget widget = monthRenderer.dayBoxAt(e1.getX(), e1.getY());
			highlightWidget(widget);

		}
		else {

			// An upward fling has negative vy and gives +1, the next month; a downward one gives
			// -1.
			int dir = vy < 0 ? 1 : -1;
			Time time = new Time();
			time.set(monthMillis);
			time.normalize(true);
			// Time months count from 0. Moving December (11) forward gives 12, which the next
			// normalize turns into January of the following year.
			time.month += dir;
			time.normalize(true);
			long millis = time.toMillis(false);
			listener.onSwipe(this, millis, dir);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		DayBoxWidget widget = monthRenderer.dayBoxAt(e.getX(), e.getY());
		if (widget == null)
			return;
		cursor.select(widget, CursorHelper.CursorMode.LONG_PRESSED);
		invalidate();
		createEventOn(widget);
		// The long-press highlight clears after 500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cursor.reset();
				invalidate();
			};
		}, 500);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		cursor.reset();
		invalidate();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		highlighted = null;
		DayBoxWidget widget = monthRenderer.dayBoxAt(e.getX(), e.getY());
		cursor.select(widget, CursorHelper.CursorMode.PRESSED);
		invalidate();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		highlighted = null;
		// The target comes from onDown or onShowPress, so a tap that missed every box returns
		// false.
		DayBoxWidget widget = (DayBoxWidget) cursor.getTarget();
		if (widget == null)
			return false;
		openDay(widget);
		return true;
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(destroyed) return;
		monthRenderer.setSize(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void openDay(DayBoxWidget widget) {
		controller.openDayView(widget.getDate(), RendererType.MONTH);
		cursor.reset();
		invalidate();
	}

	public void highlightWidget(DayBoxWidget widget) {
		if (widget == null)
			return;
		// The week is opened first; the band shows for 200 ms and then clears.
		controller.openWeek(widget.getDate());
		this.highlighted = widget;
		invalidate();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				highlighted = null;
				invalidate();
			};
		}, 200);
	}

	@Override
	public synchronized void onResult(EventQuery query, List events) {
		logger.debug("onEventQueryResult: events={} {}",events.size(),monthMillis);
		// The renderer is reset and given the month again before the events are applied.
		monthRenderer.refresh();
		monthRenderer.setDisplayDate(monthMillis);
		monthRenderer.setEvents(events, query.getFolders());
		// The bitmap is rebuilt 100 ms later on the handler's thread, not inside this locked call.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A destroyed view renders nothing more.
				if (destroyed) return;
				invalidate();
				if (!animating) {
					updateBitmap();
				}
				else {
					// The same runnable re-posts itself every 250 ms until onAnimationEnd clears
					// animating.
					handler.postDelayed(this, 250); // wait for animation to end
				}
			};
		}, 100);

	}

	public synchronized void setMonth(long millis) {
		logger.debug("setMonth({})",millis);
		Time time = new Time();
		time.set(millis);
		// The day is set to the first and the time of day is kept; 17 March becomes 1 March at the
		// same clock time.
		time.monthDay = 1;
		time.normalize(true);
		monthRenderer.refresh();
		cursor.reset();
		monthMillis = time.toMillis(false);
		monthRenderer.setDisplayDate(millis);
		if (bitmap != null) {
			bitmap.recycle();
		}
		// This bitmap is rendered before any events arrive; onResult replaces it once they do.
		bitmap = monthRenderer.renderDefault();
		currentMonthShown = isInMonth(System.currentTimeMillis());
		// The query is posted, so it starts after this locked call returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadEvents();
			}
		});
	}

	public void setSwipeDeactivated(boolean deactivated) {
		swipeDisabled = deactivated;
	}
}
