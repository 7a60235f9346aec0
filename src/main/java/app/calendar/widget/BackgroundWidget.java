package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.calendar.render.RenderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 背景のウィジェット
 */
public class BackgroundWidget extends Renderer
{
	private static final Logger logger = LoggerFactory.getLogger(BackgroundWidget.class);
	
	/** 背景 */
	private Drawable drawable;

	
	/**
	 * コンストラクタ
	 */
	public BackgroundWidget(RenderContext context)
	{
		super(context);
	}


	/* (非 Javadoc)
	 * @see app.calendar.widget.Renderer#layout(android.graphics.RectF)
	 */
	@Override
	public void layout(RectF bounds)
	{
		super.layout(bounds);
		
		// Dereferences drawable without a check, so a drawable must be set through setColor,
		// setDrawable or setGradient before layout. draw alone tolerates null.
		drawable.setBounds(
			(int)bounds.left,
			(int)bounds.top,
			(int)bounds.right,
			(int)bounds.bottom
		);
	}
	

	/**
	 * @param color
	 */
	public void setColor(int color)
	{
		setDrawable(new ColorDrawable(color));
	}

	
	/**
	 * @param drawable
	 */
	public void setDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}

	
	/**
	 * @param colors
	 */
	public void setGradient(int... colors)
	{
		// 背景をGradient
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		
		setDrawable(gradient);
	}

	
	/**
	 * 背景を描画します。
	 * {@link Renderer#getBounds()}の領域でクリッピングがかかります。
	 * 
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (drawable == null) {
			return;
		}
		
		// セーブ
		canvas.save();

		final RectF rect = getBounds();
		
		// 描画ウィジェットの境界領域でクリッピング
		canvas.clipRect(rect);

		// Bounds are reapplied at draw time, truncated to int, so the drawable follows the current
		// bounds even when they changed after layout.
		drawable.setBounds(
			(int)rect.left,
			(int)rect.top,
			(int)rect.right,
			(int)rect.bottom
		);
		
		drawable.draw(canvas);
        
		// 復元
		canvas.restore();
	}
}
