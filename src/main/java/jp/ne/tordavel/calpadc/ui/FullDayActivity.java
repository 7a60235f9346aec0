/*
 * Shows one day per page in a horizontally swiped pager: page 5000 is the basis day, and every
 * other page is offset from it by whole days. The adapter builds a FullDayView for each page and
 * records the visible one in dayView, which the menu actions, getCurrentDay and calendar reloads
 * all go through. While the activity is resumed, a RefreshHandler calls resetToToday once at start
 * and then every minute, and the broadcast relayed by HomeActivity calls it as well. A page that
 * was showing today but no longer is therefore rebuilt around the current date. Pausing stops that
 * chain and releases each page's bitmaps.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prirotor.core.PrirotorHost;
import app.picker.DatePickerDialog;
import app.calendar.ui.TitleBarController;
import util.CalendarUtils;

import java.util.Calendar;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;
import jp.ne.tordavel.calpadc.view.FullDayView;

/**
 * 全日イベント用ビュー
 */
public class FullDayActivity extends HomeActivity implements ViewPager.OnPageChangeListener {

	private TitleBarController actionBarController;	// アクションバー
	private FullDayView dayView;					// 全日イベント用ビュー
	/**
	 * Time in millis that page 5000 shows. onSaveInstanceState stores it under "basisDay", so a
	 * recreated activity keeps the same mapping from page to date.
	 */
	private long basisDay;							// 表示対象日

	private boolean needsReset = true;				// リセットが必要か否か？
	/**
	 * Non-null only between resume and pause. handleMessage checks it to decide whether to
	 * schedule the next minute's check, so setting it to null ends the chain.
	 */
	private RefreshHandler refreshHandler;			// リフレッシュハンドラ

	/** ページャ */
	private ViewPager pager;

	/** ページャのアダプター */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		/** ビューの破棄 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** ページの数を取得 */
		@Override
		public int getCount() {
			// 10000 pages centred on 5000 allow about 5000 days of travel in either direction from
			// the basis day.
			return 10000;
		}

		/** 対象位置のページを生成 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Calendar basis = Calendar.getInstance();
			basis.setTimeInMillis(basisDay);
			// The page position minus 5000 is the day offset: page 5000 is basisDay itself, 4999
			// is the day before, and 5007 is a week after.
			basis.add(Calendar.DATE, position - 5000);
			FullDayView view = new FullDayView(getBaseContext(), basis.getTimeInMillis());
			view.setActivity(FullDayActivity.this);
			container.addView(view);
			return view;
		}

		/** ビューの判定 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** 現在のビューを取得 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this with the page now in front, so dayView follows the visible page
			// for menu actions and getCurrentDay.
			dayView = (FullDayView) object;
		}
	};

	/** 画面生成時の処理 */
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		// 親クラスに処理を振る
		super.onMfwCreate(savedInstanceState);

		// レイアウトを設定
		setContentView(R.layout.full_day_activity);

		// Edge-to-Edge対応
		setupInsets(findViewById(android.R.id.content));

		// ViewPagerを初期化
		pager = (ViewPager) findViewById(R.id.switcher);
		// Keeps one page built on each side of the current one. Those neighbours are the children
		// that pauseOtherViews and the bitmap release in onMfwPause walk over.
		pager.setOffscreenPageLimit(1);
		needsReset = true;
		pager.setAdapter(pagerAdapter);
		// Starts on the centre page so there is room to scroll in both directions.
		pager.setCurrentItem(5000);
		pager.setOnPageChangeListener(this);

		// 表示対象日を設定
		long day = getIntent().getLongExtra("beginTime", System.currentTimeMillis());
		basisDay = day;

		// 保存済の表示対象日で上書きする
		if (savedInstanceState != null) {
			// A saved basis takes precedence over the intent's beginTime, which itself falls back
			// to the current time.
			basisDay = savedInstanceState.getLong("basisDay", day);
		}

		// アクションバーを準備
		actionBarController = new TitleBarController(this);
		actionBarController.setupActionBar(getActionBar());
		actionBarController.setTitleText(formatTitle(basisDay));
	}

	/** ページをめくった場合の処理 */
	@Override
	public void onPageSelected(int position) {
		Calendar moved = Calendar.getInstance();
		moved.setTimeInMillis(basisDay);
		moved.add(Calendar.DATE, position - 5000);
		// The title is recomputed from basisDay plus the position offset, so it matches the date
		// that instantiateItem used for that page.
		actionBarController.setTitleText(formatTitle(moved.getTimeInMillis()));
	}

	/** スクロールも状態変化もハンドリングしないので空で実装 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** スクロールも状態変化もハンドリングしないので空で実装 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** 画面再開時の処理 */
	@Override
	public void onMfwResume() {
		// 親クラスに処理を振る
		super.onMfwResume();

		// 表示中以外のビューを処理
		pauseOtherViews();

		// リフレッシュ通知をキック
		refreshHandler = new RefreshHandler();
		// A delay of 0 refreshes at once; handleMessage then reschedules every minute while
		// refreshHandler is set.
		refreshHandler.scheduleRefresh(0);
	}

	/** 画面休止時の処理 */
	@Override
	public void onMfwPause() {
		// 親クラスに処理を振る
		super.onMfwPause();

		// リフレッシュを停止
		refreshHandler = null;

		// 各ビューのビットマップを解放
		int count = pager.getChildCount();
		// Walks every attached page, not only the visible one, because the neighbours kept by the
		// offscreen limit hold bitmaps too.
		for (int i = 0; i < count; i++) {
			View child = pager.getChildAt(i);
			if (child instanceof FullDayView) {
				((FullDayView) child).recycleBitmaps();
			}
		}
	}

	/** メニューを構築 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.full_day_view_menu, menu);
		return true;
	}

	/** 検索キーのハンドリング */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH: {
			PrirotorHost host = getCoreComponent();
			host.openAgendaSearch();
			return true;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/** メニューのタップ時のハンドリング */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		PrirotorHost host = getCoreComponent();
		long now = System.currentTimeMillis();
		switch (item.getItemId()) {

		// 週表示
		case R.id.week_view:
			host.openWeek(dayView.getDay());
			return true;

		// 月表示
		case R.id.month_view:
			host.openMonth(dayView.getDay());
			return true;

		// 予定リスト
		case R.id.agenda_view:
			host.openAgenda();
			return true;

		// 検索
		case R.id.search:
			host.openAgendaSearch();
			return true;

		// 今日
		case R.id.today:
			goToDate(now);
			return true;

		// アウトルックナビの表示切替
		case R.id.show_outlook_nav:
			PrirotorPreference preference = host.getPreference();
			// Flips the preference, then refreshes the non-visible pages and re-checks today, so
			// the attached pages are refreshed after the change.
			preference.setShowOutlookNav(preference.isShowOutlookNav() ? false : true);
			pauseOtherViews();
			resetToToday();
			return true;

		// 予定追加
		case R.id.new_event: {
			// On a page flagged as today, the new event uses the current time; otherwise it uses
			// the shown day.
			long target = dayView.isTodayCached() ? now : dayView.getDay();
			host.createEvent(target, TargetType.FULL_DAY_VIEW);
			return true;
		}

		// 設定
		case R.id.setting:
			getCoreComponent().openSettings();
			return true;

		// 日付指定
		case R.id.goto_date:
			host.showDatePicker(new DatePickerDialog.DateSelectedListener() {
				@Override
				public void onDateSelected(DatePickerDialog dialog, long date) {
					goToDate(date);
				}
			});
			return true;

		// システム
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/** メニュー表示時のハンドリング */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.show_outlook_nav).setChecked(
				getCoreComponent().getPreference().isShowOutlookNav());
		return true;
	}

	/** システムによるリセット時の保存条件 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 親クラスに処理を振る
		super.onSaveInstanceState(outState);

		// 現在の表示対象日を保存
		outState.putLong("basisDay", basisDay);
	}

	public void goToDate(long time) {
		int selectedDay = CalendarUtils.getDayNumber(time);
		int currentDay = CalendarUtils.getDayNumber(basisDay);
		// The difference in day numbers becomes a page offset from 5000. For example, with
		// basisDay on day number 100 and a target on day 103, the pager moves to page 5003.
		int change = selectedDay - currentDay;
		pager.setCurrentItem(change + 5000);
		dayView.setDay(time);
	}

	/** 表示中のビューのイベントを再読込 */
	@Override
	public void onCalendarChanged() {
		// 親クラスに処理を振る
		super.onCalendarChanged();
		if (dayView != null) {
			dayView.loadEvents();
		}
	}

	/** 現在表示中の日付を取得 */
	@Override
	public long getCurrentDay() {
		return dayView.getDay();
	}

	/** 表示を今日に合わせる */
	public void resetToToday() {
		if (dayView == null) {
			return;
		}
		// The pages are rebuilt only when the visible page had cached "today" but is no longer
		// today. basisDay becomes now, and re-attaching the adapter discards the old pages and
		// builds new ones around page 5000. Otherwise the visible view just schedules its own
		// refresh.
		if (dayView.isTodayCached() && !dayView.isToday()) {
			basisDay = System.currentTimeMillis();
			needsReset = true;
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(5000);
		} else {
			dayView.refreshLater(false);
		}
	}

	/** ブロードキャスト受信時の処理 */
	@Override
	public void onTimeChanged(Intent intent) {
		// 親クラスに処理を振る
		super.onTimeChanged(intent);

		// 今日に合わせる
		resetToToday();
	}

	/** 表示中以外の配下のビューを処理する */
	private void pauseOtherViews() {
		int count = pager.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = pager.getChildAt(i);
			if (child instanceof FullDayView) {
				FullDayView view = (FullDayView) child;
				// The visible page is skipped, so only the others are refreshed immediately.
				if (view == dayView) {
					continue;
				}
				view.refreshNow();
			}
		}
	}

	/** タイトルをフォーマット */
	private String formatTitle(long time) {
		PrirotorHost host = getCoreComponent();
		String result = host.createDateFormatter().formatDate(time);
		return result;
	}

	/**
	 * Runs the periodic today check through message 0 on the queue of the thread that creates it,
	 * which is onMfwResume's thread. Each delivery calls resetToToday.
	 */
	public class RefreshHandler extends Handler {

		public void scheduleRefresh(long delay) {
			// Removing any pending message 0 first keeps at most one refresh queued on this
			// handler.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}

		/* @see android.os.Handler#handleMessage(android.os.Message) */
		@Override
		public void handleMessage(Message msg) {
			resetToToday();
			// 休止中でなければ次回のリフレッシュを予約
			if (refreshHandler != null) {
				refreshHandler.scheduleRefresh(DateUtils.MINUTE_IN_MILLIS);
			}
		}
	}
}
