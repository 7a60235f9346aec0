/*
 * Renderer that draws one line of text with its own Paint, which is always anti-aliased. The text
 * can sit at the top-left of the content bounds or be centred in them through AutoAlign; of the
 * enum values, draw handles only CENTER specially. updateBounds shrinks the widget to the measured
 * text, so callers set the text and size first and position the widget afterwards.
 */
package jp.ne.tordavel.calpadc.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.calendar.render.RenderContext;

import app.calendar.widget.Renderer;

public class TextWidget extends Renderer {

	public enum AutoAlign {

		TOP, CENTER, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT

	}

	private String text = "";

	private Paint paint;

	private AutoAlign align;

	private boolean drawBounds = false;

	public TextWidget(RenderContext context) {
		super(context);
		text = "";
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * This constructor leaves align null, so its text is drawn at the left of the content bounds
	 * and not centred.
	 */
	public TextWidget(RenderContext context, String text, float textSize, int textColor, int backgroundColor, float padding, boolean fakeBold) {
		super(context, backgroundColor);
		this.text = text;
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(fakeBold);
		// setPaint is used so that the new paint is also made anti-aliased.
		setPaint(paint);
		setPadding(padding);
	}

	public String getText() {
		return text;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setAutoAlign(AutoAlign align) {
		this.align = align;
	}

	public void setBold(boolean bold) {
		paint.setFakeBoldText(bold);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		paint.setColor(textColor);
	}

	public void setPaint(Paint paint) {
		// A null argument is replaced by a default Paint, so later calls to paint never see null.
		if (paint == null) {
			paint = new Paint();
		}
		this.paint = paint;
		paint.setAntiAlias(true);
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint.FontMetrics fm = paint.getFontMetrics();
		RectF textBounds = getContentBounds();
		// With an alignment set, the box is one text-size tall and the measured text width wide;
		// CENTER moves it to the middle of the content bounds. For example, a width of 100 and
		// text 40 wide put the left edge at content left plus 30. Other values leave the box at
		// the top-left of the outer bounds.
		if (align != null) {
			textBounds = new RectF(getBounds());
			textBounds.bottom = textBounds.top + paint.getTextSize();
			textBounds.right = textBounds.left + paint.measureText(text);
			switch (align) {
			case CENTER:
				textBounds.offsetTo(getContentBounds().left + getContentBounds().width() / 2 - textBounds.width() / 2,
						getContentBounds().top + getContentBounds().height() / 2 - textBounds.height() / 2);
				break;
				default:
			}
		}
		if (drawBounds) {
			Paint bgPaint = new Paint();
			bgPaint.setColor(Color.BLUE);
			bgPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(textBounds, bgPaint);
			bgPaint.setColor(Color.GREEN);
			canvas.drawRect(getContentBounds(), bgPaint);
		}
		float x = textBounds.left;
		// The baseline is lifted by half the font descent from the box bottom so that descenders
		// mostly stay inside it.
		float y = textBounds.bottom - fm.descent / 2;
		if (text != null && paint != null) {
			canvas.drawText(text, x, y, paint);
		}
	}

	@Override
	public void layout(RectF rect) {
		super.layout(rect);
	}

	/**
     * サイズをテキスト合わせた大きさにする
     */
    public void updateBounds() {
        // Only the right and bottom edges move: the content becomes text width by text size, and
        // the outer bounds add the right and bottom padding back on.
        float textWidth = paint.measureText(text);
        RectF bounds = getBounds();
        RectF contentBounds = getContentBounds();
        contentBounds.right = contentBounds.left + textWidth;
        contentBounds.bottom = contentBounds.top + paint.getTextSize();
        bounds.right = contentBounds.right + getPaddingRight();
        bounds.bottom = contentBounds.bottom + getPaddingBottom();
        setBounds(bounds);
        setContentBounds(contentBounds);
    }
	
	
}
