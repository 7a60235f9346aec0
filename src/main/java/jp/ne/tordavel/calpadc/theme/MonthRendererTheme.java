/*
 * Extends the block theme with a weekday-name bar: its text size, padding, alignment and colors.
 * The constructor zeroes the inherited date background and under-border colors. Three of the new
 * values join the edit list after the inherited entries.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

import java.util.List;

import jp.ne.tordavel.calpadc.model.EditThemeModel;

public class MonthRendererTheme extends BlockRendererTheme {

	private static final long serialVersionUID = 1L;

	private float weekTextSize = 11.0f;
	private float weekPadding = 2.0f;
	private Align weekTextAlign = Align.CENTER;
	private int weekTextColor = Color.WHITE;
	private int weekBgColor = Color.GRAY;

	public MonthRendererTheme() {
		super();
		// Zero is Color.TRANSPARENT in both cases; it replaces the light gray and gray defaults
		// set by BlockRendererTheme.
		setDateBgColor(0);
		setDateUnderBorderColor(0);
	}

	@Override
	public List<EditThemeModel> createEditModels() {
		List<EditThemeModel> list = super.createEditModels();
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR,
				"Dayname text color", this, "weekTextColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR,
				"Dayname BG color", this, "weekBgColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.FONT_SIZE,
				"Dayname text size", this, "weekTextSize"));
		return list;
	}

	public float getWeekBarHeight() {
		// Sums the raw text size and twice the raw padding without dip(), so the defaults give 11
		// + 2 * 2 = 15 at any density, and dipMode is left unchanged.
		return weekTextSize + weekPadding * 2;
	}

	public int getWeekBgColor() {
		return weekBgColor;
	}

	public float getWeekPadding() {
		return dip(weekPadding);
	}

	public Align getWeekTextAlign() {
		return weekTextAlign;
	}

	public int getWeekTextColor() {
		return weekTextColor;
	}

	public float getWeekTextSize() {
		return dip(weekTextSize);
	}

	public void setWeekBgColor(int weekBgColor) {
		this.weekBgColor = weekBgColor;
	}

	public void setWeekPadding(float weekPadding) {
		this.weekPadding = weekPadding;
	}

	public void setWeekTextAlign(Align weekTextAlign) {
		this.weekTextAlign = weekTextAlign;
	}

	public void setWeekTextColor(int weekTextColor) {
		this.weekTextColor = weekTextColor;
	}

	public void setWeekTextSize(float weekTextSize) {
		this.weekTextSize = weekTextSize;
	}
}
