/*
 * Static helpers for drawing and dates: placing a text baseline, swapping a colour's alpha,
 * finding the start of a week, and making placeholder bitmaps and colour swatches. The week
 * helpers rely on util.CalendarUtils, which is named in full because it shares this class's simple
 * name.
 */
package app.prirotor.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public abstract class CalendarUtils {

	/**
	 * Font metrics top is negative, so top 10 with a metrics top of -20 gives a baseline of 30,
	 * which puts the tallest glyphs at 10.
	 */
	public static float baselineOffset(Paint paint, float top) {
		return top - paint.getFontMetrics().top;
	}

	public static int blendColor(int alpha, int argb) {
		return Color.argb(
				alpha,
				Color.red(argb),
				Color.green(argb),
				Color.blue(argb));
	}

	public static long getWeekStartMillis(long millis, int startDayOfWeek) {
		return computeWeekStart(millis, startDayOfWeek);
	}

	public static long computeWeekStart(long dateInMillis, int startDayOfWeek) {
		dateInMillis = util.CalendarUtils.startOfDay(dateInMillis);
		// Example: start day 5 on a day-3 date gives dayDiff 2, which becomes 2 - 7 = -5, so the
		// result is five days back.
		int dayDiff = startDayOfWeek - util.CalendarUtils.getDayOfWeek(dateInMillis);
		// step back to the nearest day that is not after the given date
		return util.CalendarUtils.addDays(dateInMillis, dayDiff > 0 ? dayDiff - 7 : dayDiff);
	}

	public static Bitmap createBitmap(int width, int height)
	{
		// Filled light grey, so the widget's loading image shows.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.LTGRAY);
		return bitmap;
	}

	public static Drawable createColorSwatch(int argb, int width, int height) {
		Drawable drawable = new ShapeDrawable();
		drawable.setBounds(0, 0, width, height);
		// SRC_ATOP paints argb over whatever the drawable draws inside its width-by-height bounds.
		drawable.setColorFilter(argb, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	public static boolean isFeatureEnabled()
	{
		return true;
	}

	public static boolean isDrawingEnabled()
	{
		return true;
	}

	public static boolean isPaintEnabled()
	{
		return true;
	}
}
