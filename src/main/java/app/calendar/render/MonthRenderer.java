/*
 * Lays out and fills a month calendar made of nested frames, an optional month header, an optional
 * weekday bar and a grid of day boxes. The constructor fixes compact and hasOuterFrame first, and
 * createWidgets then builds the children from them, so those two flags decide which widgets exist
 * and which are null. Callers then pass a date through setSelectedDate (compact) or setDisplayDate
 * (the others) and events through setEvents. onSizeChanged or relayout places the children inside
 * the current size. dayBoxAt, findDayBoxes and highlightDay read or change the boxes the grid
 * holds.
 */
package app.calendar.render;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.List;

import app.prirotor.core.CalendarUtils;
import app.calendar.widget.MonthHeaderRenderer;
import app.calendar.widget.Renderer;
import app.calendar.widget.RoundedRectRenderer;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.renderer.widget.GridWidget;
import jp.ne.tordavel.calpadc.renderer.widget.MonthGridWidget;
import jp.ne.tordavel.calpadc.renderer.widget.WeekdayHeaderWidget;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;
import jp.ne.tordavel.calpadc.theme.RendererTheme;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a month grid. Compact instances take their date through setSelectedDate and the others
 * through setDisplayDate; calling the wrong one throws.
 */
public class MonthRenderer extends AbstractRenderer
{
	private final Logger logger = LoggerFactory.getLogger(getClass());


	/**
	 * Grid width and height in boxes; the four-argument constructor overwrites both before
	 * createWidgets builds the grid from them.
	 */
	private int columnCount = 7;
	

	private int rowCount = 6;
	

	/**
	 * Reference time last set: the selected day for compact instances, the first of the month for
	 * the others; isLastBoxSelected compares against it.
	 */
	private long date;
	
	
	/** コンパクト表示モードの場合{@code true} */
	private boolean compact;
	private boolean hasOuterFrame;


	private long highlightedTime;
	
	
	private RoundedRectRenderer outerFrame;
	private RoundedRectRenderer innerFrame;
	private Renderer background;
	private MonthHeaderRenderer header;
	private WeekdayHeaderWidget weekBar;
	private MonthGridWidget dayGrid;


	public MonthRenderer(RenderContext context)
	{
		super(context);
		
        // コンパクト表示
		compact = false;

		// フレームを表示
		hasOuterFrame = false;

		// ウィジェットの生成
		createWidgets();
	}


	public MonthRenderer(RenderContext context, boolean compact, int columnCount, int rowCount)
	{
		super(context);

		// コンパクト表示
		this.compact = compact;

		// フレームを表示
		hasOuterFrame = context.isWidget();

		// These counts and hasOuterFrame are assigned before createWidgets, because the grid is
		// created with these counts and hasOuterFrame decides whether outerFrame and the header
		// are kept.
		this.columnCount = columnCount;
		this.rowCount = rowCount;

		// ウィジェットの生成
		createWidgets();
	}
	
	
	/**
	 * @param date
	 */
	public void setSelectedDate(long date)
	{
		// Only compact instances accept a selected date. Non-compact instances must use setDisplayDate,
		// which aligns the grid to the month.
		if (!compact) {
			throw new IllegalStateException();
		}
		
		this.date = date;
        dayGrid.setReferenceTime(date);
	    dayGrid.setBeginDay(date);
	}


	public void setDisplayDate(long date)
	{
		if (compact) {
			throw new IllegalStateException();
		}

		// 年月日から1日の情報を除去
		this.date = util.CalendarUtils.getMonthStart(date);
		
		// The grid starts at the week that contains the first of the month, according to the
		// start-day preference, so its leading boxes can belong to the previous month while the
		// reference time stays on the 1st.
		long monthBeginMillis = CalendarUtils.computeWeekStart(this.date, getHost().getPreference().getStartDayOfWeek());

		dayGrid.setReferenceTime(this.date);
		dayGrid.setBeginDay(monthBeginMillis);

		if (header != null) {
			header.setDate(this.date);
		}
	}
	
	
	/**
	 * Re-runs the whole layout at the current size, as setEvents does after handing new events to
	 * the grid.
	 */
	public void relayout()
	{
		onSizeChanged(getWidth(), getHeight());
	}
	
	
	/* (non-Javadoc)
	 * @see app.calendar.render.AbstractRenderer#onSizeChanged(int, int)
	 */
	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		
		RectF rect = new RectF();
		rect.set(0, 0, w, h);
		
		MonthRendererTheme theme = (MonthRendererTheme)getTheme();
		
		// 外枠を表示する場合
		if (hasOuterFrame) {
			// フレームの配置
			outerFrame.layout(rect);

			// フレーム分インセット
			rect.inset(theme.getWidgetPadding(), theme.getWidgetPadding());
		}
		
		// フレームの配置
		innerFrame.layout(rect);

		// フレーム分インセット
		rect.inset(theme.getFramePadding(), theme.getFramePadding());
		
		// 背景図形の配置
		background.layout(rect);

		// ヘッダーを配置
		RectF headerRect = new RectF(rect);
		// Each band is cut from the top of what is left. On a 300x400 instance with an outer
		// frame, a widget padding of 4 and a frame padding of 2, the inner rect is (6,6,294,394),
		// so the header starts at y=6. With no header the band has zero height, and the next part
		// also begins at y=6.
		if (header != null) {
			// ヘッダーの部分
			headerRect.bottom = (int)(headerRect.top + theme.getHeaderHeight());
			
			// ヘッダーを配置
			header.layout(headerRect);
		} else {
			headerRect.bottom = headerRect.top;
		}
		
		// コンパクト表示でない場合
		if (compact == false) {
			// 曜日ヘッダーを配置
			headerRect.top = headerRect.bottom;
			// The week bar height goes through toPixels, and the int casts cut both band bottoms
			// to whole pixels.
			headerRect.bottom = (int)(headerRect.top + toPixels(theme.getWeekBarHeight()));
			
			// 曜日ヘッダーを配置
			weekBar.layout(headerRect);
			
			// 日付グリッドを配置
			RectF rectGrid = new RectF(rect);
			// The grid takes the rest of the rect below the week bar.
			rectGrid.top = weekBar.getBounds().bottom;
			
			dayGrid.layout(rectGrid);
		} else {
			RectF rectGrid = new RectF(rect);
			rectGrid.top = headerRect.bottom;

			// 1日領域を含むグリッドを配置
			dayGrid.layout(rectGrid);
		}
	}
	

	public void refresh()
	{
		// Compact instances have no week bar.
		if (weekBar != null) {
			weekBar.setFirstDay(getHost().getPreference().getStartDayOfWeek());
		}

		// 一旦子供を削除
		dayGrid.clearChildren();
	}
	
	
	/**
	 * @param widget
	 * @return
	 */
	public DayBoxWidget[] findDayBoxes(DayBoxWidget widget)
	{
		return dayGrid.getBoxesInRow(widget);
	}
	
	
	/**
	 * @param x
	 * @param y
	 */
	public DayBoxWidget dayBoxAt(float x, float y)
	{
		// findBoxAt gives a negative index when no box contains the point, and that case becomes
		// null here.
		int index = dayGrid.findBoxAt(x, y);
		if (index >= 0) {
			return dayGrid.getDayBox(index);
		} else {
			return null;
		}
	}
	

	/**
	 * ウィジェットの生成
	 */
	public void createWidgets()
	{
		outerFrame = new RoundedRectRenderer(getRenderContext(), toPixels(4), Color.TRANSPARENT);
		innerFrame = new RoundedRectRenderer(getRenderContext(), toPixels(2), Color.TRANSPARENT);
		
		background = new Renderer(getRenderContext(), Color.TRANSPARENT);
		
        // ヘッダーを表示するかどうか
        boolean displayHeader = !compact || !hasOuterFrame;
        // Without the feature, the header is dropped only for compact instances that have an outer
        // frame. With the feature, only framed non-compact instances get one, so the default
        // constructor, which has no frame, then builds no header.
        if (CalendarUtils.isFeatureEnabled()) {
            displayHeader = hasOuterFrame && !compact;
        }
		
		RendererTheme theme = getTheme();
		getTheme().setDipMode(getDensity());
		
		// Instances without an outer frame discard it here, so outerFrame is null for them, and
		// onSizeChanged lays it out only when hasOuterFrame is set.
		if (hasOuterFrame == false) {
			outerFrame = null;
		} else {
			outerFrame.setColor(theme.getWidgetFrameColor());
		}
		
		header = displayHeader ? new MonthHeaderRenderer(getRenderContext()) : null;
		weekBar = compact ? null : new WeekdayHeaderWidget(getRenderContext(), getHost().getPreference().getStartDayOfWeek());
		dayGrid = new MonthGridWidget(getRenderContext(), columnCount, rowCount, GridWidget.Direction.LEFT_TO_RIGHT);
		
		// コンパクト表示の場合は領域が小さすぎるため１列表示のみ
		if (compact) {
			dayGrid.setStyle(DayBoxWidget.Style.DAYNAME_THEN_DATE);
		}
		
		// ウィジェットの追加
		addWidgets(outerFrame, innerFrame, background, header, weekBar, dayGrid);
	}
	
	
	/**
	 * @return
	 */
	public boolean isLastBoxSelected()
	{
		// Takes the box at the fixed index 35 and reports whether its date falls in the same month
		// as date.
		DayBoxWidget dayBox = dayGrid.getDayBox(35);
		return util.CalendarUtils.isSameMonth(date, dayBox.getDate());
	}
	
	/**
	 * @param events
	 * @param spans
	 */
	public void setEvents(List events, List spans)
	{
		// 予定を設定
		dayGrid.setEvents(events, spans, false);
		
		// ウィジェットを再配置
		relayout();
	}

	
	
	/**
	 * Colours the first day box on the same day as timeMillis. Later matches are not visited.
	 */
	public void highlightDay(long timeMillis, int color)
	{
		// Recorded even when no box matches the day.
		highlightedTime = timeMillis;
		
		DayBoxWidget[] dayBoxes = dayGrid.getDayBoxes();
		for (DayBoxWidget dayBox : dayBoxes) {
			
			if (dayBox.isSameDay(timeMillis)) {
				dayBox.setBackgroundColor(color);
				break;
			}
		}
	}
}
