/*
 * Shows one month at a time in a ViewSwitcher whose two MonthView children come from makeView. A
 * swipe reported by MonthView through onSwipe, or a jump through goToMonth, picks a vertical slide
 * pair. It then flips to the hidden child and gives it the new month. The in-animations report
 * back here, so the end of each flip updates the title and the banner ad visibility. The starting
 * month is taken from saved state, then the intent's "beginTime", then the current time. On
 * resume, the reversed-month preference hands off to openMonth and closes this screen.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.prirotor.core.PrirotorHost;
import app.picker.DatePickerDialog;
import app.calendar.ui.TitleBarController;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.view.MonthView;

import util.CalendarUtils;

public class MonthActivity extends HomeActivity implements ViewSwitcher.ViewFactory, MonthView.MonthSwipeListener,
		Animation.AnimationListener {

	private TitleBarController actionBarHelper;
	/**
	 * Set only in onMfwCreate and never updated by swipes. onMfwResume therefore reopens the
	 * starting month, not the one on screen, when it hands off.
	 */
	private long beginTime;
	/**
	 * Holds exactly two MonthViews, and the hidden one is reused for each next month.
	 */
	private ViewSwitcher switcher;

	/**
	 * The up pair is used for forward moves (direction > 0) and the down pair for backward ones.
	 */
	private Animation slideDownIn;
	private Animation slideUpIn;
	private Animation slideDownOut;
	private Animation slideUpOut;

	/**
	 * Stays null when the core is missing, which is why every visibility change checks it first.
	 */
	private AdView adView = null;

	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);

		setContentView(R.layout.month_activity);
		setupInsets(findViewById(android.R.id.content));
		// The banner is built and loaded only when the core is present. It starts hidden, and only
		// onAnimationEnd can show it.
		if (!getCoreComponent().isCoreMissing()) {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_frame);
			frameLayout.addView(adView);

			this.adView = adView;
			adView.setVisibility(View.GONE);
		}

		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		// ViewSwitcher.setFactory calls makeView to create both children at once.
		switcher.setFactory(this);


		slideDownIn = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		slideDownOut = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
		slideUpIn = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
		slideUpOut = AnimationUtils.loadAnimation(this, R.anim.slide_up_out);


		// Only the in-animations get this listener, so onAnimationStart and onAnimationEnd each
		// fire once per flip rather than twice.
		slideDownIn.setAnimationListener(this);
		slideUpIn.setAnimationListener(this);

		// The intent value, defaulting to now, is read first, and saved state overrides it. A
		// recreated activity therefore returns to the month that was on screen.
		this.beginTime = getIntent().getLongExtra("beginTime", System.currentTimeMillis());
		if (savedInstanceState != null) {
			beginTime = savedInstanceState.getLong("beginTime", this.beginTime);
		}
		MonthView current = (MonthView) switcher.getCurrentView();
		current.setMonth(beginTime);

		// title
		actionBarHelper = new TitleBarController(this);
		actionBarHelper.setupActionBar(getActionBar());
		actionBarHelper.updateTitle(beginTime);
	}
	
	@Override
	public void onMfwResume(){
		super.onMfwResume();
		// The return keeps the finishing activity from refreshing its views.
		if (getCoreComponent().getPreference().isMonthViewReversed()){
			getCoreComponent().openMonth(beginTime);
			finish();
			return;
		}
		MonthView current = (MonthView) switcher.getCurrentView();
		// The null check matters because switcher.getCurrentView() returns null while the switcher
		// has no child views yet.
		if (current != null) {
			refreshCurrentView();
		}
	}

	/**
	 * Rebinds and resizes the shown view, then chooses its month. A view showing the current month
	 * is moved to today's month, so a date rollover into a new month is followed; any other view
	 * keeps its month. Events are then reloaded. Both resume and time changes call this.
	 */
	private void refreshCurrentView() {
		MonthView current = (MonthView) switcher.getCurrentView();
		current.init(this, this);
		current.resizeRenderer();
		if (current.isShowingCurrentMonth()) {
			current.setMonth(System.currentTimeMillis());
		}else{
			current.setMonth(current.getMonth());
		}
		current.loadEvents();
	}

	/**
	 * @see android.widget.ViewSwitcher.ViewFactory#makeView()
	 */
	@Override
	public View makeView() {
		MonthView monthView = new MonthView(this, this);
		return monthView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		MonthView current = (MonthView) switcher.getCurrentView();
		current.onAnimationEnd();
		actionBarHelper.updateTitle(current.getMonth());

		if (adView != null) {
			// The banner shows only for a month before the current one whose view reports
			// isLoaded() false; every other case hides it. For example, in March with February
			// shown, the current month start is greater than February's value, so the result
			// depends on isLoaded.
			if (CalendarUtils.getMonthStart(System.currentTimeMillis()) > current.getMonth()) {
				if (!current.isLoaded()) {
					adView.setVisibility(View.VISIBLE);
				}else{
					adView.setVisibility(View.GONE);
				}
			}else{
				adView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The incoming child is already current when its in-animation starts, so the hook reaches
		// the view being shown.
		MonthView current = (MonthView) switcher.getCurrentView();
		current.onAnimationStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.month_view_menu, menu);
		return super.onCreateOptionsMenu(menu);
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
		final PrirotorHost prirotor = getCoreComponent();
		final MonthView monthView = (MonthView) switcher.getCurrentView();

		switch (id) {
			case R.id.new_event:
				// A new event defaults to now when the current month is shown, otherwise to the
				// shown month's value.
				prirotor.createEvent(monthView.isShowingCurrentMonth() ? System.currentTimeMillis()
						: monthView.getMonth(), TargetType.MONTH_VIEW);
				return true;
			case R.id.goto_date:
				// The picked date goes through goToMonth, so it animates like a swipe or only
				// redraws when it falls in the same month.
				prirotor.showDatePicker(new DatePickerDialog.DateSelectedListener() {
					@Override
					public void onDateSelected(DatePickerDialog dialog, long time) {
						goToMonth(time);
					}
				});
				return true;
			case R.id.week_view:
				// The week and day views open at the shown month's value.
				prirotor.openWeek(monthView.getMonth());
				return true;
			case R.id.day_view:
				prirotor.openDayView(monthView.getMonth(), null);
				return true;
			case R.id.agenda_view:
				prirotor.openAgenda();
				return true;
			case R.id.current_month:
				goToMonth(System.currentTimeMillis());
				return true;
			case R.id.search:
				prirotor.openAgendaSearch();
				return true;
			case R.id.setting:
				prirotor.openSettings();
				return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onSwipe(MonthView calendarView, long nextMonth, int direction) {
		// A positive direction uses the up slides, and zero or negative uses the down slides.
		if (direction > 0) {
			switcher.setInAnimation(slideUpIn);
			switcher.setOutAnimation(slideUpOut);
		} else {
			switcher.setInAnimation(slideDownIn);
			switcher.setOutAnimation(slideDownOut);
		}
		// After showNext, the hidden child becomes current. setMonth therefore has to follow the
		// flip to reach the incoming view.
		switcher.showNext();
		MonthView monthView = (MonthView) switcher.getCurrentView();
		monthView.setMonth(nextMonth);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MonthView monthView = (MonthView) switcher.getCurrentView();
		// The shown month is saved, not the beginTime field, so navigation survives recreation.
		outState.putLong("beginTime", monthView.getMonth());
	}

	@Override
	public void onCalendarChanged() {
		super.onCalendarChanged();
		MonthView monthView = (MonthView) switcher.getCurrentView();
		// A calendar change reloads only the visible month; the hidden child gets its month when
		// it is next flipped in.
		monthView.loadEvents();
	}

	@Override
	public long getCurrentDay() {
		MonthView monthView = (MonthView) switcher.getCurrentView();
		return monthView.getMonth();
	}

	@Override
	public void onTimeChanged(Intent intent) {
		super.onTimeChanged(intent);
		refreshCurrentView();
	}

	/**
	 * A time in the shown month only redraws, with no animation. Otherwise the direction follows
	 * the comparison. For example, showing April with a June time gives targetTime < time, so
	 * onSwipe runs with direction 1 and an up slide.
	 */
	public void goToMonth(long time) {
		MonthView monthView = (MonthView) switcher.getCurrentView();
		long targetTime = monthView.getMonth();
		if (CalendarUtils.isSameMonth(targetTime, time)) {
			monthView.updateBitmap();
			return;
		}
		if (targetTime < time) {
			onSwipe(monthView, time, 1);
		} else {
			onSwipe(monthView, time, -1);
		}
	}
}
