/*
 * Displays a scrolling column of month cards, each holding a freshly built MonthView for one month
 * start taken from dates. initDates fills that list around beginTime. refreshView rebuilds the
 * list, notifies the adapter and jumps to the centre entry, and it runs on every resume, while
 * pause empties the list. The title bar follows the first visible card whenever scrolling changes
 * state, and the date-based menu actions use that same first visible month. beginTime comes from
 * saved state, from the launching intent's "beginTime" extra, or from the current time.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prirotor.core.PrirotorHost;
import app.prirotor.core.DateFormatter;
import app.calendar.date.DateArithmetic;
import app.picker.DatePickerDialog;
import app.calendar.ui.TitleBarController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.view.MonthView;

/**
 * Shows a vertical list of month cards centred on the month of beginTime, monthRange months
 * either way.
 */
public class CardViewActivity extends HomeActivity {
    private TitleBarController actionBarHelper;
    private RecyclerView recyclerView;
    /**
     * Months shown on each side of beginTime's month. It is also the index refreshView scrolls to.
     */
    private int monthRange = 120;
    /**
     * Epoch milliseconds anchoring the list. It changes only on create, on a picked date and on
     * the current-month action, never when the user scrolls.
     */
    private long beginTime;
    /**
     * Month-start Date objects in ascending order, read by position in the adapter. The list is
     * empty before the first resume and while paused.
     */
    private List dates = new ArrayList();
    private DateFormatter dateFormatter;

    /**
     * Adapter reading its items straight from dates. Its holders are always CardViewHolder
     * instances inflated from the card_view layout.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            return dates.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMonth((CardViewHolder)holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            detachMonth((CardViewHolder) holder);
        }

        // Builds a new MonthView on every bind instead of reusing the card's existing one, and
        // gives it a swipe listener that ignores swipes.
        public void bindMonth(CardViewHolder cardViewHolder, int position) {
            MonthView monthView = new MonthView(CardViewActivity.this,
                    new MonthView.MonthSwipeListener() {
                        @Override
                        public void onSwipe(MonthView aMonthView, long monthStart, int numMonths) {

                        }
                    });

            Date date = (Date)dates.get(position);
            TextView title = (TextView)cardViewHolder.itemView.findViewById(R.id.title);
            // The card title is the month abbreviation of the entry's start time.
            title.setText(dateFormatter.formatMonthAbbrev(date.getTime()));

            FrameLayout.LayoutParams monthViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            monthView.setLayoutParams(monthViewLayoutParams);
            monthView.setMonth(date.getTime());

            FrameLayout body = (FrameLayout)cardViewHolder.itemView.findViewById(R.id.body);
            // A rebound card still holds the previous month's view as child 0. It is destroyed and
            // removed first, so body only ever holds one MonthView, which detachMonth relies on
            // when it reads child 0.
            View monthViewCurrent = body.getChildAt(0);
            if (monthViewCurrent != null) {
                ((MonthView)monthViewCurrent).destroy();
                body.removeAllViews();
            }

            body.setBackgroundColor(Color.RED);
            body.addView(monthView);

            // Each card keeps one listener on the shared RecyclerView, replaced on every bind and
            // removed when the card is recycled. Every bound month has its cursor cleared whenever
            // the scroll state changes.
            recyclerView.removeOnScrollListener(cardViewHolder.scrollListener);
            cardViewHolder.scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // The listener captures this bind's monthView, which is why it is swapped on
                    // each rebind.
                    monthView.clearCursor();
                }
            };
            recyclerView.addOnScrollListener(cardViewHolder.scrollListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.card_view, parent, false);
            return new CardViewHolder(view);
        }

        // Called on recycle. It unhooks the card's scroll listener from the shared RecyclerView
        // and destroys its MonthView. The destroyed view stays inside body until the next
        // bindMonth removes it.
        public void detachMonth(CardViewHolder cardViewHolder) {
            super.onViewRecycled(cardViewHolder);

            if (cardViewHolder != null) {
                recyclerView.removeOnScrollListener(cardViewHolder.scrollListener);
                View itemView = cardViewHolder.itemView;
                if (itemView != null) {
                    FrameLayout body = (FrameLayout)itemView.findViewById(R.id.body);
                    MonthView month = (MonthView)body.getChildAt(0);
                    if (month != null) {
                        month.destroy();
                    } else {
                        Log.d("Prirotor", "detach month view null");
                    }
                }
            }
        }
    };

    /**
     * Holds the exact scroll listener registered for the card's current month, so that instance
     * can be removed later. It is null before the first bind.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        RecyclerView.OnScrollListener scrollListener;

        public CardViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Position of the top visible card, used for the title and for every date-based menu action.
     * When no item reports as first visible, the position after the last visible one is used,
     * clamped to the last index. For example, with nothing laid out both lookups give -1 and index
     * becomes 0.
     */
    private Date getFirstVisibleDate() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int index = layoutManager.findFirstVisibleItemPosition();
        if (index < 0) {
            index = layoutManager.findLastVisibleItemPosition() + 1;
            if (index >= dates.size()) {
                index = dates.size() - 1;
            }
        }
        return  (Date)dates.get(index);
    }

    /**
     * Rebuilds the months around beginTime and jumps to index monthRange. initDates puts
     * beginTime's month at that index.
     */
    private void refreshView() {
        initDates();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(monthRange);
        actionBarHelper.updateTitle(beginTime);
    }

    /**
     * Fills dates with 2 * monthRange + 1 consecutive month starts, beginning monthRange months
     * before beginTime's month. With monthRange = 120 that gives 241 entries, and entry 120 is
     * beginTime's month.
     */
    public void initDates() {
        // Truncating to the month start before stepping puts every entry on day one of its month.
        Date start = DateArithmetic.truncate(new Date(beginTime), Calendar.MONTH);
        start = DateArithmetic.addMonths(start, -monthRange);
        // The list is cleared before refilling, so repeated refreshView calls never append a
        // second run of months.
        dates.clear();
        for (int i = 0; i < monthRange * 2 + 1; i ++) {
            dates.add(start);
            start = DateArithmetic.addMonths(start, 1);
        }
    }

    @Override
    public void onMfwCreate(Bundle savedState) {
        super.onMfwCreate(savedState);
        PrirotorHost componentWrapper = getCoreComponent();
        dateFormatter = componentWrapper.createDateFormatter();

        setContentView(R.layout.card_activity);
        setupInsets(findViewById(android.R.id.content));

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        actionBarHelper = new TitleBarController(this);
        actionBarHelper.setupActionBar(getActionBar());
        actionBarHelper.setTitleText(getString(R.string.card_view));

        // Saved state is checked first. Without it the intent extra is used, defaulting to the
        // current time.
        if (savedState != null) {
            beginTime = savedState.getLong("beginTime");
        } else {
            Intent intent = getIntent();
            beginTime = intent.getLongExtra("beginTime", System.currentTimeMillis());
        }

        // The title follows the top card only when the scroll state changes, not on every scrolled
        // pixel. onScrolled adds nothing beyond the default.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
           }

           @Override
           public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
               super.onScrollStateChanged(recyclerView, newState);
               Date firstVisible = getFirstVisibleDate();
               actionBarHelper.updateTitle(firstVisible.getTime());
           }
       });
    }

    @Override
    public void onMfwResume() {
        super.onMfwResume();
        // The list is rebuilt and recentred on beginTime on every resume, so a scroll position
        // left before pausing is not restored.
        refreshView();
    }

    /**
     * The list is emptied while paused and rebuilt in onMfwResume. Anything that reads the
     * first visible date must run while resumed.
     */
    @Override
    public void onMfwPause() {
        super.onMfwPause();
        // Emptying the list and notifying makes the adapter report zero items until onMfwResume
        // rebuilds it.
        dates.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.card_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        PrirotorHost coreComponentWrapper = getCoreComponent();
        // Read before the switch for every item, including items that never use it, so the list
        // must be non-empty whenever the menu is used.
        Date firstVisible = getFirstVisibleDate();
        switch (itemId) {
            case R.id.goto_date: {
                // The list is rebuilt only when the picker reports a date. The menu handler itself
                // returns at once.
                coreComponentWrapper.showDatePicker(new DatePickerDialog.DateSelectedListener() {
                    @Override
                    public void onDateSelected(DatePickerDialog sender, long date) {
                        beginTime = date;
                        refreshView();
                    }
                });
                return true;
            }

            case R.id.setting: {
                coreComponentWrapper.openSettings();
                return true;
            }

            case R.id.new_event: {
                // The date-based actions pass the start of the top visible month, not beginTime.
                coreComponentWrapper.createEvent(firstVisible.getTime(), TargetType.MONTH_VIEW);
                return true;
            }

            case R.id.day_view: {
                coreComponentWrapper.openDayView(firstVisible.getTime(), null);
                return true;
            }

            case R.id.week_view: {
                coreComponentWrapper.openWeek(firstVisible.getTime());
                return true;
            }

            case R.id.agenda_view: {
                coreComponentWrapper.openAgenda();
                return true;
            }

            // Recentres on the current month by resetting beginTime, the same path a picked date
            // takes.
            case R.id.current_month: {
                beginTime = System.currentTimeMillis();
                refreshView();
                return true;
            }

            case R.id.search: {
                coreComponentWrapper.openAgendaSearch();
                return true;
            }

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only beginTime is stored, so recreation returns to the last picked or current month, not
        // to the scrolled position.
        outState.putLong("beginTime", beginTime);
    }

    /**
     * Reports the start of the top visible month as the current day.
     */
    @Override
    public long getCurrentDay() {
        Date date = getFirstVisibleDate();
        return date.getTime();
    }
}
