/*
 * Draws a week header: a fixed gray-to-black gradient behind two text widgets, the abbreviated
 * month on the left and a week-number label pushed to the right edge. Padding and the month text
 * color come from the week theme. layout fits both texts to the padded content area; setDate
 * refreshes both texts but lays out only the week text again.
 */
package app.calendar.widget;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import app.calendar.render.RenderContext;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import app.prirotor.core.DateFormatter;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.theme.WeekRendererTheme;

public class WeekHeaderRenderer extends Renderer
{
	private TextWidget dateText;
	private TextWidget weekText;
	
	public WeekHeaderRenderer(RenderContext context)
	{
		super(context);
		
		WeekRendererTheme theme = (WeekRendererTheme)getTheme();
		
		// The stops sit at the top, middle and bottom, so gray fades to black over the top half
		// and the rest is black.
		GradientDrawable d = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{
					Color.rgb(80, 80, 80),
					Color.BLACK,
					Color.BLACK
				});
		
		setBackground(d);
		setPadding(theme.getHeaderPadding());
		
		dateText = new TextWidget(context);
		dateText.setTextColor(theme.getHeaderTextColor());
		
		weekText = new TextWidget(context);
		weekText.setTextColor(Color.CYAN);
		
		addChildren(dateText, weekText);
		return;
	}
	
	// support
	private void layoutWeekText(RectF cb)
	{
		weekText.setTextSize(cb.height());
		weekText.layout(cb);
		weekText.updateBounds();
		weekText.alignRight(cb);
		return;
	}
	
	@Override
	public void layout(RectF r)
	{
		super.layout(r);
		
		RectF cb = new RectF(getContentBounds());

		dateText.layout(cb);
		dateText.setTextSize(cb.height());
		dateText.updateBounds();
		
		layoutWeekText(cb);
		return;
	}
	
	public void setDate(long date)
	{
		PrirotorHost core = PrirotorCore.getHost();
		DateFormatter df = core.createDateFormatter();
		
		dateText.setText(df.formatMonthAbbrev(date));
		weekText.setText("Week " + df.formatWeekNumber(date));
		
		// This reuses the content bounds from the last layout, so setDate should follow layout;
		// before any layout they are an empty rect at the origin.
		layoutWeekText(getContentBounds());
		return;
	}
}
