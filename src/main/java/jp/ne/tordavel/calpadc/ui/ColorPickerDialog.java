/*
 * Shows a dialog in which the user builds a color from hue, saturation, value and alpha bars and
 * confirms it by tapping a preview swatch. The dialog holds only the starting color and the
 * listener. The nested view draws each bar from its own HSV array and color, and rewrites both as
 * touches land on a bar. Bar positions are computed in onDraw from the size fixed in onMeasure,
 * and the touch handler reads those same positions, so hit testing follows the last drawn layout.
 * A tap on the swatch copies the color back to the dialog, dismisses it and then calls the
 * listener.
 */
package jp.ne.tordavel.calpadc.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import app.prirotor.core.CalendarUtils;

public class ColorPickerDialog extends Dialog {
	private OnColorSelectedListener listener;
	private ColorPickerView pickerView;
	/**
	 * Starts as the color passed in and is overwritten with the picked color just before the
	 * listener is called.
	 */
	private int selectedColor;

	public ColorPickerDialog(Context context, OnColorSelectedListener pListener, int currentColor) {
		super(context);
		this.selectedColor = currentColor;
		this.listener = pListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pickerView = new ColorPickerView(this.getContext(), this.selectedColor, this);
		// The no-title feature is requested before setContentView, since a window feature can no
		// longer be requested once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(pickerView);
	}

	private static class ColorPickerView extends View implements GestureDetector.OnGestureListener {
		/**
		 * Total horizontal inset in pixels, half on each side, so bars span from margin / 2 to
		 * width - margin / 2.
		 */
		int margin = 10;
		/**
		 * Side of the square view, set in onMeasure and used by onDraw to scale every bar.
		 */
		int size;
		/**
		 * Vertical centers of the bars and swatch, computed in onDraw and read back by the touch
		 * handlers for hit testing.
		 */
		int hueY, saturationY, valueY, alphaY, swatchY;
		Paint blackPaint, whitePaint;
		int color;
		/**
		 * Hue, saturation and value of the current color; the alpha lives only in color, not here.
		 */
		float[] hsv = new float[3];
		int barHeight;
		ColorPickerDialog owner;
		private GestureDetector gestureDetector;

		public ColorPickerView(Context context, int baseColor, ColorPickerDialog pOwner) {
			super(context);
			this.setBaseColor(baseColor);
			this.gestureDetector = new GestureDetector(this);
			this.owner = pOwner;

			// Create paints
			this.blackPaint = new Paint();
			this.blackPaint.setStyle(Paint.Style.FILL);
			this.blackPaint.setColor(Color.BLACK);
			this.whitePaint = new Paint();
			this.whitePaint.setStyle(Paint.Style.FILL);
			this.whitePaint.setColor(Color.WHITE);
		}

		/**
		 * Builds a downward-pointing triangle whose tip sits at (x, y) and whose base, r wide,
		 * lies r above it; filling the path closes it, and callers pass a bar's top edge as y so
		 * the marker sits just above the bar.
		 */
		private Path createMarkerPath(float x, int y, int r) {
			Path path = new Path();
			path.moveTo(x, y);
			path.lineTo(x - (r / 2), y - r);
			path.lineTo(x + (r / 2), y - r);
			return path;
		}

		private void drawCheckerboard(Canvas canvas, Rect drawArea) {
			canvas.save();
			canvas.clipRect(drawArea);
			// Squares are half the area's height, giving two rows; an area 80 px tall and 790 px
			// wide gives 40 px squares and ceil(19.75) = 20 columns.
			final int width = drawArea.height() / 2;
			final int count = (int) Math.ceil(drawArea.width() / (double) width);
			for(int x = 0; x < count; x++) {
				// Even columns fill the top square and odd columns the bottom one, so black
				// squares alternate over the white fill; the clip trims the last partial column
				// and restore removes the clip again.
				if(x % 2 == 0) {
					canvas.drawRect(drawArea.left + (x * width), drawArea.top, drawArea.left + (x * width) + width, drawArea.top + width,
							this.blackPaint);
				} else {
					canvas.drawRect(drawArea.left + (x * width), drawArea.top + width, drawArea.left + (x * width) + width, drawArea.bottom,
							this.blackPaint);
				}
			}
			canvas.restore();
		}

		/**
		 * Keeps the full color, alpha included, and derives the HSV array from it so bars and
		 * markers start at this color.
		 */
		private void setBaseColor(int color) {
			this.color = color;
			Color.colorToHSV(color, this.hsv);
		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Barheight is calculated by the canvas size
			this.barHeight = this.size / 10;
			// Spacing between the bars is 2 times the barheight
			final int barFullHeight = this.barHeight * 2;
			// Marker size is a third of the barheight
			final int markerHeight = this.barHeight / 3;
			// Determine the width of the canvas
			final int w = this.getWidth();
			// Y coordinates for each gui element
			this.swatchY = (this.barHeight / 2) + (this.barHeight / 2);
			// Bar centers are two bar heights apart; size 800 gives barHeight 80, swatch 80, hue
			// 240, saturation 400, value 560 and alpha 720, so the alpha bar ends at 760 inside
			// the view.
			this.hueY = this.swatchY + barFullHeight;
			this.saturationY = this.hueY + barFullHeight;
			this.valueY = this.saturationY + barFullHeight;
			this.alphaY = this.valueY + barFullHeight;

			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setStyle(Paint.Style.FILL);
			Paint precisePaint = new Paint();
			precisePaint.setStyle(Paint.Style.STROKE);
			precisePaint.setStrokeWidth(1);

			// Draw hue rect
			float[] hsv = new float[] {
					0.0F, 1.0F, 1.0F
			};
			// Draws the spectrum one pixel column at a time at full saturation and value; column i
			// gets hue 360 * i / (w - margin), so the last column stays just under 360.
			for(int i = 0; i < (w - this.margin); i++) {
				hsv[0] = (360.0F / (float) (w - this.margin)) * (float) i;
				precisePaint.setColor(Color.HSVToColor(hsv));
				canvas.drawLine(i + (this.margin / 2), this.hueY - (this.barHeight / 2), i + (this.margin / 2), this.hueY + (this.barHeight / 2),
						precisePaint);
			}
			// Draw hue marker
			Path hueMarker = this.createMarkerPath(this.margin / 2 + (this.hsv[0] * (w - this.margin) / 360.0F), this.hueY - (this.barHeight / 2),
					markerHeight);
			canvas.drawPath(hueMarker, p);

			// Draw saturation gradient
			hsv = this.hsv;
			final int saturationColor1 = Color.HSVToColor(new float[] {
					hsv[0], 0.0F, hsv[2]
			});
			final int saturationColor2 = Color.HSVToColor(new float[] {
					hsv[0], 1.0F, hsv[2]
			});
			// The saturation bar is a line stroked barHeight wide, shaded from grey (saturation 0)
			// to full saturation at the current hue and value.
			final LinearGradient shader1 = new LinearGradient(0, 0, w - this.margin, 0, saturationColor1, saturationColor2, Shader.TileMode.CLAMP);
			precisePaint.setStrokeWidth(this.barHeight);
			precisePaint.setShader(null);
			precisePaint.setShader(shader1);
			canvas.drawLine(this.margin / 2, this.saturationY, w - (this.margin / 2), this.saturationY, precisePaint);
			// Draw saturation marker
			Path saturationMarker = this.createMarkerPath(this.margin / 2 + (hsv[1] * (w - this.margin)), this.saturationY - (this.barHeight / 2),
					markerHeight);
			canvas.drawPath(saturationMarker, p);

			// Draw value gradient
			hsv = this.hsv;
			final int startV = Color.HSVToColor(new float[] {
					hsv[0], hsv[1], 0.0F
			});
			final int endV = Color.HSVToColor(new float[] {
					hsv[0], hsv[1], 1.0F
			});
			// The value gradient reuses the barHeight stroke width set for the saturation bar, so
			// that setting must stay ahead of this draw.
			LinearGradient shader2 = new LinearGradient(0, 0, w - this.margin, 0, startV, endV, Shader.TileMode.CLAMP);
			precisePaint.setShader(null);
			precisePaint.setShader(shader2);
			canvas.drawLine(this.margin / 2, this.valueY, w - (this.margin / 2), this.valueY, precisePaint);
			// Draw value marker
			Path valueMarker = this.createMarkerPath(this.margin / 2 + (hsv[2] * (w - this.margin)), this.valueY - (this.barHeight / 2),
					markerHeight);
			canvas.drawPath(valueMarker, p);

			// Draw alpha
			Rect r = new Rect(this.margin / 2, this.alphaY - this.barHeight / 2, w - (this.margin / 2) - 1, this.alphaY + this.barHeight / 2 - 1);
			canvas.drawRect(r, this.whitePaint);
			// The alpha bar is painted over white and a checkerboard so translucent parts of the
			// gradient show the pattern through.
			this.drawCheckerboard(canvas, r);
			final int vWithoutAlpha = CalendarUtils.blendColor(0, this.color);
			final int vWithAlpha = CalendarUtils.blendColor(255, this.color);
			LinearGradient shader3 = new LinearGradient(0, 0, w - this.margin, 0, vWithoutAlpha, vWithAlpha, Shader.TileMode.CLAMP);
			precisePaint.setShader(null);
			precisePaint.setShader(shader3);
			// Switched from STROKE to FILL so drawRect fills the bar instead of outlining it; the
			// paint keeps this style for the swatch below.
			precisePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(r, precisePaint);
			// Draw alpha marker
			Path alphaMarker = this.createMarkerPath(this.margin / 2 + ((Color.alpha(this.color) * (w - this.margin)) / 256), this.alphaY
					- (this.barHeight / 2), markerHeight);
			// The marker position uses integer math over 256, so alpha 255 on a 790 px bar lands
			// at 255 * 790 / 256 = 786, plus the 5 px inset.
			canvas.drawPath(alphaMarker, p);

			// Draw swatch
			Rect swatchRect = new Rect(w / 2, this.swatchY - this.barHeight / 2, w - (this.margin / 2) - 1, this.swatchY + this.barHeight / 2 - 1);
			canvas.drawRect(swatchRect, this.whitePaint);
			// The swatch takes the right half of the top row, again over white and a checkerboard,
			// and is then filled with the current color so any transparency shows.
			this.drawCheckerboard(canvas, swatchRect);
			precisePaint.setShader(null);
			precisePaint.setColor(this.color);
			canvas.drawRect(swatchRect, precisePaint);

			// Draw swatch caption
			final int textHeight = this.barHeight / 2;
			Paint txtPaint = new Paint();
			txtPaint.setColor(Color.WHITE);
			txtPaint.setAntiAlias(true);
			txtPaint.setTextSize(textHeight);
			final int pos = this.swatchY - (textHeight / 2);
			// The caption is half a bar high and drawn at the left margin, with its baseline taken
			// from CalendarUtils.baselineOffset for the position swatchY - textHeight / 2.
			final float baseline = CalendarUtils.baselineOffset(txtPaint, pos);
			canvas.drawText("Chosen color:", this.margin, baseline, txtPaint);
		}

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
			final int h = displayMetrics.heightPixels;
			final int w = displayMetrics.widthPixels;
			// Ignores the measure specs and makes the view a square of four fifths of the screen's
			// shorter side; a 1080 x 2400 screen gives 864 px.
			this.size = (w * 4) / 5;
			if(w > h) {
				this.size = (h * 4) / 5;
			}
			this.setMeasuredDimension(this.size, this.size);
		}

		public boolean onSingleTapUp(MotionEvent e) {
			// Hit-tests the span from mid-width to the right edge of the view; taps reach here
			// only for touches outside all four bars.
			Rect swatch = new Rect(this.getWidth() / 2, this.swatchY - this.barHeight / 2, this.getWidth() - 1, this.swatchY + this.barHeight / 2);
			if(swatch.contains((int) e.getX(), (int) e.getY())) {
				// The color is stored on the dialog before dismissing, and the listener, when set,
				// receives it after the dismiss.
				this.owner.selectedColor = this.color;
				this.owner.dismiss();
				if(this.owner.listener != null) {
					this.owner.listener.onColorSelected(this.owner.selectedColor);
				}
			}
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onDown(MotionEvent e) {
			// Returning true for the down event lets the detector follow the rest of the gesture
			// and report onSingleTapUp.
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public boolean onTouchEvent(MotionEvent event) {
			// Hue
			final float y = event.getY();
			if(y > (this.hueY - this.barHeight / 2) && y < this.hueY + this.barHeight / 2) {
				// Maps x to a hue clamped to 0 through 360; on an 800 px view, x = 400 gives (400
				// - 5) * 360 / 790 = 180.
				float f = ((event.getX() - (this.margin / 2)) * 360.0F / (this.getWidth() - this.margin));
				if(f > 360.0F) {
					f = 360.0F;
				}
				if(f < 0.0F) {
					f = 0.0F;
				}
				this.hsv[0] = f;
				// Picking a hue resets saturation and value to 1, and Color.HSVToColor returns an
				// opaque color, so any alpha chosen earlier is dropped.
				this.hsv[1] = 1.0F;
				this.hsv[2] = 1.0F;
				this.color = Color.HSVToColor(this.hsv);
				this.invalidate();
				return true;
			}

			// Fraction along the bar, clamped to 0 through 1 and shared by the saturation, value
			// and alpha bars; band tests are strict, so a touch exactly on a bar edge falls
			// through.
			float f = ((event.getX() - (this.margin / 2)) / (this.getWidth() - this.margin));
			if(f > 1.0F) {
				f = 1.0F;
			}
			if(f < 0.0F) {
				f = 0.0F;
			}
			// Saturation
			if(y > (this.saturationY - this.barHeight / 2) && y < this.saturationY + this.barHeight / 2) {
				this.hsv[1] = f;
				// As with hue, rebuilding the color from HSV makes it opaque again.
				this.color = Color.HSVToColor(this.hsv);
				this.invalidate();
				return true;
			}

			// Value
			if(y > (this.valueY - this.barHeight / 2) && y < this.valueY + this.barHeight / 2) {
				this.hsv[2] = f;
				this.color = Color.HSVToColor(this.hsv);
				this.invalidate();
				return true;
			}

			// Alpha
			if(y > (this.alphaY - this.barHeight / 2) && y < this.alphaY + this.barHeight / 2) {
				// The alpha bar feeds 0 to 255 into CalendarUtils.blendColor with the current
				// color; hsv stays unchanged because it carries no alpha.
				this.color = CalendarUtils.blendColor(Math.round(255 * f), this.color);
				this.invalidate();
				return true;
			}

			// Send to gesture detector
			if(this.gestureDetector.onTouchEvent(event)) {
				return true;
			}
			// Send to super
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Listens for the color selection event.
	 */
	public interface OnColorSelectedListener {
		/**
		 * Is called when a color is chosen.
		 */
		public void onColorSelected(int selectedColor);
	}
}
