/*
 * Shows one month per page in a horizontal pager: page BASE is the basis month, and other pages
 * are offset from it by whole months. The adapter builds a MonthView for each page, and
 * setPrimaryItem tracks the visible one, clears its cursor and decides whether the banner ad is
 * shown. Swipes inside a MonthView and date jumps both move the pager by a month count through
 * onSwipe. On each resume, if the month-view reversed preference is off, the activity opens the
 * regular month view and finishes instead.
 */
package jp.ne.tordavel.calpadc.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prirotor.core.PrirotorHost;
import app.picker.DatePickerDialog;
import app.calendar.ui.TitleBarController;
import util.CalendarUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.model.PrirotorPreference;
import jp.ne.tordavel.calpadc.view.MonthView;

/**
 * 月表示用ビュー(ページャ対応版)。横スクロールが画面全体でできるようになっている。
 */
public class HorizontalMonthActivity extends HomeActivity
		implements ViewPager.OnPageChangeListener, MonthView.MonthSwipeListener {

	private TitleBarController presenter;	// アクションバー
	private MonthView monthView;			// 月表示用ビュー
	/**
	 * The month shown at page BASE, taken on creation from the intent or from a saved "basisDay".
	 */
	private long basisDay;					// 表示対象日
	private final static int BASE = 5000;	// 表示基準位置

	/**
	 * Stays null when isCoreMissing reports true, which is why every use of it is guarded by a
	 * null check.
	 */
	private AdView adView;				// 広告スペース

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
			return 10000;
		}

		/** 対象位置のページを生成 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Calendar basis = Calendar.getInstance();
			basis.setTimeInMillis(basisDay);
			// The offset is counted in months: page 5003 shows three months after basisDay's
			// month, and 4999 shows the month before.
			basis.add(Calendar.MONTH, position - BASE);
			MonthView view = new MonthView(getBaseContext(), HorizontalMonthActivity.this);

			// 一旦受け付けないようにする
			view.setSwipeDeactivated(true);
			view.setMonth(basis.getTimeInMillis());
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
			monthView = (MonthView) object;
			monthView.clearCursor();

			// 当月より前の月を表示している場合のみ広告を表示する
			if (adView != null) {
				long currentTime = CalendarUtils.getMonthStart(System.currentTimeMillis());
				long shownMonth = monthView.getMonth();
				// The ad shows only for a month before the current one whose view has not loaded
				// yet. For example, in May a still-loading March page shows the banner, while May
				// itself or an already loaded March hides it.
				if (currentTime > shownMonth) {
					// 読込済みでなければ表示
					if (!monthView.isLoaded()) {
						adView.setVisibility(View.VISIBLE);

					// 読込済みならば非表示
					} else {
						adView.setVisibility(View.GONE);
					}
				} else {
					adView.setVisibility(View.GONE);
				}
			}
		}
	};

	/** 画面生成時の処理 */
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		// 親クラスからの処理を実行
		super.onMfwCreate(savedInstanceState);

		// レイアウトを設定
		setContentView(R.layout.horizontal_month_activity);

		// Edge-to-Edge対応
		setupInsets(findViewById(android.R.id.content));

		// 広告ビューを追加
		if (!getCoreComponent().isCoreMissing()) {
			// The ad is built only when the core is present, and it starts hidden so that
			// setPrimaryItem alone decides its visibility.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			FrameLayout frame = (FrameLayout) findViewById(R.id.ad_frame);
			frame.addView(adView);

			// 当初非表示にしておく
			adView.setVisibility(View.GONE);
		}

		// ViewPagerを初期化
		pager = (ViewPager) findViewById(R.id.switcher);
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(pagerAdapter);
		// Starts on the centre page so there is room to scroll in both directions.
		pager.setCurrentItem(BASE);
		pager.setOnPageChangeListener(this);

		// 表示対象日を取得
		long day = getIntent().getLongExtra("beginTime", System.currentTimeMillis());
		basisDay = day;

		// 保存済の表示対象日で上書きする
		if (savedInstanceState != null) {
			// A saved basis takes precedence over the intent's beginTime.
			basisDay = savedInstanceState.getLong("basisDay", day);
		}

		// アクションバーを準備
		presenter = new TitleBarController(this);
		presenter.setupActionBar(getActionBar());
		presenter.updateTitle(basisDay);
	}

	/** 画面表示時の処理 */
	@Override
	public void onMfwResume() {
		// 親クラスに処理を振る
		super.onMfwResume();

		// 設定を確認
		PrirotorPreference preference = getCoreComponent().getPreference();
		boolean reversed = preference.isMonthViewReversed();

		// 設定が有効な場合
		if (reversed) {
			// On every resume the visible view is re-bound to this activity and its renderer is
			// resized. Its month is then reset to now if it was showing the current month, or kept
			// otherwise, and its events are reloaded.
			if (monthView != null) {
				monthView.init(HorizontalMonthActivity.this, HorizontalMonthActivity.this);
				monthView.resizeRenderer();
				if (monthView.isShowingCurrentMonth()) {
					monthView.setMonth(System.currentTimeMillis());
				} else {
					monthView.setMonth(monthView.getMonth());
				}
				monthView.loadEvents();
			}

		// 無効な場合、月表示を開いてfinishによって終了
		} else {
			PrirotorHost host = getCoreComponent();
			// With the preference off, control passes to the regular month view at basisDay and
			// this activity finishes; the return skips the rest of the resume work.
			host.openMonth(basisDay);
			finish();
			return;
		}
	}

	/** メニューを構築 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.month_view_menu, menu);
		// Returns the superclass result instead of true, so whether the menu is shown depends on
		// the superclass.
		return super.onCreateOptionsMenu(menu);
	}

	/** メニュータップ時の処理 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		PrirotorHost host = getCoreComponent();
		long currentTime = System.currentTimeMillis();
		long targetTime;
		switch (id) {

		// 日表示
		case R.id.day_view:
			host.openDayView(monthView.getMonth(), null);
			return true;

		// 週表示
		case R.id.week_view:
			host.openWeek(monthView.getMonth());
			return true;

		// 今月
		case R.id.current_month:
			goToMonth(currentTime);
			return true;

		// 予定一覧
		case R.id.agenda_view:
			host.openAgenda();
			return true;

		// 検索
		case R.id.search:
			host.openAgendaSearch();
			return true;

		// 設定画面
		case R.id.setting:
			host.openSettings();
			return true;

		// 予定の追加
		case R.id.new_event:
			// 現在月が表示された場合、現在日を基準に動作させる。
			// それ以外の月が表示された場合は表示中の月を基準とする。
			targetTime = monthView.isShowingCurrentMonth() ? currentTime : monthView.getMonth();
			host.createEvent(targetTime, TargetType.MONTH_VIEW);
			return true;

		// 日付指定
		case R.id.goto_date:
			host.showDatePicker(new DatePickerDialog.DateSelectedListener() {
				@Override
				public void onDateSelected(DatePickerDialog dialog, long date) {
					goToMonth(date);
				}
			});
			return true;

		// システム
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/** スクロール中はカーソルを消去する */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called on every scroll frame, so the cursor stays cleared while a page is being dragged.
		monthView.clearCursor();
	}

	/** 月のスワイプ検知ハンドラ。指定の月へページャーを移動する */
	@Override
	public void onSwipe(MonthView v, long time, int direction) {
		// The offset is the month count between the shown month and the target, added to the
		// current page; the direction argument is not used.
		int offset = CalendarUtils.monthsBetween(monthView.getMonth(), time);
		pager.setCurrentItem(pager.getCurrentItem() + offset);
	}

	/** ページをめくった場合の処理 */
	@Override
	public void onPageSelected(int position) {
		Calendar moved = Calendar.getInstance();
		moved.setTimeInMillis(basisDay);
		moved.add(Calendar.MONTH, position - BASE);
		// The title comes from basisDay plus the position offset, matching how instantiateItem
		// dates each page.
		presenter.updateTitle(moved.getTimeInMillis());
	}

	/** スクロールも状態変化もハンドリングしないので空で実装 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** 現在表示中の日付を取得 */
	@Override
	public long getCurrentDay() {
		return monthView.getMonth();
	}

	/** 指定に一致する月に遷移 */
	public void goToMonth(long date) {
		// 同じ月ならビットマップを更新
		long currentMonth = monthView.getMonth();
		// Within the same month only the bitmap is redrawn. Otherwise onSwipe moves the pager by
		// the month difference; for example, going from March to a date in June moves it forward
		// from the current page by that count.
		if (CalendarUtils.isSameMonth(currentMonth, date)) {
			monthView.updateBitmap();
			return;

		// 月が進む
		} else if (currentMonth < date) {
			onSwipe(monthView, date, 1);

		// 月が戻る
		} else {
			onSwipe(monthView, date, -1);
		}
	}
}
