/*
 * Draws a compact month calendar: a rounded border, a base layer, a month header and a 7-by-6 grid
 * of day boxes with centred, non-bold dates. setDate stores the selected day, starts the grid at
 * that day's week (using the start-of-week preference) and updates the header. setWeekOf stores a
 * half-open seven-day range. The grid calls back through GridBoxListener when it dates a box and
 * when it lays one out, and both callbacks shade boxes inside that range. setBeginDay inside
 * setDate is what triggers the dating callbacks, so setWeekOf has to run before setDate for the
 * shading to use the new range.
 */
package jp.ne.tordavel.calpadc.renderer.widget;

import android.graphics.Color;
import android.graphics.RectF;

import jp.ne.tordavel.calpadc.renderer.MiniCalendarTheme;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

import app.prirotor.core.PrirotorCore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.calendar.render.RenderContext;

import util.CalendarUtils;

import app.calendar.widget.MonthHeaderRenderer;
import app.calendar.widget.Renderer;
import app.calendar.widget.RoundedRectRenderer;

public class MiniCalendarWidget extends Renderer implements MonthGridWidget.GridBoxListener {
	private final Logger log = LoggerFactory.getLogger(getClass());

	private Renderer borderWidget;
	private Renderer baseWidget;
	private MonthHeaderRenderer headerWidget;
	private MonthGridWidget monthGrid;

	private long selectedDay;
	private long highlightedDay;
	/**
	 * Half-open range [weekStart, weekEnd), written only by setWeekOf.
	 */
	private long weekStart;
	private long weekEnd;

	public MiniCalendarWidget(RenderContext context) {
		super(context);

		borderWidget = new RoundedRectRenderer(context, 2.0f, 0);
		baseWidget = new Renderer(context, 0);

		RendererTheme theme = context.getTheme();

		headerWidget = new MonthHeaderRenderer(context);

		monthGrid = new MonthGridWidget(context, 7, 6, GridWidget.Direction.LEFT_TO_RIGHT);
		monthGrid.setGridColor(Color.TRANSPARENT);
		monthGrid.setStyle(DayBoxWidget.Style.CENTER_DATE);
		monthGrid.setAllHighlighted(false);
		monthGrid.setListener(this);

		addChildren(borderWidget, baseWidget, headerWidget, monthGrid);

		setPadding(4.0f);
		setBackgroundColor(theme.getWidgetFrameColor());
	}

	/**
	 * Today's box returns early so it keeps its own colour; a box dated exactly weekEnd is outside
	 * the range.
	 */
	private void highlightCurrentWeek(DayBoxWidget dayBox, MiniCalendarTheme theme) {
		if (dayBox.isToday()) {
			return;
		}
		long date = dayBox.getDate();
		if (weekStart <= date && date < weekEnd) {
			dayBox.setBackgroundColor(theme.getCurrentWeekBgColor());
		}
	}

	@Override
	public void layout(RectF rect) {
		super.layout(rect);

		RectF content = getContentBounds();
		// Trims both sides equally so the calendar is never wider than twice its height; e.g. 300
		// by 100 gives dx = (300 - 200) / 2 = 50, leaving a 200-wide area.
		if (content.width() / content.height() > 2.0f) {
			float dx = (content.width() - content.height() * 2.0f) / 2.0f;
			content.left += dx;
			content.right -= dx;
		}
		borderWidget.layout(content);

		MiniCalendarTheme theme = (MiniCalendarTheme) getTheme();
		// The frame padding is applied only after the border has been laid out, so the base,
		// header and grid sit inside the border.
		content.inset(theme.getFramePadding(), theme.getFramePadding());
		baseWidget.layout(content);

		RectF headerRect = new RectF(content);
		// The header takes one seventh of the height and its bottom is cut down to a whole pixel;
		// e.g. a height of 140 gives a 20-unit header, and the grid starts below it plus the
		// header margin.
		float headerHeight = content.height() / 7.0f;
		headerRect.bottom = (int) (headerRect.top + headerHeight);
		headerWidget.layout(headerRect);

		RectF grid = new RectF(content);
		grid.top = headerRect.bottom + theme.getHeaderUnderMargin();
		monthGrid.layout(grid);
	}

	public void setDate(long date) {
		selectedDay = CalendarUtils.startOfDay(date);
		int weekStartDay = PrirotorCore.getHost().getPreference().getStartDayOfWeek();
		// The grid begins at the start of the selected day's week, based on the user's preferred
		// first weekday.
		long beginDay = app.prirotor.core.CalendarUtils.computeWeekStart(selectedDay, weekStartDay);
		monthGrid.setReferenceTime(selectedDay);
		monthGrid.setBeginDay(beginDay);
		headerWidget.setDate(selectedDay);
	}

	/**
	 * @param startOfDay 強調表示される週に含まれる日
	 */
	public void setWeekOf(long startOfDay) {
		this.highlightedDay = startOfDay;
		// weekStart comes from CalendarUtils.startOfWeek, which does not take the preference read
		// in setDate, and weekEnd is seven days after it.
		this.weekEnd = CalendarUtils.addDays(this.weekStart = CalendarUtils.startOfWeek(startOfDay), 7);
	}

	@Override
	public void onLayoutBox(MonthGridWidget e, DayBoxWidget dayBox, RectF bounds) {
		MiniCalendarTheme theme = (MiniCalendarTheme) getTheme();

		float shorter = Math.min(bounds.width(), bounds.height());
		float longer = Math.max(bounds.width(), bounds.height());
		// A box taller than it is wide gets its width as the text size; a wide or square box gets
		// 80% of its height; e.g. 30 by 40 gives 30, and 40 by 30 gives 24.
		float size = bounds.height() > shorter ? shorter : shorter * 0.8f;

		// The padding grows with the difference between the two sides, plus half a dip.
		dayBox.setPadding(longer - shorter + theme.dip(0.5f));
		dayBox.setDateTextSize(size);

		highlightCurrentWeek(dayBox, theme);
	}

	@Override
	public void onBindBox(DayBoxWidget dayBox) {
		MiniCalendarTheme theme = (MiniCalendarTheme) getTheme();
		highlightCurrentWeek(dayBox, theme);
	}
}
