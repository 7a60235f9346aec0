/*
 * Draws one event as a text label in a day box, with a rounded background that is filled for
 * events spanning days and transparent otherwise. bindEvent derives the text, the background and
 * the text colour from the event and showDate; it runs at construction and again from setShowDate.
 * layoutInRow sizes the box from its text and places it, and draw paints the background under the
 * text. Each box also carries the day box it sits in, a continuation box for the same event, and
 * highlight and dim flags.
 */
package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.calendar.render.RenderContext;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.DateFormatter;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.renderer.widget.DayBoxWidget;
import jp.ne.tordavel.calpadc.theme.EventBoxTheme;
import sources.EventItem;

public class EventBoxWidget extends TextWidget
{
	/** 元のイベントデータ */
	private EventItem event;
	
	/** 元の日付ボックス */
	private DayBoxWidget dayBox;
	
	/** 開始時刻を表示する？ */
	private boolean showDate = false;
	
	/** 複数日にわたる？ */
	private boolean multiDay = false;
	
	private boolean highlighted;

	private boolean dimmed;
	
	private RoundedRectRenderer roundedBackground;

	/** １日以上の予定の場合は次の日の継続アイテムの参照 */	
	private EventBoxWidget continuation;
	
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param event
	 */
	public EventBoxWidget(RenderContext context, EventItem event, EventBoxTheme theme, float textSize)
	{
		// A null event gives an empty label, and bindEvent then returns early, leaving no rounded
		// background.
		super(context, event != null ? event.getTitle() : "", textSize, theme.getFgColor(), 0, theme.getEventTextPadding(), false);
		
		this.event = event;
		
		// イベント情報をバインド
		bindEvent();
	}
	

	private void bindEvent()
	{
		if (event == null) {
			return;
		}
		
		// 日付からフォーマットオブジェクトを生成
		DateFormatter format = PrirotorCore.getHost().createDateFormatter();
		 
		// ラベル文字列を生成
		String text = event.getTitle();
		// The start time is prefixed only for events within one day; spanning events keep the bare
		// title even with showDate set.
		if (showDate) {
			String start = format.formatTime(event.getBeginTime());
			
			if (event.isSpanningDays() == false) {
				text = start + " " + text;
			}
		}
		
		// テキストを設定
		setText(text);
		
		// 複数日にまたがる場合
		if (event.isSpanningDays()) {
			// Spanning events get a background filled with the event colour and white text; the
			// others keep the colour on the text over a transparent box.
			roundedBackground = new RoundedRectRenderer(getContext(), 4, event.getColor());
			setTextColor(Color.WHITE);
		} else {
			roundedBackground = new RoundedRectRenderer(getContext(), 4, Color.TRANSPARENT);
			setTextColor(event.getColor());
		}
	}


	/* (非 Javadoc)
	 * @see jp.ne.tordavel.calpadc.renderer.TextWidget#layout(android.graphics.RectF)
	 */
	@Override
	public void layout(RectF bounds)
	{
		// テキスト部分を更新
		super.layout(bounds);
		
		// The background is null only when the box has no event.
		if (roundedBackground != null) {
			roundedBackground.layout(bounds);
		}
	}
	

	/**
	 * 1行のレイアウトを行う。高さは現在の表示テキストに基づく
	 * @param left
	 * @param top
	 * @param right
	 * @return 高さ
	 */
	public float layoutInRow(float left, float top, float right)
	{
		Paint paint = getPaint();
		// Height is one line of text plus top and bottom padding; for example, text size 12 with
		// paddings of 2 gives 16. A caller stacking rows can add the returned value to top to
		// place the next box.
		float height = paint.getTextSize() + getPaddingTop() + getPaddingBottom();

		// 表示領域を設定
		RectF rect = getBounds();
		rect.set(left, top, right, top + height);
		
		// リレイアウト
		layout(rect);
		
		return height;
	}
	
	
	/**
	 * @return the dayBox
	 */
	public DayBoxWidget getDayBox()
	{
		return dayBox;
	}


	/**
	 * @return
	 */
	public EventItem getEvent()
	{
		return event;
	}


	/**
	 * @return
	 */
	public boolean isHighlighted()
	{
		return highlighted;
	}
	

	/**
	 * @return
	 */
	public boolean isSpanning()
	{
		// Counts all-day events as spanning as well, while bindEvent checks only isSpanningDays.
		return event != null ? (event.isSpanningDays() || event.isAllDay()) : false;
	}

	
	/**
	 * @return
	 */
	public boolean isDimmed()
	{
		return dimmed;
	}


	/**
	 * @param dayBox the dayBox to set
	 */
	public void setDayBox(DayBoxWidget dayBox)
	{
		this.dayBox = dayBox;
	}


	/**
	 * @param highlighted
	 */
	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}


	/**
	 * @param continuation
	 */
	public void setContinuation(EventBoxWidget continuation)
	{
		this.continuation = continuation;
		// Both boxes must hold the same event object, compared by reference, or this throws; a
		// null continuation fails here too.
		if (continuation.getEvent() != getEvent()) {
			throw new IllegalStateException();
		}
	}

	
	/**
	 * @param showDate
	 */
	public void setShowDate(boolean showDate)
	{
		this.showDate = showDate;
		
		// イベントをバインド
		bindEvent();
	}
	

	/**
	 * @param dimmed
	 */
	public void setDimmed(boolean dimmed)
	{
		this.dimmed = dimmed;
	}
	

	/**
	 * @return
	 */
	public EventBoxWidget getContinuation()
	{
		return continuation;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other)
	{
		// Two boxes are equal when their events are equal, whatever their day box or layout. A box
		// without an event equals only itself.
		if (other instanceof EventBoxWidget && event != null) {
			return event.equals(((EventBoxWidget)other).event);
		}
		return super.equals(other);
	}
	
	
	/* (非 Javadoc)
	 * @see jp.ne.tordavel.calpadc.renderer.TextWidget#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		// 背景を描画
		if (roundedBackground != null) {
			// Drawn before super.draw so that the text lies on top.
			roundedBackground.draw(canvas);
		}
		
		// イベントのテキストを描画
		super.draw(canvas);
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "EventBoxWidget[" + event + "]";
	}


	/**
	 * @param context
	 * @param clone
	 */
	public EventBoxWidget(RenderContext context, EventBoxWidget clone)
	{
		// Copies text, paint, padding, bounds and day box from another box, but not its event,
		// flags or continuation. The copy's getEvent therefore returns null, and its equals falls
		// back to the inherited one.
		super(context);
		
		setText(clone.getText());
		setPaint(clone.getPaint());
		setPaddings(clone.getPaddings());
		setBounds(clone.getBounds());
		setContentBounds(clone.getContentBounds());
		setDayBox(clone.getDayBox());
		
		// The background is copied through RoundedRectRenderer's copy constructor, using the new
		// context.
		roundedBackground = new RoundedRectRenderer(context, clone.roundedBackground);
	}
}
