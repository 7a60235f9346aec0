/*
 * Shows one calendar week as a pre-rendered bitmap and turns touches on its day boxes into
 * navigation or event creation. setWeek stores the week; renderAsync then rebuilds a WeekRenderer
 * on a worker thread, optionally draws a bitmap without events, and posts an event query. The
 * query's answer arrives in onResult, which redraws the bitmap with the events. The bitmap is
 * shared between worker threads and onDraw, so renderBitmap, onResult and onDraw hold the view's
 * lock around it. A GestureDetector drives the touches: onDown marks the pressed box with a
 * CursorHelper, a tap opens that box, and a long press creates an event there.
 */
package jp.ne.tordavel.calpadc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.Date;
import java.util.List;

import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;

import app.prirotor.core.PrirotorCore;

import app.calendar.render.WeekRenderer;

import util.CalendarUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeekView extends View implements EventManager.ResultCallback,
		GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener {
	
	public static interface Callback {
	}

	private Logger logger = LoggerFactory.getLogger(getClass().getName());

	/**
	 * Page index assigned by the owner through setPagerPosition; the view only stores and returns
	 * it.
	 */
	private int pagerPosition;

	private boolean todayInWeek;

	/**
	 * Built in the field initializer, so it posts to the looper of the thread that constructs the
	 * view; onResult uses it to get invalidate back onto that thread.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * The time passed to setWeek, kept as given; renderBitmap hands it to each new renderer.
	 */
	private long weekMillis;

	private boolean thisWeek;

	/**
	 * The week start returned by the renderer in setWeek; queryEvents builds its query from this
	 * value, not from weekMillis.
	 */
	private long weekStart;

	/**
	 * Current rendering of the week, or null before the first render and after recycling, in which
	 * case onDraw draws nothing.
	 */
	private Bitmap bitmap;

	private GestureDetector gestureDetector;

	/**
	 * Holds the box pressed in onDown until a tap, long press, scroll or cancel, and draws its
	 * highlight over the bitmap.
	 */
	private CursorHelper cursor;

	private WeekRenderer renderer;

	/**
	 * Like uiHandler, tied to the constructing thread; renderBitmap posts to it from its worker
	 * thread.
	 */
	private Handler postHandler;

	private int selectedPage;

	public WeekView(Context context, Callback callback) {
		super(context);
		gestureDetector = new GestureDetector(getContext(), this);
		cursor = new CursorHelper();
		postHandler = new Handler();

		// A renderer exists from construction, so onSizeChanged, touch hit tests and getWeek can
		// use it before the first render.
		renderer = new WeekRenderer(PrirotorCore.fromContext(context).buildViewModel(TargetType.WEEK_VIEW));
	}

	private void createEventAt(long time) {
		PrirotorCore.getHost().createEvent(time, TargetType.WEEK_VIEW);
	}

	/**
	 * Runs on the thread started by renderAsync. It frees the old bitmap and builds a fresh
	 * renderer for weekMillis at the view's current size. It also resets the cursor, because a box
	 * picked from the old renderer no longer belongs to the new one. With postRedraw true it
	 * renders a bitmap without events at once; with false the view stays blank until onResult.
	 */
	private synchronized void renderBitmap(final boolean postRedraw) {
		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			bitmap.recycle();
			this.bitmap = null;
		}

		renderer = new WeekRenderer(PrirotorCore.fromContext(getContext()).buildViewModel(TargetType.WEEK_VIEW));
		
		renderer.setWeekStart(weekMillis);
		todayInWeek = CalendarUtils.containsToday(weekMillis);
		cursor.reset();

		renderer.setSize(getWidth(), getHeight());

		if (postRedraw) {
			this.bitmap = renderer.renderDefault();
		}

		// The query is sent only after the renderer has been replaced, so its result is set on the
		// new renderer rather than the discarded one.
		postHandler.post(new Runnable() {

			@Override
			public void run() {
				if (postRedraw) {
					invalidate();
				}
				queryEvents();
			}

		});

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * The new event list and the fresh bitmap are swapped in under the lock, so onDraw never draws
	 * a bitmap that is being recycled; the redraw is posted to uiHandler whatever thread delivered
	 * the result.
	 */
	@Override
	public void onResult(EventQuery query, List result) {
		logger.debug("query result {} to {}",
				new Date(query.getStartTime()),
				new Date(query.getEndTime()));

		synchronized (this) {
			renderer.setEvents(result);
			Bitmap bitmap = this.bitmap;
			if (bitmap != null) {
				bitmap.recycle();
				this.bitmap = null;
			}
			this.bitmap = renderer.renderDefault();
		}

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}

		});

	}

	@Override
	public void onPageSelected(int position) {
		selectedPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public int getPagerPosition() {
		return pagerPosition;
	}

	public long getWeek() {
		return renderer.getWeekStartDate();
	}

	public boolean isThisWeek() {
		return thisWeek;
	}

	/**
	 * Each call starts its own thread; renderBitmap is synchronized, so overlapping calls run one
	 * after another.
	 */
	public void renderAsync(final boolean postRedraw) {
		new Thread() {
			@Override
			public void run() {
				renderBitmap(postRedraw);
			}
		}.start();
	}

	public void recycleBitmap() {
		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			bitmap.recycle();
			this.bitmap = null;
		}
	}

	/**
	 * thisWeek depends on the current date, so setWeek is run again for the stored time before
	 * re-rendering with an immediate bitmap.
	 */
	public void refreshWeek() {
		setWeek(weekMillis);
		refresh();
	}

	/**
	 * The answer comes back to this view's onResult.
	 */
	public void queryEvents() {
		PrirotorCore.fromContext(getContext().getApplicationContext()).getEventManager()
			.submitQuery(EventQuery.createWeek(weekStart), this);
	}

	public void refresh() {
		renderAsync(true);
	}
	
	/**
	 * Box 7 is the extra box after the week; it opens the month of box 6, the seventh day, matched
	 * by identity against the renderer's array.
	 */
	public void openDayBox(DayBoxWidget dayBox) {
		// the box after the seven days of the week opens the month view
		if(dayBox == renderer.getDayBoxes()[7]){
			PrirotorCore.getHost().openMonth(renderer.getDayBoxes()[6].getDate());
		} else {
			PrirotorCore.getHost().openDayView(dayBox.getDate(), RendererType.WEEK);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With false, no event-free bitmap is drawn and the view stays blank until the first query
		// result.
		renderAsync(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			bitmap.recycle();
			this.bitmap = null;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// dayBoxAt may give null when the touch misses every box; returning true keeps the
		// detector reporting the rest of this gesture.
		DayBoxWidget dayBox = renderer.dayBoxAt(e.getX(), e.getY());
		cursor.select(dayBox, CursorHelper.CursorMode.PRESSED);
		invalidate();
		return true;
	}

	/**
	 * Synchronized with renderBitmap and onResult, which recycle the bitmap on a worker thread.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = this.bitmap;
		if (bitmap == null) {
			return;
		}
		// The highlight is drawn after the bitmap so it sits on top.
		canvas.drawBitmap(bitmap, 0, 0, null);
		cursor.draw(canvas);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling is not a tap, so the pressed highlight is cleared; returning false leaves the
		// event to View handling in onTouchEvent.
		cursor.reset();
		invalidate();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Highlights the box, asks the host to create an event on its day, then clears the
		// highlight 500 ms later.
		DayBoxWidget dayBox = renderer.dayBoxAt(e.getX(), e.getY());
		if (dayBox == null) {
			return;
		}
		cursor.select(dayBox, CursorHelper.CursorMode.LONG_PRESSED);
		invalidate();
		createEventAt(dayBox.getDate());

		postDelayed(new Runnable() {
			@Override
			public void run() {
				cursor.reset();
				invalidate();
			}
		}, 500l);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		cursor.reset();
		invalidate();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Uses the box chosen in onDown instead of testing the point again; if onScroll or onFling
		// reset the cursor in between, the target is null and the tap is ignored.
		DayBoxWidget dayBox = (DayBoxWidget) cursor.getTarget();
		if (dayBox == null) {
			return false;
		}
		openDayBox(dayBox);
		cursor.reset();
		invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the current renderer learns the new size; renderBitmap sets it again from getWidth
		// and getHeight on the next renderer.
		renderer.setSize(w, h);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// ACTION_CANCEL arrives when a parent takes over the touch stream; without the reset the
		// pressed highlight would stay drawn.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			cursor.reset();
			invalidate();
		}

		return super.onTouchEvent(event);
	}

	public void setPagerPosition(int position) {
		pagerPosition = position;
	}

	/**
	 * Only stores the week and updates thisWeek; nothing is re-rendered until renderAsync or
	 * refresh runs.
	 */
	public void setWeek(long weekMillis) {
		this.weekMillis = weekMillis;
		this.weekStart = renderer.setWeekStart(weekMillis);

		int startDay = CalendarUtils.getDayNumber(weekStart);
		int endDay = CalendarUtils.getDayNumber(CalendarUtils.addDays(weekStart,
				6));
		int today = CalendarUtils.getDayNumber(System
				.currentTimeMillis());
		// Inclusive on both ends: if weekStart falls on day 100, the week spans days 100 to 106
		// and thisWeek is true for any today from 100 through 106.
		thisWeek = startDay <= today && endDay >= today;
	}

}
