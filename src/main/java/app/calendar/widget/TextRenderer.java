package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.calendar.render.RenderContext;

public class TextRenderer extends Renderer
{
	private String text;
	private float textSize;
	
	private TextPaint textPaint; 	
	private StaticLayout staticLayout;
	
	// constrcuter
	public TextRenderer(RenderContext context)
	{
		super(context);
		return;
	}
	
	public void setText(String text)
	{
		this.text = text;
		return;
	}
	
	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
		return;
	}
	
	/**
	 * Must run before draw(), and text must be non-null. Until then staticLayout is null.
	 */
	public void measure(float contentWidth, int maxLines)
	{
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		
		textPaint.setTextSize(textSize);
		// Ellipsizes at the end once text exceeds 95% of the width. Example: a width of 200
		// ellipsizes past 190.
		staticLayout = new StaticLayout(
				text,
				0,
				text.length(),
				textPaint,
				(int)contentWidth,
				Layout.Alignment.ALIGN_NORMAL,
				1.0f, // spacing mult
				0.0f, // spacing add
				true,
				TextUtils.TruncateAt.END,
				(int)(contentWidth * 0.95f));
		
		// Resizes the bounds in place to the layout's size, at most maxLines lines tall, and keeps
		// the top-left corner. draw clips the lines below.
		RectF r = getBounds();
		r.right = r.left + staticLayout.getWidth();
		r.bottom = r.top + staticLayout.getLineTop(Math.min(maxLines, staticLayout.getLineCount()));
		
		layout(r);
		return;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The background and children are drawn first, so the text paints over them.
		super.draw(canvas);
		
		RectF r = getBounds();
		// StaticLayout draws at the origin, so shift to the bounds, clipped to them, and restore
		// afterwards.
		canvas.save();
		canvas.clipRect(r);
		canvas.translate(r.left, r.top);
		staticLayout.draw(canvas);
		canvas.restore();
		return;
	}
}
