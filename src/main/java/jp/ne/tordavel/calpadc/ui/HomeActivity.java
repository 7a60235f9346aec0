/*
 * Base class for the calendar screens. It makes the action bar's home area open a popup for
 * switching between calendar views, and hands the choice to the subclass's onMenuItemSelected.
 * While resumed, it listens for the widget update-view broadcast and passes it to onTimeChanged,
 * which subclasses override. On API 35 and above it also draws behind transparent system bars and
 * pads a given view by the system bar insets. Subclasses must supply getCurrentDay.
 */
package jp.ne.tordavel.calpadc.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.widget.WidgetActions;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.PrirotorActivity;

/**
 * 各種カレンダー表示のアクティビティで共通の処理を実装した基底クラス
 * メニュー(ホーム表示)やアクションバーの共通実装を提供
 */
@SuppressLint("NewApi")
public abstract class HomeActivity extends PrirotorActivity {

	private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onMfwResume for the widget update-view action; subclasses react
			// by overriding onTimeChanged.
			onTimeChanged(intent);
		}
	};

	/** 画面生成時の処理 */
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		// 親クラスに処理を振る
		super.onMfwCreate(savedInstanceState);

		// Edge-to-Edge対応：API 35以上で有効化
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			applyEdgeToEdge();
		}

		// ActionBarに対し、ホームボタン(メニュー表示対象)かつアイコンなしで設定
		ActionBar bar = getActionBar();
		if (bar != null) {
			// Enabling the home button makes a tap on that area reach onOptionsItemSelected as
			// android.R.id.home, which opens the popup. The transparent drawable replaces the icon
			// but leaves the area tappable.
			bar.setHomeButtonEnabled(true);
			Resources res = getResources();
			int color = res.getColor(android.R.color.transparent);
			Drawable transparent = new ColorDrawable(color);
			bar.setIcon(transparent);
		}
	}

	/** 表示の都度ウィジェットの変更を検知するブロードキャストレシーバの登録 */
	@Override
	public void onMfwResume() {
		// 親クラスに処理を振る
		super.onMfwResume();

		// ブロードキャストレシーバにフィルタを登録
		IntentFilter filter = new IntentFilter(WidgetActions.updateViewAction(this));

		// 表示時、ブロードキャストレシーバを登録
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// API 34以上の場合
			registerReceiver(timeChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// API 34未満の場合
			registerReceiver(timeChangeReceiver, filter);
		}
	}

	/** 一時停止時にはブロードキャストレシーバを解除 */
	@Override
	public void onMfwPause() {
		// 親クラスに処理を振る
		super.onMfwPause();

		// ブロードキャストレシーバを解除
		unregisterReceiver(timeChangeReceiver);
	}

	/** Edge-to-Edge対応：WindowInsetsを設定 */
	@Override
	protected void setupInsets(View targetView) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// The padding is reapplied each time insets are dispatched to the view. Below API 35
			// no listener is set, and the view keeps the padding from its layout.
			ViewCompat.setOnApplyWindowInsetsListener(targetView, (v, insets) -> applyWindowInsets(v, insets));
		}
	}

	/** Edge-to-Edge対応：ステータスバーとナビゲーションバーを透明化 */
	@SuppressWarnings("deprecation")
	private void applyEdgeToEdge() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
			getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
			// These layout flags let content extend under the status and navigation bars;
			// setupInsets pads it back in.
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			);
		}
	}

	/** Edge-to-Edge対応：WindowInsetsの適用処理 */
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		// The full system-bar inset on each side becomes padding; for example, a 24px status bar
		// gives 24px of top padding. The insets are returned unchanged rather than consumed.
		v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		return insets;
	}

	/** メニュー押下時の処理 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

			// ホーム表示を押下
			case android.R.id.home:
				showHomeMenu();
				return true;

			// システム
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** ブロードキャストを受信した場合の処理 */
	public void onTimeChanged(Intent intent) {
	}

	/**
	 * ホームメニュー(スピナーとしての)を表示。
	 * ActionBarとPopupMenuを組み合わせ、ActionBar領域でPopupMenuを開くようする。
	 */
	protected void showHomeMenu() {
		ImageView nav = (ImageView) findViewById(android.R.id.home);
		PopupMenu navMenu = new PopupMenu(this, nav);

		// メニューを取得
		navMenu.inflate(R.menu.home_menu);

		// 現在選択されているアクティビティをdisabledに
		if (this instanceof MonthActivity) {
			// The entry for the screen already showing is disabled, so it cannot be reopened from
			// the popup.
			MenuItem item = navMenu.getMenu().findItem(R.id.month_view);
			item.setEnabled(false);
		} else if (this instanceof WeekActivity) {
			MenuItem item = navMenu.getMenu().findItem(R.id.week_view);
			item.setEnabled(false);
		} else if (this instanceof FullDayActivity) {
			MenuItem item = navMenu.getMenu().findItem(R.id.day_view);
			item.setEnabled(false);
		} else if (this instanceof AgendaActivity) {
			MenuItem item = navMenu.getMenu().findItem(R.id.agenda_view);
			item.setEnabled(false);
		}

		// メニュータップ時のハンドリング
		navMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The click goes through onMenuItemSelected with feature id 999, so the same
				// switch on item ids that serves the options menu also handles popup choices.
				int featureId = 999;
				return HomeActivity.this.onMenuItemSelected(featureId, item);
			}
		});

		// ポップアップを表示
		navMenu.show();
	}

	/** 現在表示時の日付を取得 */
	public abstract long getCurrentDay();

	/**
	 * 戻るボタン有効化する？
	 * @return 有効化するときはtrue
	 */
	public boolean isBackEnabled() {
		// Defaults to false; subclasses may override it.
		return false;
	}
}
