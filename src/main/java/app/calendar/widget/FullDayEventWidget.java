/*
 * Lays out one timed event beside a column of hour rulers: a coloured time bar spanning the
 * event's hours, wrapped text to its right with the start time and title, and an end-time stamp
 * under the text. Calls go in this order: bind, then findHourBoxes with the rulers for the day,
 * then setWidth, then layoutEvent. bind sets the event and date that the other methods read, and
 * findHourBoxes picks the rulers and sets the startsEarlier and endsLater flags. layoutEvent turns
 * these into coordinates and sets the widget's bounds to the union of its visible parts.
 */
package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.List;

import app.calendar.render.RenderContext;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.DateFormatter;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import sources.EventItem;
import util.CalendarUtils;

public class FullDayEventWidget extends Renderer
{
	private static final Logger logger = LoggerFactory.getLogger(FullDayEventWidget.class);
	
	/** The width the event text wraps in */
	private float width;
	
	/** 開始時刻を含むラベル */
	private HourRulerWidget beginHourBox;
	
	/** 終了時刻を含むラベル */
	private HourRulerWidget endHourBox;

	/** 開始が当日より前かどうか */
	private boolean startsEarlier;

	/** 終了が当日より後かどうか */
	private boolean endsLater;
	
	/** 時間バー枠 */
	private BackgroundWidget timeBar;
	
	/** タイムスタンプ部分 */
	private TextWidget timestamp;
	
	/** 予定テキスト */
	private TextRenderer eventText;

	/** 日付 */
	private long date;
	
	/** イベント */
	private EventItem event;
	
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public FullDayEventWidget(RenderContext context)
	{
		super(context);
		
		// テーマを取得
		FullDayRendererTheme theme = (FullDayRendererTheme)context.getTheme();
		
		// ラベルを生成
		timeBar = new BackgroundWidget(context);
		eventText = new TextRenderer(context);
		timestamp = new TextWidget(context);

		// 時間バー
		timeBar.setGradient(Color.BLUE, Color.BLACK);
		
		// テキストのサイズを設定
		eventText.setTextSize(theme.getEventTextSize());
		timestamp.setTextSize(theme.getTimestampTextSize());

		// 子要素を登録
		addChildren(timeBar, eventText, timestamp);
	}


	public void layoutEvent()
	{
		// Returns without any layout until findHourBoxes has picked both rulers.
		if (beginHourBox == null || endHourBox == null) {
			return;
		}
		
		// テーマを取得
		FullDayRendererTheme theme = (FullDayRendererTheme)getTheme();
		
		RectF rect = getBounds();
		
		//////////////////////////////////////////////////////////////////
		// 縦位置を決定
		//////////////////////////////////////////////////////////////////
		
		float y1, y2;
		// An event that began on an earlier day starts at the top of the first ruler; otherwise y1
		// comes from the begin time on the ruler whose hours contain it. The end works the same
		// way, using the bottom of the last ruler.
		if (startsEarlier) {
			y1 = beginHourBox.getBounds().top;
		} else {
			y1 = beginHourBox.getYForTime(event.getBeginTime());
		}

		if (endsLater) {
			y2 = endHourBox.getBounds().bottom;
		} else {
			y2 = endHourBox.getYForTime(event.getEndTime());
		}
		
		RectF timeRect = new RectF(rect);
		timeRect.top = y1;
		timeRect.bottom = y2;
		timeRect.right = timeRect.left + theme.getTimeBarWidth();
		
		// The bar rect is a copy, so shortening it to leave a gap at the bottom does not move the
		// text, which is placed against timeRect.
		RectF barRect = new RectF(timeRect);
		
		// 高さが1dipより大きい場合
		if (barRect.height() > theme.dip(1.1f)) {
			// 余白を開けて描画されるようにする
			barRect.bottom -= theme.dip(1.0f);
		}
		
		// A zero-length event would give an empty bar, so it gets a bar 1 dip tall, and timeRect
		// takes that rect so the text is placed against it.
		if (y1 == y2) {
			barRect.bottom = barRect.top + theme.dip(1.0f);
			
			timeRect = barRect;
		}
		
		timeBar.layout(barRect);
		
		// rect grows to hold each placed part in turn, and the final union becomes the widget's
		// bounds.
		rect.union(timeRect);
		
		//////////////////////////////////////////////////////////////////
		// イベントテキストを生成
		//////////////////////////////////////////////////////////////////
		
		// マージンを加える
		timeRect.offset(theme.getTimeBarMarginRight(), 0);
		
		// The text is measured against the width from setWidth, with 3 as the second argument,
		// then placed to the right of the time bar after the margin offset.
		eventText.measure(width, 3);
		eventText.placeRightOf(timeRect);
		
		rect.union(eventText.getBounds());
		
		//////////////////////////////////////////////////////////////////
		// タイムスタンプを生成
		//////////////////////////////////////////////////////////////////
		
		// タイムバーと同じサイズで設定
		RectF stampRect = new RectF(timeBar.getBounds());
		// The stamp starts at the text's left edge and the current bottom of the union. It is then
		// sized to its own text and moved so its bottom meets the bottom of the time bar.
		stampRect.offsetTo(eventText.getBounds().left, rect.bottom);

		// サイズをリセット
		timestamp.updateBounds();
		
		timestamp.alignTopLeft(stampRect);

		// 下端はタイムバーに合わせる
		timestamp.alignBottom(timeBar.getBounds());
		
		timestamp.setVisible(true);
		// A stamp that overlaps the event text is hidden, and a hidden stamp is left out of the
		// bounds.
		if (RectF.intersects(timestamp.getBounds(), eventText.getBounds())) {
			timestamp.setVisible(false);
		}
		
		// 上端がタイムバーよりも上の場合、もはや表示の意味はないはず
		if (timestamp.getBounds().top < timeBar.getBounds().top) {
			timestamp.setVisible(false);
		}

		if (timestamp.isVisible()) {
			rect.union(timestamp.getBounds());
		}
		
		// Bounds and content bounds both become the union of the bar, the text and any visible
		// stamp.
		setBounds(rect);
		setContentBounds(rect);
	}
	
	
	/**
	 * @return
	 */
	public RectF getBoxBounds()
	{
		return getEventTextBounds();
	}
	
	
	

	/**
	 * @return
	 */
	public RectF getUnionBounds()
	{
		RectF rect = new RectF(timeBar.getBounds());
		rect.union(timestamp.getBounds());
		rect.union(eventText.getBounds());
		
		return rect;
	}
	
	
	/**
	 * @return
	 */
	public RectF getTimestampBounds()
	{
		return new RectF(timestamp.getBounds());
	}
	
	

	/**
	 * @return
	 */
	public EventItem getEvent()
	{
		return event;
	}
	
	
	/**
	 * 終日イベントのテキストエリアの表示文字列を生成します
	 * @param event
	 * @return
	 */
	public String formatTitle(EventItem event)
	{
		// フォーマットオブジェクトを取得
		DateFormatter format = PrirotorCore.getHost().createDateFormatter();
		
		// Compares with the bound date, so bind must set date before calling this. An event
		// starting on that day shows only its time; one from an earlier day shows date and time.
		if (CalendarUtils.isSameDay(date, event.getBeginTime())) {
			// 同じ日に始まる場合
			return format.formatTime(event.getBeginTime());
		} else {
			// 異なる日に始まる場合
			return format.formatDateAndTime(event.getBeginTime());
		}
	}
	

	/**
	 * @return
	 */
	public RectF getEventTextBounds()
	{
		return new RectF(eventText.getBounds());
	}
	
	
	/**
	 * @return
	 */
	public float getWidth()
	{
		return width;
	}
	

	/**
	 * @return
	 */
	public RectF getTimeBarBounds()
	{
		return new RectF(timeBar.getBounds());
	}
	

	public void hideTimestamp()
	{
		timestamp.setVisible(false);
	}
	
	
	/**
	 * @param date
	 * @param hourBoxes
	 */
	public void findHourBoxes(long date, List<HourRulerWidget> hourBoxes)
	{
		// Rulers of an earlier call are not kept.
		beginHourBox = endHourBox = null;
		// The day limits come from the date argument, which can differ from the date given to
		// bind.
		long beginOfDay = CalendarUtils.startOfDay(date);
		long endOfDay   = CalendarUtils.getEndOfDay(date);
		
		// 開始時刻を含むラベルを検索
		long beginTime = event.getBeginTime();
		
		// The first ruler whose hour range contains the begin time is taken. An event that began
		// before the day uses the first ruler and is flagged to start at its top.
		if (event.getBeginTime() >= beginOfDay) {
			for (HourRulerWidget hourBox : hourBoxes) {
				if (hourBox.isInRange(beginTime)) {
					beginHourBox = hourBox;
					break;
				}
			}
			
			startsEarlier = false;
		} else {
			// 最初のラベルを取得
			beginHourBox = hourBoxes.get(0);
			startsEarlier = true;
		}
		
		// 終了時刻を含むラベルを検索
		long endTime = event.getEndTime();
		
		// An end exactly on the hour falls in the ruler starting at that hour, because isInRange
		// excludes the end hour. A 10:00 end picks the ruler that starts at 10, and that ruler's
		// top gives y2.
		if (endTime <= endOfDay) {
			for (HourRulerWidget hourBox : hourBoxes) {
				if (hourBox.isInRange(endTime)) {
					endHourBox = hourBox;
					break;
				}
			}
			
			endsLater = false;
		} else {
			// 最後のラベルを取得
			endHourBox = hourBoxes.get(hourBoxes.size() - 1);
			endsLater = true;
		}
		
		
		// Thrown when no ruler covers the begin or end hour, for example when the rulers start
		// after the event's hour. With an empty ruler list, an event outside the day fails
		// earlier, in get.
		if (beginHourBox == null) {
			throw new NullPointerException("beginHourBox is null");
		}
		if (endHourBox == null) {
			throw new NullPointerException("endHourBox is null");
		}
	}
	
	
	/**
	 * イベントを設定
	 * @param event
	 */
	public void bind(EventItem event, long date)
	{
		this.date = date;
		
		this.event = event;
		
		// 日付からフォーマットオブジェクトを生成
		DateFormatter format = PrirotorCore.getHost().createDateFormatter();
		 
		// The end stamp shows only the time when the event ends on the bound date, and adds the
		// date otherwise.
		if (CalendarUtils.isSameDay(date, event.getEndTime())) {
			// 本日中に終わる場合
			timestamp.setText(format.formatTime(event.getEndTime()));
		} else {
			// 本日中に終わらない場合
			timestamp.setText(format.formatDateAndTime(event.getEndTime()));
		}
		
		eventText.setText(formatTitle(event) + " " + event.getTitle());
		
		// Replaces the gradient set in the constructor with a flat fill in the event colour.
		timeBar.setColor(event.getColor());
	}
	
	
	/**
	 * @param width the width the event text wraps in
	 */
	public void setWidth(float width)
	{
		this.width = width;
	}
	
	
	/* (non-Javadoc)
	 * @see app.calendar.widget.Renderer#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
	}
}
