/*
 * Draws a single-day calendar tile: a base frame, an inset inner frame, a weekday strip, a large
 * day-of-month number with a drop shadow and a month label. The constructor creates the child
 * widgets and colours them from the DayRendererTheme, then formats the instant captured at
 * construction. onSizeChanged cuts the tile into bands from the top down, reusing one rectangle
 * that each step shrinks or moves. refreshDate only sets the texts and the weekend frame colour,
 * so it is independent of layout order.
 */
package jp.ne.tordavel.calpadc.renderer;

import android.graphics.RectF;

import app.calendar.render.AbstractRenderer;
import app.calendar.render.RenderContext;
import app.calendar.widget.RoundedRectRenderer;

import app.prirotor.core.DateFormatter;

import java.util.Calendar;

import jp.ne.tordavel.calpadc.renderer.TextWidget.AutoAlign;
import jp.ne.tordavel.calpadc.theme.DayRendererTheme;

public class DayRenderer extends AbstractRenderer {

	private RoundedRectRenderer baseFrame;

	private RoundedRectRenderer innerFrame;

	private RoundedRectRenderer dayFrame;

	private TextWidget weekDayText;

	private TextWidget dayShadowText;

	private TextWidget dayText;

	private TextWidget yearMonthText;

	private long timeMillis;

	public DayRenderer(RenderContext context) {
		super(context);
		DayRendererTheme theme = (DayRendererTheme) context.getTheme();
		addWidgets(baseFrame = new RoundedRectRenderer(context, toPixels(6), theme.getBaseColor()),
				        innerFrame = new RoundedRectRenderer(context, toPixels(6), theme.getInnerFrameColor()),
				        dayFrame = new RoundedRectRenderer(context, toPixels(1), theme.getWeekDayBgColor()),
				        weekDayText = new TextWidget(context),
				        dayShadowText = new TextWidget(context),
				        dayText = new TextWidget(context),
				        yearMonthText = new TextWidget(context));
		weekDayText.setTextColor(theme.getWeekDayFgColor());
		weekDayText.setAutoAlign(AutoAlign.CENTER);
		dayText.setTextColor(theme.getDayFgColor());
		dayText.setAutoAlign(AutoAlign.CENTER);
		dayShadowText.setTextColor(theme.getDayShadowColor());
		dayShadowText.setAutoAlign(AutoAlign.CENTER);
		yearMonthText.setTextColor(theme.getYearMonthFgColor());
		yearMonthText.setAutoAlign(AutoAlign.CENTER);
		// Only this instant is formatted by refreshDate, so the tile shows the day on which it was
		// built.
		timeMillis = System.currentTimeMillis();
		refreshDate();
	}

	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		DayRendererTheme theme = (DayRendererTheme) getTheme();
		RectF bounds = new RectF(0, 0, width, height);
		// Integer half of the height/width difference trims top and bottom equally to square a
		// tall view: 100x140 is inset by 20 to 100x100; a wide view gives a negative inset, which
		// grows the rect instead.
		bounds.inset(0, (height - width) / 2);
		baseFrame.layout(bounds);
		bounds.inset(toPixels(4), toPixels(4));
		// The inner rect is copied here because the later steps mutate bounds, and the day and
		// month bands are measured from this saved rect again.
		RectF innerFrameBounds = new RectF(bounds);
		innerFrame.layout(bounds);
		// 70% of the inner height goes to the day area, and the rest is split into two equal
		// bands: for an inner height of 92, weekDayHeight is 64.4 and paddingY is 13.8.
		final float weekDayHeight = bounds.height() * 0.7f;
		float paddingY = (bounds.height() - weekDayHeight) / 2;
		bounds.top += toPixels(6);
		bounds.bottom = bounds.top + paddingY;
		bounds.inset(toPixels(2), 0);
		dayFrame.layout(bounds);
		weekDayText.layout(bounds);
		// The weekday font size equals the strip height, so the text fills the band that the frame
		// colours.
		weekDayText.setTextSize(paddingY);
		final float dayTextSize = weekDayHeight * 0.8f;
		final float shadowOffset = toPixels(dayTextSize * 0.02f);
		bounds = new RectF(innerFrameBounds);
		// The day band starts under the weekday strip, then moves down by a tenth of the day area
		// (offset shifts top and bottom together) and stops above the theme's month band height.
		bounds.top = weekDayText.getBounds().bottom;
		bounds.offset(0, weekDayHeight * 0.1f);
		bounds.bottom -= theme.getYearMonthHeight();
		dayText.setBold(true);
		dayText.layout(bounds);
		dayText.setTextSize(dayTextSize);
		// The shadow takes the same rect moved diagonally by an equal amount in x and y, and
		// therefore shows down and to the right of the day number.
		bounds.offset(shadowOffset, shadowOffset);
		dayShadowText.setBold(true);
		dayShadowText.layout(bounds);
		dayShadowText.setTextSize(dayTextSize);
		bounds = new RectF(innerFrameBounds);
		// The month label occupies the bottom paddingY of the inner frame, the same height as the
		// weekday strip.
		bounds.top = bounds.bottom - paddingY;
		yearMonthText.layout(bounds);
		yearMonthText.setTextSize(paddingY);
	}

	public void refreshDate() {
		DayRendererTheme theme = (DayRendererTheme) getTheme();

		DateFormatter calDateFormat = getHost().createDateFormatter();
		weekDayText.setText(calDateFormat.formatWeekday(timeMillis));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		// The day number comes from a Calendar in the default time zone, while the weekday and
		// month texts use the host's formatter on the same millis.
		String date = "" + calendar.get(Calendar.DAY_OF_MONTH);
		dayText.setText(date);
		dayShadowText.setText(date);
		yearMonthText.setText(calDateFormat.formatMonthAbbrev(timeMillis));

		// 週末の枠の色を変える
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday and Saturday each replace the strip colour with the theme's weekend frame colour.
        if (dayOfWeek == Calendar.SUNDAY) {
            dayFrame.setColor(theme.getSundayFrameColor());
        } else if (dayOfWeek == Calendar.SATURDAY) {
            dayFrame.setColor(theme.getSaturdayFrameColor());
        }
        
	}
}
