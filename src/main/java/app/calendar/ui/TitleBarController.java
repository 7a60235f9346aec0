/*
 * Custom action-bar title for the home screens: a date text view that shows the formatted current
 * day and, when tapped, opens a popup of calendar views. The popup disables the entry for the view
 * the hosting activity already shows. When the user picks an entry, it asks the host controller to
 * open that view at the activity's current day. setupActionBar must be called to place the
 * inflated view in the action bar.
 */
package app.calendar.ui;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.ui.AgendaActivity;
import jp.ne.tordavel.calpadc.ui.CardViewActivity;
import jp.ne.tordavel.calpadc.ui.FullDayActivity;
import jp.ne.tordavel.calpadc.ui.HomeActivity;
import jp.ne.tordavel.calpadc.ui.HorizontalMonthActivity;
import jp.ne.tordavel.calpadc.ui.MonthActivity;
import jp.ne.tordavel.calpadc.ui.WeekActivity;

public class TitleBarController
{
	private final View titleView;
	private final TextView dateView;
	private final PrirotorHost controller;
	private HomeActivity activity;

	public TitleBarController(HomeActivity activity)
	{
		// Inflated with no parent; setupActionBar attaches it with match-parent layout params.
		titleView = LayoutInflater.from(activity).inflate(R.layout.title_bar, null);
		dateView = (TextView) titleView.findViewById(R.id.date);
		controller = PrirotorCore.fromContext(activity);

		dateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewMenu();
			}
		});
		this.activity = activity;
	}
	
	public void setupActionBar(ActionBar actionBar)
	{
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setDisplayShowCustomEnabled(true);
		// Hides the default title so only the custom view appears.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(titleView, lp);
	}
	
	public void updateTitle(long time)
	{
		// Also copies the text into the activity title, whereas setTitleText changes only the
		// view.
		dateView.setText(controller.createDateFormatter().formatDate(time));
		activity.setTitle(dateView.getText());
	}
	
	public void setTitleText(String text)
	{
		dateView.setText(text);
	}
	
	public void showViewMenu()
	{
		PopupMenu popup = new PopupMenu(activity, dateView);
		popup.inflate(R.menu.home_menu);
		// Both month activities disable the same month entry.
		if (activity instanceof MonthActivity || activity instanceof HorizontalMonthActivity) {
			popup.getMenu().findItem(R.id.month_view).setEnabled(false);
		} else if (activity instanceof WeekActivity) {
			popup.getMenu().findItem(R.id.week_view).setEnabled(false);
		} else if (activity instanceof FullDayActivity) {
			popup.getMenu().findItem(R.id.day_view).setEnabled(false);
		} else if (activity instanceof AgendaActivity) {
			popup.getMenu().findItem(R.id.agenda_view).setEnabled(false);
		} else if (activity instanceof CardViewActivity) {
			popup.getMenu().findItem(R.id.card_view).setEnabled(false);
		}
		popup.show();
		// Registered after show() but before any tap can arrive; returning false leaves the click
		// unconsumed.
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The agenda view opens without this day, while the other views start at it.
				long time = activity.getCurrentDay();
				switch (item.getItemId()) {
					case R.id.week_view:
						controller.openWeek(time);
						break;
					case R.id.month_view:
						controller.openMonth(time);
						break;
					case R.id.day_view:
						controller.openDayView(time, RendererType.FULL_DAY);
						break;
					case R.id.agenda_view:
						controller.openAgenda();
						break;
					case R.id.card_view:
						controller.openCardView(time);
						break;
				}
				return false;
			}
		});
	}
}
