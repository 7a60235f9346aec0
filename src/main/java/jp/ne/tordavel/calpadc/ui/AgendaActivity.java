/*
 * Shows the user's events in a list, either as an agenda from the start of the current week to 30
 * days past now, or, when started with the searchMode extra, as text search results over a window
 * that widens by a year on each side each time the expand button is pressed. Each resume runs
 * reload, which reads SettingsHolder from the core, resets baseTime and windowStart to the present
 * and submits one EventQuery. The query callback posts back through handler, and showEvents then
 * hands the items and the selected folders to AgendaAdapter. Menu, context menu and key handlers
 * forward to PrirotorHost, EventActions or the calendar picker, whose result is saved and triggers
 * another reload.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.ui.EventActions;
import app.prirotor.core.PrirotorHost;

import calendar.view.AgendaAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.model.EventFolder;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;

import net.cytalia.mfw.interfaces.IPersistent;

import util.CalendarUtils;

import sources.EventItem;

public class AgendaActivity extends HomeActivity implements AdapterView.OnItemClickListener,
		TextWatcher {

	/**
	 * Persisted through the core's getModel and saveModel; folders stays null until the calendar
	 * picker returns a list.
	 */
	public static class SettingsHolder implements Serializable, IPersistent {
		private List<EventFolder> folders;

		public List<EventFolder> getFolders() {
			return folders;
		}

		public void setFolders(List<EventFolder> folders) {
			this.folders = folders;
		}

	}

	/**
	 * Request code that ties the calendar picker started from the select_calendars menu item to
	 * the branch in onActivityResult that stores its folder list.
	 */
	private static final int RC_SETTINGS = 1001;

	private AgendaAdapter adapter;

	private LinearLayout searchBar;

	private TextView searchText;

	private ListView listView;

	/**
	 * Time of the last reload and the anchor for the agenda window, the title date, and the search
	 * and prefetch ranges. Only updateBaseTime sets it, so an open list stays on the old day until
	 * the next reload.
	 */
	private long baseTime;

	/**
	 * Read once from the intent in onMfwCreate; switching modes goes through openSearch, which
	 * starts a new instance instead of flipping this flag.
	 */
	private boolean searchMode = false;

	private long windowStart;

	private SettingsHolder settings;
	
	private TextView rangeLabel;
	
	private Button expandButton;
	
	/**
	 * Created along with the activity, so it posts to the UI thread; query callbacks go through it
	 * before they touch the adapter or views.
	 */
	private Handler handler = new Handler();
	
	// 検索範囲の拡大状態（1年単位）
	private int expansionLevel = 0;

	// 次の1年分の検索範囲拡大
	private void expandSearchRange() {
		// Each press raises the level by one, so the next search reaches one more year back and
		// one more year forward. The level is never reset within this instance; a search opened
		// through openSearch starts again at 0.
		expansionLevel++;
		Log.d("AgendaActivity", "expandSearchRange called, extension level: " + expansionLevel);
		
		// ユーザーにメッセージ表示
		String message = getString(R.string.expanding_search_range, expansionLevel);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		Log.d("AgendaActivity", "Toast message shown: " + message);
		
		// データをプリフェッチ
		prefetchExtendedData();
		
		// 検索モード時のみ再検索を実行
		if (searchMode) {
			Log.d("AgendaActivity", "Search mode active, performing search");
			search(searchText.getText().toString());
		} else {
			Log.d("AgendaActivity", "Not in search mode");
		}
	}

	/**
	 * The range runs from the week start, not from baseTime, so earlier days of the current week
	 * are included, to 30 days after baseTime as the title says.
	 */
	private void loadEvents() {
		int days = CalendarUtils.daysBetween(windowStart, baseTime);
		EventQuery eq = EventQuery.createRange(windowStart, days + 30, null);
		getEventManager().submitQuery(eq, new EventManager.ResultCallback() {
			public void onResult(final EventQuery eq, final List items) {
				// The callback is not assumed to run on the UI thread, so showEvents is posted
				// through handler.
				handler.post(new Runnable() {
					public void run() {
						showEvents(items);
					}
				});
			}
		});
	}
	
	// 段階的にデータをプリフェッチ
	private void prefetchExtendedData() {
		// Requests every year from 1 up to expansionLevel, not only the newest. A level of 2
		// issues four queries: the first year back, the first year ahead, the second year back and
		// the second year ahead. Level 0 issues none.
		Log.d("AgendaActivity", "prefetchExtendedData started, extension level: " + expansionLevel);
		
		// 段階的に範囲を拡大してプリフェッチ
		for (int level = 1; level <= expansionLevel; level++) {
			// 前方向に遡る（過去のデータを段階的に取得）
			long startTime = baseTime - (365 * 24 * 60 * 60 * 1000L * level);
			// For level 2 the past slice runs from 730 to 365 days before baseTime, and the future
			// slice runs from 365 to 730 days after it.
			long endTime = baseTime - (365 * 24 * 60 * 60 * 1000L * (level - 1));
			
			// 後方向に進む（未来のデータを段階的に取得）
			long futureStartTime = baseTime + (365 * 24 * 60 * 60 * 1000L * (level - 1));
			long futureEndTime = baseTime + (365 * 24 * 60 * 60 * 1000L * level);
			
			Log.d("AgendaActivity", "Prefetching year " + level + ", past: " + 
					new java.util.Date(startTime) + " to " + new java.util.Date(endTime) +
					", future: " + new java.util.Date(futureStartTime) + " to " + new java.util.Date(futureEndTime));
			
			// 過去1年分
			prefetchRange(startTime, endTime);
			
			// 未来1年分
			prefetchRange(futureStartTime, futureEndTime);
		}
	}
	
	// 指定範囲でプリフェッチ
	private void prefetchRange(long from, long to) {
		// 日数計算（from/toはミリ秒なので日数に変換）
		int days = (int)((to - from) / (24 * 60 * 60 * 1000L));
		Log.d("AgendaActivity", "prefetchRange: " + days + " days from " + new java.util.Date(from));
		
		// プリフェッチクエリ（結果表示なし）
		EventQuery eq = EventQuery.createRange(from, days, null);
		// With the one-year slices from prefetchExtendedData, days is 365. The results are never
		// shown; the callback only logs their count.
		getEventManager().submitQuery(eq, new EventManager.ResultCallback() {
			public void onResult(final EventQuery eq, final List items) {
				Log.d("AgendaActivity", "Prefetch completed, found " + items.size() + " events for range");
				// プリフェッチなので表示しない
			}
		});
	}

	private void reload() {
		// The saved settings are read again on every call, so folders stored by onActivityResult
		// reach showEvents. When nothing is saved, a new holder with null folders is used.
		settings = (SettingsHolder) getCoreComponent().getModel(SettingsHolder.class);
		if (null == settings) {
			settings = new SettingsHolder();
		}
		// The time must be refreshed before querying, because both the agenda window and the
		// search window are measured from baseTime.
		updateBaseTime();
		
		// Search mode reruns the current text instead of loading the agenda, and leaves the title
		// to the search callback.
		if (searchMode) {
			search(searchText.getText().toString());
		} else {
			loadEvents();
			updateTitle();
		}
	}

	private void updateBaseTime() {
		baseTime = System.currentTimeMillis();
		windowStart = app.prirotor.core.CalendarUtils.getWeekStartMillis(baseTime, 1);
	}

	private void showEvents(List<EventItem> items) {
		adapter.setEvents(items, settings.getFolders());
	}

	private void updateTitle() {
		PrirotorHost coreComponent = getCoreComponent();
		String ds = coreComponent.createDateFormatter().formatDate(baseTime);
		// This 30 must match the 30 days added in loadEvents, or the title will misstate the
		// range.
		String title = String.format("%s + %d%s", ds, 30, getString(R.string.days));
		setTitle(title);
	}

	public void search(String pattern) {
		// Set at once, so the title marks a search while the query runs; the callback later adds
		// the hit count.
		setTitle(getString(R.string.search));
		
		// パターンが空の場合は結果も空にする
		if (pattern.length() == 0) {
			// An empty pattern clears the list without a query; the range label and the expand
			// button keep whatever the last result set.
			adapter.setEvents(new ArrayList<EventItem>(), settings.getFolders());
			return;
		}
		
		// 段階的拡張（1年=365日ごと）で検索範囲を拡大
		long startTime = baseTime - (365 * expansionLevel + 365) * 24 * 60 * 60 * 1000L;  // 1年 × 拡大レベル + 1年
		
		// 日数：過去側（拡大レベル+1）年分と未来側（拡大レベル年+120日）分
		int days = 730 * expansionLevel + 485;
		
		// Worked range: at level 0 the query starts 365 days before baseTime and spans 485 days,
		// so it ends 120 days after. At level 1 it starts 730 days back and spans 1215 days, so it
		// ends 485 days ahead. Each level adds 365 days on each side.
		EventQuery eq = EventQuery.createRange(startTime, days, pattern);
		getEventManager().submitQuery(eq, new EventManager.ResultCallback() {
			public void onResult(final EventQuery eq, final List items) {
				handler.post(new Runnable() {
					public void run() {
						showEvents(items);
						
						// 検索範囲を表示
						long start = eq.getStartTime();
						long end = eq.getEndTime();
						String timeRange = DateUtils.formatDateRange(AgendaActivity.this, start, end, 
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
						
						// 検索結果とステータスを表示
						String resultTitle = getString(R.string.search) + " (" + items.size() + ")";
						
						// 検索範囲拡大レベルが0より大きい場合は表示
						if (expansionLevel > 0) {
							resultTitle += " [+" + expansionLevel + getString(R.string.years_suffix) + "]";
						}
						
						// Example: 12 hits at level 2 give the search string, then (12), then [+2
						// and the years suffix]. The expand button appears only after a result
						// arrives, so expandSearchRange can run only once a search has completed.
						setTitle(resultTitle);
						rangeLabel.setText(timeRange);
						
						// 検索範囲拡大ボタンを表示
						expandButton.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	public void openSearch() {
		// Finishes this instance before starting a new one with the searchMode extra. The search
		// screen therefore begins with expansionLevel at 0, and going back from it does not return
		// to this agenda.
		finish();
		Intent intent = new Intent();
		intent.setClass(this, AgendaActivity.class);
		intent.putExtra("searchMode", true);
		startActivity(intent);
	}

	public void afterTextChanged(Editable s) {
		// Every edit submits a new search with the whole field text; this is the only one of the
		// three watcher callbacks that does anything.
		search(searchText.getText().toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public long getCurrentDay() {
		// Returns the current clock, not baseTime, so it can differ from the day the list was
		// loaded for.
		return System.currentTimeMillis();
	}

	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);
		setContentView(R.layout.agenda_activity);
		setupInsets(findViewById(android.R.id.content));
		listView = (ListView) findViewById(R.id.list);
		adapter = new AgendaAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		searchText = (TextView) findViewById(R.id.search_text);
		rangeLabel = (TextView) findViewById(R.id.range);
		expandButton = (Button) findViewById(R.id.expand_button);
		// Hidden in both modes at start; only the search callback makes it visible.
		expandButton.setVisibility(View.GONE);
		searchText.addTextChangedListener(this);
		
		// 検索範囲拡大ボタンのリスナー
		expandButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				expandSearchRange();
			}
		});
		searchMode = getIntent().getBooleanExtra("searchMode", false);
		if (searchMode) {
			searchBar.setVisibility(View.VISIBLE);
			expandButton.setVisibility(View.GONE); // 初期状態では非表示
		} else {
			searchBar.setVisibility(View.GONE);
			expandButton.setVisibility(View.GONE); 
		}

		registerForContextMenu(listView);
	}

	@Override
	public void onMfwResume() {
		super.onMfwResume();
		// Each resume reloads, and this is also the first load after onMfwCreate.
		reload();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RC_SETTINGS:
			if (resultCode == RESULT_OK) {
				// The picker's folder list replaces the stored one and is saved before reload,
				// because reload reads settings back from the core.
				settings.setFolders((List<EventFolder>)data.getSerializableExtra("folders"));
				getCoreComponent().saveModel(settings);
				reload();
			}
			break;
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// cmi.position indexes the list view, the same position onCreateContextMenu used to build
		// this menu.
		EventItem ei = (EventItem) listView.getItemAtPosition(cmi.position);
		
		EventActions.ActionCallback callback = new EventActions.ActionCallback() {
			public void onDone() {
				// After an action the list is reloaded: the search results in search mode, else the
				// date range.
				reload();
			}
		};
		
		return EventActions.handleMenuSelection(this, ei, item.getItemId(), callback);
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo cmi) {
		super.onCreateContextMenu(menu, view, cmi);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(jp.ne.tordavel.prirotor.R.menu.agenda_row_menu, menu);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) cmi;
		EventItem ei = (EventItem) listView.getItemAtPosition(acmi.position);
		menu.setHeaderTitle(ei.getTitle());
		
		// Items in the modifiable group are enabled only when isModifiable holds.
		menu.setGroupEnabled(R.id.modifiable, ei.isModifiable());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(jp.ne.tordavel.prirotor.R.menu.agenda_view_menu, menu);

		if (searchMode) {
			// The search item is hidden in search mode, since this screen already is a search.
			menu.findItem(R.id.search).setVisible(false);
		}
		return true;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		EventItem item = (EventItem) adapter.getItem(position);
		getCoreComponent().startEventView(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			openSearch();
			break;
		}
		// The search key opens the search screen but still falls through to super, so the return
		// value comes from super.
		return super.onKeyDown(keyCode, event);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		PrirotorHost c = getCoreComponent();
		switch (item.getItemId()) {
		case R.id.day_view:
			c.openDayView(System.currentTimeMillis(), null);
			return true;
		case R.id.week_view:
			c.openWeek(System.currentTimeMillis());
			return true;
		case R.id.month_view:
			c.openMonth(System.currentTimeMillis());
			return true;
		case R.id.select_calendars:
			Intent intent = new Intent(this, SelectCalendarActivity.class);
			// The current selection goes to the picker; it is null until a picker result has been
			// saved. RC_SETTINGS routes the answer to onActivityResult.
			intent.putExtra("folders", (Serializable) settings.getFolders());
			startActivityForResult(intent, RC_SETTINGS);
			return true;
		case R.id.setting:
			c.openSettings();
			return true;
		case R.id.new_event:
			c.createEvent(System.currentTimeMillis(), null);
			return true;
		case R.id.search:
			openSearch();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public boolean isBackEnabled() {
		return true;
	}

	public void onTimeChanged(Intent intent) {
		super.onTimeChanged(intent);
		// Reloads so that baseTime, windowStart and the title are recomputed from the current
		// clock.
		reload();
	}

}
