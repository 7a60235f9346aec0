/*
 * Lays out one week of day boxes, with an optional header and a small month calendar, inside
 * nested frames. The constructor builds every child once and fixes compact from whether the
 * context is a widget. onSizeChanged then places the children and puts the mini calendar in grid
 * cell 7. setWeekStart snaps any time to the start of its week, updates the grid, header and mini
 * calendar, and stores the result that getWeekStart and getWeekStartDate return. setEvents hands
 * events to the grid together with the folder list for week renderers.
 */
package app.calendar.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.Calendar;
import java.util.List;

import app.prirotor.core.CalendarUtils;
import app.prirotor.core.PrirotorCore;
import app.calendar.widget.Renderer;
import app.calendar.widget.RoundedRectRenderer;
import app.calendar.widget.WeekHeaderRenderer;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.renderer.widget.MiniCalendarWidget;
import jp.ne.tordavel.calpadc.renderer.widget.WeekGridWidget;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;

public class WeekRenderer extends AbstractRenderer
{
	/**
	 * Zero until setWeekStart runs.
	 */
	private long weekStart;
	
	private int firstDayOfWeek;

	private boolean compact;

	private RoundedRectRenderer outerFrame;
	private RoundedRectRenderer innerFrame;
	private Renderer background;
	private WeekHeaderRenderer header;
	private WeekGridWidget dayGrid;
	private MiniCalendarWidget miniCalendar;
	
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public WeekRenderer(RenderContext context)
	{
		super(context);
		
		// 初期化
		firstDayOfWeek = 0;
		
		// 背景
		background = new Renderer(context, Color.TRANSPARENT);
		
		// ヘッダーを表示？
        boolean displayHeader = true;
	    // Without the feature every instance gets a header. With it, only widget instances do, and
	    // for the others onSizeChanged starts the grid at the top of the inner rect.
	    if (CalendarUtils.isFeatureEnabled()) {
	        displayHeader = context.isWidget();
	    }
		
	    // ウィジェット表示のモード？
	    compact = context.isWidget();

	    // テーマを取得
		WeekRendererTheme theme = (WeekRendererTheme)context.getTheme();
		
		// ウィジェットの場合のみ、ウィジェットの枠フレームを生成
		if (compact) {
			// Only compact instances get an outer frame, so outerFrame stays null otherwise, and
			// onSizeChanged touches it only when compact.
			outerFrame = new RoundedRectRenderer(context, toPixels(4), theme.getWidgetFrameColor());
		}
		
		innerFrame = new RoundedRectRenderer(context, toPixels(6), theme.getBaseColor());
		
		// カレンダーヘッダー
		header = displayHeader ? new WeekHeaderRenderer(getRenderContext()) : null;

		// カレンダーグリッドを生成
		dayGrid = new WeekGridWidget(context);

		// The mini calendar gets its own context, built from the mini calendar theme and the
		// compact flag, so it is styled apart from the week grid.
		miniCalendar = new MiniCalendarWidget(new RenderContext(getContext(), theme.getMiniCalendarTheme(), null, compact));

		addWidgets(outerFrame, innerFrame, background, header, dayGrid, miniCalendar);
	}
	
	
	/* (非 Javadoc)
	 * @see app.calendar.render.AbstractRenderer#onSizeChanged(int, int)
	 */
	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		
		RectF rect = new RectF(0, 0, w,h);
		
		// テーマ
		WeekRendererTheme theme = (WeekRendererTheme)getTheme();
	
		// コンパクトモードの場合
		if (compact) {
			// ウィジェット枠を生成
			outerFrame.layout(rect);
			// 内部の余白を生成
			rect.inset(theme.getWidgetPadding(), theme.getWidgetPadding());
		}

		// フレームの配置
		innerFrame.layout(rect);

		// インセット
		rect.inset(theme.getFramePadding(), theme.getFramePadding());
		
		// 背景の配置
		background.layout(rect);

		// ヘッダー部分を生成
		RectF rectHeader = new RectF(rect);
		
		if (header != null) {
			// ヘッダーの高さを割り当て
			rectHeader.bottom = rectHeader.top + theme.getHeaderHeight();
			
			header.layout(rectHeader);
		}
		
		// カレンダーグリッドを生成
		RectF rectGrid = new RectF(rect);
		
		rectGrid.top = header == null ? rectGrid.top : header.getBounds().bottom;
		
		dayGrid.layout(rectGrid);
		
		
		// ミニカレンダーを生成
		RectF miniRect = dayGrid.getCell(7);

		// ミニカレンダーを生成
		miniCalendar.layout(miniRect);
	}


	/* (non-Javadoc)
	 * @see app.calendar.render.AbstractRenderer#renderDefault()
	 */
	@Override
	public synchronized Bitmap renderDefault()
	{
		// Synchronized on this renderer, so two threads cannot run the base render on the same
		// instance at once.
		return super.renderDefault();
	}
	

	/**
	 * @param x
	 * @param y
	 * @return
	 */
	public DayBoxWidget dayBoxAt(float x, float y)
	{
		// Returns the first box whose bounds contain the point, or null when none does.
		DayBoxWidget[] boxes = dayGrid.getDayBoxes();
		for (DayBoxWidget dayBox : boxes) {
			RectF rect = dayBox.getBounds();
			
			if (rect.contains(x, y)) {
				return dayBox;
			}
		}
		
		return null;
	}
	
	
	/**
	 * @return
	 */
	public long getWeekStart()
    {
	    return this.weekStart;
    }
	
	
	/**
	 * @return
	 */
	public DayBoxWidget[] getDayBoxes()
    {
	    return dayGrid.getDayBoxes();
    }
	

	/**
	 * @return
	 */
	public long getWeekStartDate()
	{
		return getWeekStart();
	}
	
	/**
	 * @param events
	 */
	public void setEvents(List events)
	{
		// 予定のリストを取得
		List list = PrirotorCore.getHost().getEventManager().getFoldersByRenderer(RendererType.WEEK, compact);
		
		// The grid receives the events together with the folder list that the event manager
		// returns for week renderers in this compact mode.
		dayGrid.setEvents(events, list);
	}
	
	
	/**
	 * @param dateMillis
	 * @return
	 */
	public long setWeekStart(long dateMillis)
	{
		// 第１列の曜日を取得
		firstDayOfWeek = getHost().getPreference().getStartDayOfWeek();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMillis);

		// 日曜は1になる
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		// diff is 0 exactly when DAY_OF_WEEK equals firstDayOfWeek + 1. A positive offset would
		// move forward, so 7 is taken off to stay at or before the date. With firstDayOfWeek 1 and
		// a Sunday (week 1), offset is 1 and diff is -6, back to the Monday before. With
		// firstDayOfWeek 0 and a Wednesday (week 4), diff is -3.
		int offset = firstDayOfWeek - week + 1;
		int diff = offset > 0 ? offset - 7 : offset;
		
		// 週の開始日まで移動
		calendar.add(Calendar.DAY_OF_MONTH, diff);
		// The clock is cleared after the move, so the result is midnight, in the default time
		// zone, of the week's first day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		// 週開始日
		long start = calendar.getTimeInMillis();

		// グリッドに週開始日を設定
		dayGrid.setWeekStart(start);

		if (header != null) {
			header.setDate(start);
		}
		
		// メンバーフィールドに設定
		weekStart = start;
		
		// 最後の要素を非表示にする
		dayGrid.getDayBoxes()[7].setVisible(false);
		
		// 週終端の日を取得
		long end = util.CalendarUtils.addDays(start, 6);
		
		// The mini calendar shows the month of the last day of the week (start + 6 days), so a
		// week that crosses a month boundary shows the later month.
		// The week is set first: setDate binds the boxes, which shades them from it.
		miniCalendar.setWeekOf(weekStart);
		miniCalendar.setDate(end);
		
		// Returns the normalised start, which is also stored in weekStart.
		return start;
	}
}
