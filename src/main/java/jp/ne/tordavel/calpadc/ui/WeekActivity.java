/*
 * Shows weeks in a ViewPager of 10000 pages, where page 5000 is the week containing the launch
 * time. Page n maps to baseTime plus (n - 5000) * 7 days, and this formula is used both when pages
 * are created and when the title changes. The adapter's setPrimaryItem keeps currentView on the
 * shown WeekView, which the menu, the refreshes and getCurrentDay use. While resumed, a
 * RefreshHandler checks each minute whether to follow the current week. Pausing stops that handler
 * and recycles the bitmaps of the attached week views.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prirotor.core.PrirotorHost;
import app.picker.DatePickerDialog;
import app.calendar.ui.TitleBarController;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;
import jp.ne.tordavel.calpadc.view.WeekView;

import util.CalendarUtils;

public class WeekActivity extends HomeActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Stays null until the pager first calls setPrimaryItem, so the refresh paths check it before
	 * use.
	 */
	protected WeekView currentView;


	private RefreshHandler refreshHandler;

	/**
	 * The week start, per the start-day preference, of the intent's "beginTime". It anchors page
	 * 5000.
	 */
	private long baseTime;
	private ViewPager pager;
	private Handler handler = new Handler();

	private TitleBarController actionBarHelper;

	private void showTitle(long time) {
		// Builds a title from the formatted month and year followed by " W" and the week number,
		// for example the month text then " W12".
		String title = getCoreComponent().createDateFormatter().formatMonthYear(time) + " W"
				+ getCoreComponent().createDateFormatter().formatWeekNumber(time);
		actionBarHelper.setTitleText(title);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pagerIndex) {
		// Example: page 5003 gives baseTime plus 21 days, the third week after the anchor.
		long time = CalendarUtils.addDays(baseTime, (pagerIndex - 5000) * 7);
		showTitle(time);
	}

	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);
		if (!app.prirotor.core.CalendarUtils.isFeatureEnabled()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.week_activity);
		setupInsets(findViewById(android.R.id.content));
		Intent intent = getIntent();

		long time = intent.getLongExtra("beginTime", System.currentTimeMillis());
		PrirotorPreference prirotorPreference = getCoreComponent().getPreference();
		baseTime = app.prirotor.core.CalendarUtils.computeWeekStart(time, prirotorPreference.getStartDayOfWeek());
		pager = (ViewPager) findViewById(R.id.switcher);
		// Keeps two pages alive on each side of the shown week, so those stay among the pager's
		// children that resume and pause iterate.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(pagerAdapter);
		// Starting in the middle leaves pages 0 to 4999 for past weeks and 5001 to 9999 for future
		// ones.
		pager.setCurrentItem(5000);
		pager.setOnPageChangeListener(this);

		// title
		actionBarHelper = new TitleBarController(this);
		actionBarHelper.setupActionBar(getActionBar());
		showTitle(baseTime);

	}

	@Override
	public void onMfwResume() {
		super.onMfwResume();
		// Skipped on the first resume, before any page is primary.
		if (currentView != null) {
			resetToCurrentWeek();
		}
		int childCount = pager.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = pager.getChildAt(i);
			if (view instanceof WeekView) {
				((WeekView) view).refresh();
			}
		}
		// A fresh handler is made each resume, and a delay of 0 runs the first check at once.
		refreshHandler = new RefreshHandler();
		refreshHandler.scheduleRefresh(0);
	}

	@Override
	public void onMfwPause() {
		super.onMfwPause();
		// The minute refresh stops while paused, as in FullDayActivity; resume starts a new one.
		refreshHandler.removeMessages(0);
		// Clearing the field stops a message that is already being handled from scheduling another
		// one.
		refreshHandler = null;

		int childCount = pager.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = pager.getChildAt(i);
			if (view instanceof WeekView) {
				WeekView weekView = (WeekView) view;
				// Every attached week view drops its bitmap here, and resume calls refresh on each
				// one.
				weekView.recycleBitmap();
			}
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.week_view_menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			getCoreComponent().openAgendaSearch();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		PrirotorHost prirotor = getCoreComponent();

		switch (id) {
			case R.id.new_event:
				// A new event defaults to now in the current week, otherwise to the shown week.
				prirotor.createEvent(currentView.isThisWeek() ? System.currentTimeMillis() : currentView.getWeek(),
						TargetType.WEEK_VIEW);
				return true;
			case R.id.goto_date:
				prirotor.showDatePicker(new DatePickerDialog.DateSelectedListener() {
					@Override
					public void onDateSelected(DatePickerDialog dialog, long time) {
						goToWeek(time);
					}
				});
				return true;
			case R.id.month_view:
				prirotor.openMonth(currentView.getWeek());
				return true;
			case R.id.day_view:
				prirotor.openDayView(currentView.getWeek(), null);
				return true;
			case R.id.agenda_view:
				prirotor.openAgenda();
				return true;
			case R.id.current_week:
				goToWeek(System.currentTimeMillis());
				return true;
			case R.id.search:
				prirotor.openAgendaSearch();
				return true;
			case R.id.setting:
				getCoreComponent().openSettings();
				return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public long getCurrentDay() {
		return currentView.getWeek();
	}

	@Override
	public void onTimeChanged(Intent intent) {
		super.onTimeChanged(intent);
		resetToCurrentWeek();
	}

	/**
	 * A view still marked as this week goes through goToWeek(now), which moves to the next page
	 * after a week rollover. Any other week is only redrawn.
	 */
	private void resetToCurrentWeek() {
		if (currentView == null) {
			return;
		}
		if (currentView.isThisWeek()) {
			goToWeek(System.currentTimeMillis());
		} else {
			currentView.refreshWeek();
		}
	}

	public void goToWeek(long time) {
		// The day difference is floored after dividing by 7.0f, so dates before baseTime land on
		// earlier pages. For example, a 5-day gap back gives floor(-0.71) = -1, page 4999, and a
		// 13-day gap forward gives floor(1.86) = 1, page 5001.
		int targetPage = 5000 + (int) Math.floor((CalendarUtils.getDayNumber(time) - CalendarUtils
				.getDayNumber(baseTime)) / 7.0f);
		int currentPagerIndex = pager.getCurrentItem();
		pager.setCurrentItem(targetPage);
		// Setting the page that is already shown does not trigger a refresh, so the current view
		// is refreshed directly.
		if (currentPagerIndex == targetPage) {
			currentView.refreshWeek();
		}

	}

	public class RefreshHandler extends Handler {

		/**
		 * Removing pending what-0 messages first keeps at most one refresh queued.
		 */
		public void scheduleRefresh(long delay) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}

		@Override
		public void handleMessage(Message msg) {
			// Checks the week on every tick, then queues the next tick a minute later.
			resetToCurrentWeek();
			// Reschedules every minute while refreshHandler is non-null.
			if (refreshHandler != null) {
				refreshHandler.scheduleRefresh(DateUtils.MINUTE_IN_MILLIS);
			}
		}
	};


	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public int getCount() {
			return 10000;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// An empty body, so the view gets only what WeekView.Callback itself provides.
			WeekView.Callback callback = new WeekView.Callback() {

			};

			// Uses the same page-to-week formula as onPageSelected, so each page's week and the
			// title agree.
			long weekStart = CalendarUtils.addDays(baseTime, (position - 5000) * 7);
			WeekView view = new WeekView(getBaseContext(), callback);
			view.setWeek(weekStart);
			container.addView(view);
			view.setPagerPosition(position);
			return view;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Each page object is its WeekView, so identity is the match.
			return v == obj;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The ViewPager calls this with the page being shown, which keeps currentView in step
			// with swipes and setCurrentItem.
			currentView = (WeekView) object;
		}

	};

}
