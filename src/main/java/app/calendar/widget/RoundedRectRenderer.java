/*
 * Fills its bounds with one anti-aliased rounded rectangle of a single color; the second
 * constructor takes the radius and paint from another instance.
 */
package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.calendar.render.RenderContext;

public class RoundedRectRenderer extends Renderer
{
	private float radius;
	private Paint paint;
	

		
	// constructer
	public RoundedRectRenderer(RenderContext context, float radius, int color)
	{
		super(context);
		
		this.radius = radius;
		
		paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		return;
	}
	
	public RoundedRectRenderer(RenderContext context, RoundedRectRenderer src)
	{
		super(context);
		
		this.radius = src.radius;
		// A separate Paint, so setColor() on the copy leaves the source's color unchanged.
		this.paint = new Paint(src.paint);
		return;
	}

	// method
	public void setColor(int color)
	{
		paint.setColor(color);
		return;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Replaces the base draw entirely, with no clip, background or children; the visibility
		// flag only matters when a parent checks it before drawing this renderer.
		canvas.drawRoundRect(getBounds(), radius, radius, paint);
		return;
	}
}
