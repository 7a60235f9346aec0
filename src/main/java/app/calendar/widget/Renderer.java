/*
 * Base node of a drawing tree: each renderer holds outer bounds, padded content bounds, an
 * optional background and an ordered child list. Callers lay out first, which fixes the bounds and
 * derives the content bounds, and then call draw, which clips to the bounds, paints the background
 * and recurses into visible children. The align and place helpers move an already-sized renderer
 * relative to another rect by shifting its current bounds and running layout again. offset and
 * moveTo shift a whole subtree without recomputing anything.
 */
package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.calendar.render.RenderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

public class Renderer
{
	private RenderContext context;
	private Logger logger = LoggerFactory.getLogger(Renderer.class);
	private RectF bounds = new RectF();
	private RectF contentBounds = new RectF();
	
	private float paddingLeft;
	private float paddingRight;
	private float paddingTop;
	private float paddingBottom;
	
	private Drawable background;
	
	/**
	 * Only setBackgroundColor sets this; when the background is a ColorDrawable, draw paints with
	 * this paint instead of the drawable.
	 */
	private Paint backgroundPaint;
	private List children = new ArrayList();
	private boolean visible = true;
	
	public RenderContext getContext()
	{
		return context;
	}
	
	public Renderer(RenderContext context)
	{
		this.context = context;
		return;
	}

	public Renderer(RenderContext context, int color)
	{
		this.context = context;
		setBackgroundColor(color);
		return;
	}

	// set
	public void setBackgroundColor(int color)
	{
		setBackground(new ColorDrawable(color));
		backgroundPaint = new Paint();
		backgroundPaint.setColor(color);
		return;
	}
	
	public void setBackground(Drawable drawable)
	{
		background = drawable;
		return;
	}
	
	public void setPadding(float padding)
	{
		paddingLeft = padding;
		paddingRight = padding;
		paddingTop = padding;
		paddingBottom = padding;
		return;
	}
	
	public void setPaddings(float[] paddings)
	{
		// The order is top, right, bottom, left, the same order getPaddings returns, so the two
		// round-trip; the array needs at least four entries.
		paddingTop = paddings[0];
		paddingRight = paddings[1];
		paddingBottom = paddings[2];
		paddingLeft = paddings[3];
		return;
	}
		
	public void layout(RectF rect)
	{
		// The rect is copied, so later edits to the caller's rect do not move this renderer. For
		// bounds (0,0,100,40) and padding 4, the content bounds become (4,4,96,36).
		bounds = new RectF(rect);
		contentBounds = new RectF(
				bounds.left + paddingLeft,
				bounds.top + paddingTop,
				bounds.right - paddingRight,
				bounds.bottom - paddingBottom);
		
		if (background != null) {
			// Drawable bounds are ints, so the cast drops fractions: a left edge of 10.7 becomes
			// 10.
			background.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
		}
		return;
	}
	
	public void alignTopLeft(RectF obj)
	{
		// getBounds returns the live field, so offsetTo moves it at once; layout then stores a
		// fresh copy and recomputes the content bounds.
		RectF r = getBounds();
		r.offsetTo(obj.left, obj.top);
		
		// Trims the moved rect to obj, so a renderer wider than obj ends at obj's right edge.
		r.intersect(obj);
		
		layout(r);
		return;
	}

	
	public void alignRight(RectF obj)
	{
		RectF r = getBounds();
		r.offsetTo(obj.right - r.width(), obj.top);
		layout(r);
		return;
	}

	
	public void alignBottom(RectF obj)
	{
		RectF r = getBounds();
		r.offsetTo(r.left, obj.bottom - r.height());
		layout(r);
		return;
	}
	
	public void placeLeftOf(RectF obj)
	{
		RectF r = getBounds();
		r.offsetTo(obj.left - r.width(), obj.top);
		
		layout(r);
		return;
		
	}
	
	public void placeRightOf(RectF obj)
	{
		RectF r = getBounds();
		r.offsetTo(obj.right, obj.top);
		
		layout(r);
		return;
		
	}
	
	public void alignCenter(RectF obj)
	{
		RectF r = getBounds();
		r.offsetTo(
				obj.left + (obj.width() / 2) - (r.width() / 2),
				obj.top + (obj.height() / 2) - (r.height() / 2));
		layout(r);
		return;
	}
	
	public Renderer addChild(Renderer renderer)
	{
		children.add(renderer);
		return renderer;
	}
	
	public void addChildren(Renderer... renderers)
	{
		for (Renderer renderer : renderers) {
			addChild(renderer);
		}
		return;
	}
	
	public void clearChildren()
	{
		children.clear();
		return;
	}
	
	// drawing
	public void draw(Canvas canvas)
	{
		if (!visible) {
			return;
		}
		
		canvas.save();
		// The clip keeps the background and children inside the bounds; the restore at the end
		// pops it before siblings draw.
		canvas.clipRect(bounds);
		
		if (background != null) {
			if (background instanceof ColorDrawable) {
				canvas.drawRect(bounds, backgroundPaint);
			}
			else {
				background.draw(canvas);
			}
		}
		
		for (Renderer child : (List<Renderer>)children) {
			if (!child.isVisible()) {
				continue;
			}
			child.draw(canvas);
		}
		
		canvas.restore();
		return;
	}
	
	// getter
	public RectF getContentBounds()
	{
		return contentBounds;
	}
	
	public float getPaddingRight()
	{
		return paddingRight;
	}
	
	public float getPaddingBottom()
	{
		return paddingBottom;
	}
	
	public float getPaddingTop()
	{
		return paddingTop;
	}
	
	public float[] getPaddings()
	{
		float[] ret = new float[]{paddingTop, paddingRight, paddingBottom, paddingLeft};
		return ret;
	} 
	
	public RectF getBounds()
	{
		return bounds;
	}
	
	public RendererTheme getTheme()
	{
		return getContext().getTheme();
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean f)
	{
		visible = f;
		return;
	}
	
	// setter special
	public void setContentBounds(RectF rect)
	{
		contentBounds = new RectF(rect);
		return;
	}
	
	public void setBounds(RectF rect)
	{
		bounds = new RectF(rect);
	}
	
	public void offset(float dx, float dy)
	{
		bounds.offset(dx, dy);
		contentBounds.offset(dx, dy);
		
		for (Renderer child : (List<Renderer>)children) {
			child.offset(dx, dy);
		}
	}
		
	// support for animation
	public void moveTo(float x, float y)
	{
		float left = bounds.left;
		float top = bounds.top;
		bounds.offsetTo(x, y);
		// The content bounds are rebuilt from the padding, and children move by the same delta as
		// this renderer: moving from left 10 to x 30 shifts each child right by 20.
		contentBounds.offsetTo(paddingLeft + x, paddingTop + y);
		
		for (Renderer child : (List<Renderer>)children) {
			child.offset(x - left, y - top);
		}
		return;
	}
}
