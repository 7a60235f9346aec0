/*
 * Shows one week as a grid of two columns by four rows of day boxes, filled across or down
 * depending on the theme. setWeekStart dates the boxes one day apart from the given start, so the
 * eighth box holds the day after a seven-day week. setEvents empties each box, adds every event to
 * each box from its start day to its end day, and lays out the grid again with the current bounds.
 */
package jp.ne.tordavel.calpadc.renderer.widget;

import android.graphics.RectF;
import android.text.format.Time;

import java.util.List;

import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.theme.BlockRendererTheme;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.calendar.render.RenderContext;

import sources.EventItem;

import util.CalendarUtils;

import app.calendar.widget.EventBoxWidget;

/**
 * 1週の表示に複数の日付ボックスを持つエレメントです。
 */
public class WeekGridWidget extends GridWidget {
	private Logger log = LoggerFactory.getLogger(WeekGridWidget.class);

	private DayBoxWidget[] dayBoxes;
	private List events;
	private long weekStart;

	public WeekGridWidget(RenderContext context) {
		super(context, 2, 4, ((WeekRendererTheme) context.getTheme()).isLeftToRight() ? Direction.LEFT_TO_RIGHT : Direction.TOP_TO_BOTTOM);
		WeekRendererTheme theme = (WeekRendererTheme) context.getTheme();

		// Eight boxes match the 2 by 4 cells, and every box draws all of its blocks.
		dayBoxes = new DayBoxWidget[8];
		for (int i = 0; i < 8; i++) {
			DayBoxWidget dayBox = new DayBoxWidget(context);
			dayBox.setDrawAllBlocks(true);
			dayBox.setStyle(DayBoxWidget.Style.DAYNAME_THEN_DATE_RIGHT);
			dayBoxes[i] = dayBox;
		}
		addChildren(dayBoxes);

		setGridVisible(true);
		setGridColor(theme.getBorderColor());

		setBackground(null);
	}

	@Override
	public synchronized void layout(RectF bounds) {
		super.layout(bounds);
		for (int i = 0; i < getCellCount(); i++) {
			RectF cell = getCell(i);
			dayBoxes[i].layout(cell);
		}
	}

	public DayBoxWidget[] getDayBoxes() {
		return dayBoxes;
	}

	/**
	 * 週の開始日時を設定します。
	 */
	public void setWeekStart(long weekStart) {
		this.weekStart = weekStart;

		Time day = new Time();
		day.set(weekStart);
		for (int i = 0; i < getCellCount(); i++) {
			DayBoxWidget box = dayBoxes[i];
			box.setDate(day.toMillis(true));
			box.setOtherMonth(false);

			// normalize rolls the day over month and year ends; e.g. 31 January plus one becomes 1
			// February.
			day.monthDay++;
			day.normalize(true);
		}
	}

	public synchronized void setEvents(List events, List folders) {
		BlockRendererTheme theme = (WeekRendererTheme) getTheme();
		this.events = events;

		EventManager.syncFolders(folders, events, true);

		// 一旦すべてのブロックを削除
		for (DayBoxWidget box : dayBoxes) {
			box.clearChildren();
		}

		// first is the day number of box 0; start and end days are made relative to it.
		int first = CalendarUtils.getDayNumber(dayBoxes[0].getDate());
		for (EventItem eventItem : (List<EventItem>) events) {
			// The start and end days are read only after this call.
			eventItem.computeUtcOffset();
			
			EventBoxWidget box = null;

			int startDay = eventItem.getStartDay();
			int endDay = eventItem.getEndDay();

			int base = startDay - first;
			// The all-day end is exclusive, so it is stepped back before the cap to the last box.
			int duration = endDay - first;
			if (eventItem.isAllDay()) {
				duration--;
			}
			if (duration > dayBoxes.length - 1) {
				duration = dayBoxes.length - 1;
			}
			// An event that starts before the week is clamped to box 0; e.g. a timed event from
			// first - 3 to first + 1 fills boxes 0 and 1.
			if (base < 0) {
				base = 0;
			}

			// イベントを期間内の日付枠に追加する
			for (int j = base; j <= duration; j++) {
				if (!(0 <= j && j < dayBoxes.length)) {
					continue;
				}
				DayBoxWidget dayBox = dayBoxes[j];

				dayBox.addEvent(eventItem);
				if (eventItem.getFolder().isTextVisible()) {
					box = new EventBoxWidget(getContext(), eventItem, theme.getEventBoxTheme(), theme.getEventTextSize());
					box.setShowDate(true);
					box.setDayBox(dayBox);

					dayBox.getBlocks().add(box);
				}
			}
		}

		for (DayBoxWidget dayBox : dayBoxes) {
			dayBox.updateBgColor(folders, true);
		}
		
		// A new layout gives the added blocks their positions; it uses the bounds from the last
		// layout.
		layout(getBounds());
	}
}
