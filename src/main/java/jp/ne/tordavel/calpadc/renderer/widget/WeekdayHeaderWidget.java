/*
 * Draws one row of seven abbreviated weekday names, beginning at the given first day of the week.
 * initLabels finds the names by moving a Time from today back to the first weekday and formatting
 * each following day. layout sets each label's text and centres it in its cell, and draw paints
 * the background and then the labels. setFirstDay clears the children and builds the labels again.
 */
package jp.ne.tordavel.calpadc.renderer.widget;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.format.Time;

import jp.ne.tordavel.calpadc.renderer.TextWidget;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;

import app.calendar.render.RenderContext;

/**
 * 曜日名の見出しを並べるグリッド
 */
public class WeekdayHeaderWidget extends GridWidget {
	private String[] dayNames = new String[7];
	private TextWidget[] dayLabels = new TextWidget[7];

	public WeekdayHeaderWidget(RenderContext context, int firstDayOfWeek) {
		super(context, 7, 1, Direction.LEFT_TO_RIGHT);

		setPadding(0.0f);

		MonthRendererTheme theme = (MonthRendererTheme) context.getTheme();
		initLabels(firstDayOfWeek, theme);
	}

	private void initLabels(int firstDayOfWeek, MonthRendererTheme theme) {
		Time t1 = new Time();
		t1.set(System.currentTimeMillis());
		// Moves to the requested weekday in the current week; e.g. a weekDay of 3 with a first day
		// of 0 goes back three days, and a first day later than today moves forward instead.
		t1.monthDay -= t1.weekDay - firstDayOfWeek;
		t1.normalize(true);

		for (int i = 0; i < getColumns(); i++) {
			// %a gives the locale's abbreviated weekday name.
			dayNames[i] = t1.format("%a");
			t1.monthDay++;
			t1.normalize(true);

			TextWidget label = new TextWidget(getContext(), "", theme.getWeekTextSize(), theme.getWeekTextColor(), 0, theme.getWeekPadding(), true);
			dayLabels[i] = label;
		}
		setBackgroundColor(theme.getWeekBgColor());
	}

	@Override
	public void layout(RectF bounds) {
		super.layout(bounds);

		// レイアウト決定後にテキスト・アライメントを変更する。
		for (int i = 0; i < 7; i++) {
			// Cells exist only after super.layout, so text and centring are set here rather than
			// when the labels are built.
			RectF cell = getCell(i);

			TextWidget weekLabel = dayLabels[i];
			weekLabel.setText(dayNames[i]);
			weekLabel.layout(cell);
			weekLabel.updateBounds();
			weekLabel.alignCenter(cell);
		}
	}

	public void setFirstDay(int firstDayOfWeek) {
		clearChildren();
		initLabels(firstDayOfWeek, (MonthRendererTheme) getTheme());
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		for (TextWidget labelText : dayLabels) {
			labelText.draw(canvas);
		}
	}
}
