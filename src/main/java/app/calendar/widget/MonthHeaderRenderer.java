/*
 * Draws a month header: a vertical gradient from the month theme behind one text widget, which is
 * its only child. layout fits the text to the padded content area, and setDate replaces the text
 * with the abbreviated month of a date.
 */
package app.calendar.widget;

import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import app.calendar.render.RenderContext;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import app.prirotor.core.DateFormatter;
import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;

public class MonthHeaderRenderer extends Renderer
{
	private TextWidget headerText;
	
	public MonthHeaderRenderer(RenderContext context)
	{
		super(context);
		
		MonthRendererTheme theme = (MonthRendererTheme)getTheme();
		// The three stops sit at the top, middle and bottom, so color1 fades to color2 over the
		// top half and the bottom half is plain color2.
		GradientDrawable d = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{
					theme.getHeaderBgColor1(),
					theme.getHeaderBgColor2(),
					theme.getHeaderBgColor2()
				});
			
		d.setDither(true);
		setBackground(d);
		setPadding(theme.getHeaderPadding());
		
		headerText = new TextWidget(context);
		headerText.setText("9999");
		headerText.setTextColor(theme.getHeaderTextColor());
		
		addChildren(headerText);
		return;
	}
	

	@Override
	public void layout(RectF r)
	{
		super.layout(r);
		
		RectF cb = new RectF(getContentBounds());

		headerText.layout(cb);
		// The text size equals the content height: a header 48 tall with padding 8 gives a size of
		// 32.
		headerText.setTextSize(cb.height());
		headerText.setAutoAlign(TextWidget.AutoAlign.CENTER);
		
		return;
	}
	
	public void setDate(long date)
	{
		PrirotorHost core = PrirotorCore.getHost();
		DateFormatter df = core.createDateFormatter();
		headerText.setText(df.formatMonthAbbrev(date));
		return;
	}
}
