/*
 * Draws one ruler band covering a range of whole hours on a day. The band has a gradient
 * background, a label column lineInset wide with the start hour at its top right, a bottom
 * splitter line and lighter lines at each interior hour. setRange fixes the hours and reruns
 * layout, and layout recomputes the label's place and the splitter positions from the current
 * bounds. isInRange and getYForTime let event widgets pick this ruler and turn a time into a y
 * inside it.
 */
package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import java.util.Calendar;

import app.calendar.render.RenderContext;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.DateFormatter;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import util.CalendarUtils;

public class HourRulerWidget extends Renderer
{
	/** ラベル部の背景とテキスト */
	private Renderer labelBackground;
	private TextWidget hourLabel;
	
	/** 開始時刻 */
	private int startHour;
	/**
	 * endHour is exclusive: the band covers startHour up to, but not including, endHour.
	 */
	private int endHour;
	/**
	 * Time on the given date at startHour; getYForHour builds its times on this day.
	 */
	private long dayStart;
	private long dayEnd;
	
	/** 時間スケール単位 */
	private float scale;
	/**
	 * Width of the label column; splitter lines start this far from the left edge.
	 */
	private float lineInset;
	
	/** 時間単位の区切り線を描画するY座標の配列 */
	private float[] splitterYs;

	/** 区切り線と補助区切り線のペインティングオブジェクト */
	private Paint splitterPaint;
	private Paint subSplitterPaint;
	
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public HourRulerWidget(RenderContext context)
	{
		super(context);
		
		// テーマを取得
		FullDayRendererTheme theme = (FullDayRendererTheme)context.getTheme();
		
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] {
				Color.WHITE, Color.rgb(230, 230, 230)
			}
		);

		gradientDrawable.setDither(true);

		// 背景を設定
		setBackground(gradientDrawable);		

		// 背景
		labelBackground = new Renderer(context, theme.getHourLabelBgColor());
		
		// ラベル
		hourLabel = new TextWidget(context, "99", theme.getHourLabelTextSize(), theme.getHourLabelTextColor(), 0, 0, false);
		
		// 子ウィジェットとして登録
		addChildren(labelBackground, hourLabel);

		// アワースプリッター用のペイントを生成
		splitterPaint = new Paint();
		splitterPaint.setColor(theme.getSplitterColor());
		splitterPaint.setStrokeWidth(theme.getSplitterWidth());
		splitterPaint.setStyle(Paint.Style.STROKE);
		
		// 補助線用のペイントを生成
		subSplitterPaint = new Paint();
		subSplitterPaint.setColor(theme.getSubSplitterColor());
		subSplitterPaint.setStrokeWidth(theme.getSubSplitterWidth());
		subSplitterPaint.setStyle(Paint.Style.STROKE);
	}
	
	
	/* (non-Javadoc)
	 * @see app.calendar.widget.Renderer#layout(android.graphics.RectF)
	 */
	@Override
	public void layout(RectF rect)
	{
		super.layout(rect);
		
		// テーマハンドル取得
		FullDayRendererTheme theme = (FullDayRendererTheme)getTheme();

		RectF rectRuler = new RectF(rect);
		rectRuler.right = rectRuler.left + lineInset;
		
		labelBackground.layout(rectRuler);

		
		// ラベル部分を生成
		RectF rectLabel = new RectF(rectRuler);
		// rectLabel was copied before this cut, so it keeps the full label column for the right
		// alignment, while the label is first laid out in a band one text size tall.
		rectRuler.bottom = rectRuler.top + theme.getHourLabelTextSize();
		
		hourLabel.layout(rectRuler);
		hourLabel.updateBounds();
		hourLabel.alignRight(rectLabel);
		// Moves the label in from the right edge, and down from the top, by the label padding.
		hourLabel.offset(-theme.getHourLabelPadding(), theme.getHourLabelPadding());
		
		
		// 1時間ごとの区切り線の位置を計算
		int hours = endHour - startHour;
		// With a height of 120 and 3 hours, hourHeight is 40 and splitterYs becomes {top+40,
		// top+80}; draw paints the bottom edge separately. Before setRange, hours is 0, so the
		// loop does not run and the unset array is not touched.
		float hourHeight = rect.height() / hours;
		float hourBoxY = rectRuler.top + hourHeight;

		for (int i = 1; i < hours; i++) {
			splitterYs[i - 1] = hourBoxY;
			hourBoxY += hourHeight;
		}
	}
	
	
	/**
	 * @param millis
	 * @return
	 */
	public boolean isInRange(long millis)
	{
		// 指定時刻の時を取得
		int hour = CalendarUtils.getHourOfDay(millis);
		
		// 時間範囲内か？
		return hour >= startHour && hour < endHour;
	}


	/**
	 * @return
	 */
	public int getStartHour()
	{
		return startHour;
	}


	/**
	 * @return
	 */
	public Paint getHourLabelPaint()
	{
		return hourLabel.getPaint();
	}
	
	
	/**
	 * @param hour
	 * @param minute
	 * @return
	 */
	public float getYForHour(int hour, int minute)
	{
		// Builds a time on dayStart's date at the given hour and minute; as in getYForTime, times
		// outside the range give -1.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		
		return getYForTime(c.getTimeInMillis());
	}


	/**
	 * @return
	 */
	public float getScale()
	{
		return scale;
	}

	
	/**
	 * @param lineInset
	 */
	public void setLineInset(float lineInset)
	{
		this.lineInset = lineInset;
		
		// レイアウトを再実行
		layout(getBounds());
	}
	

	/**
	 * @param date
	 * @param hourCount
	 * @param startHour
	 */
	public void setRange(long date, int hourCount, int startHour)
	{
		this.startHour = startHour;
		// For example, startHour 9 and hourCount 3 give endHour 12, which covers 9:00 to 11:59.
		this.endHour   = startHour + hourCount;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Only the hour is set, so dayStart and dayEnd keep the minutes and seconds of date.
		calendar.set(Calendar.HOUR_OF_DAY, startHour);
		
		dayStart = calendar.getTimeInMillis();
		
		calendar.set(Calendar.HOUR_OF_DAY, endHour);
		
		dayEnd   = calendar.getTimeInMillis();
		
		// フォーマットオブジェクトを生成
		DateFormatter format = PrirotorCore.getHost().createDateFormatter();
		
		String text = format.formatHour(startHour);
		hourLabel.setText(text);
		
		// There are hourCount - 1 interior splitters, so hourCount must be at least 1. This must
		// run before draw, which iterates the array; the layout fills it for the current bounds.
		splitterYs = new float[hourCount - 1];
		layout(getBounds());
	}
	
	
	/**
	 * @param scale the scale to set
	 */
	public void setScale(float scale)
	{
		this.scale = scale;
	}


	/**
	 * @param millis
	 * @return
	 */
	public float getYForTime(long millis)
	{
		// 指定の時間を元にY座標取得
	    final int hour = CalendarUtils.getHourOfDay(millis);
		
		// 範囲外の場合
	    if (startHour > hour || endHour <= hour) {
	    	// Hours outside the band give -1, so callers pick the ruler with isInRange first.
	    	return -1.0f;
	    }
	    
		// 範囲の開始からの経過分
	    final long minutes = (hour - startHour) * 60 + CalendarUtils.getMinute(millis);
		
		RectF rect = getBounds();

		// The y is linear in the minutes from startHour. With a 9-to-12 band and a time of 10:30,
		// minutes is 90 of 180, so the y lies halfway down the bounds.
		return rect.top + rect.height() * minutes / (long)((endHour - startHour) * 60);
	}
	
	
	
	/* (non-Javadoc)
	 * @see app.calendar.widget.Renderer#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		// 背景等を描画
		super.draw(canvas);
		
		RectF rect = getBounds();
		
		// 罫線を描画
		float lx = rect.left + lineInset;
		float ly = rect.bottom;
		float rx = rect.right;
		
		// The bottom edge uses the main splitter paint, and the interior hour lines use the
		// sub-splitter paint; every line starts after the label column.
		canvas.drawLine(lx, ly, rx, ly, splitterPaint);
		
		for (float y : splitterYs) {
			canvas.drawLine(rect.left + lineInset, y, rect.right, y, subSplitterPaint);
		}
	}
}
