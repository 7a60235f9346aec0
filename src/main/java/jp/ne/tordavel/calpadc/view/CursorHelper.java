/*
 * Keeps one highlighted target with a press mode and paints a translucent rectangle over its
 * bounds. Selecting stores the target, mode and bounds and drops the cached drawable. The next
 * draw builds a new drawable tinted by the mode's color, and later draws reuse it until another
 * select or reset.
 */
package jp.ne.tordavel.calpadc.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import app.calendar.widget.Renderer;

public class CursorHelper {
	public enum CursorMode {
		NONE, SELECTED, PRESSED, LONG_PRESSED
	}
	
	private Renderer target;
	private ShapeDrawable highlight;
	private RectF bounds;
	private CursorMode mode = CursorMode.NONE;
	private int selectedColor = Color.YELLOW;
	private int pressedColor = Color.rgb(0xFF, 0xFF, 0);
	private int longPressedColor = Color.rgb(0xFF, 120, 0);

	public CursorHelper() {
	}

	public void reset() {
		target = null;
		mode = CursorMode.NONE;
		highlight = null;
		bounds = null;
	}

	public void draw(Canvas canvas) {
		// The drawable is built lazily on the first draw after a select. Bounds is set whenever
		// target is non-null, so it is never read while null here.
		if ((highlight == null) && (target != null)) {
			RectF bounds = this.bounds;
			ShapeDrawable highlight = new ShapeDrawable(new RectShape());
			highlight.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
			// NONE matches no case and keeps color 0.
			int color = 0x0;
			switch (mode) {
			case SELECTED:
				color = selectedColor;
				break;
			case PRESSED:
				color = pressedColor;
				break;
			case LONG_PRESSED:
				color = longPressedColor;
				break;
			}
			highlight.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			// An alpha of 180 out of 255 lets the calendar underneath show through the tint.
			highlight.setAlpha(180);
			this.highlight = highlight;
		}
		if (highlight != null) {
			canvas.save();
			// setBounds truncated the float bounds to ints, for example 10.7 to 10, and the clip
			// keeps the paint inside the exact float rectangle.
			canvas.clipRect(bounds);
			highlight.draw(canvas);
			canvas.restore();
		}
	}
	
	public Renderer getTarget() {
		return target;
	}

	public void select(Renderer target, CursorMode mode) {
		this.highlight = null;
		this.target = target;
		this.mode = mode;
		if(target != null) this.bounds = target.getBounds();
	}

	public void selectWithOffset(Renderer target, CursorMode mode, int dx, int dy) {
		this.highlight = null;
		this.target = target;
		// The bounds are copied, so the offset moves only the cursor rectangle and not the
		// target's own. Target must be non-null here, unlike in select.
		RectF bounds = new RectF(this.target.getBounds());
		bounds.offset(dx, dy);
		this.bounds = bounds;
		this.mode = mode;
	}
}
