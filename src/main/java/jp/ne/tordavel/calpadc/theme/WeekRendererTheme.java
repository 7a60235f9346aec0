/*
 * Block theme that adds a week-number text color, a left-to-right flag and a nested
 * MiniCalendarTheme. Its widget conversion builds on the block version, then blends the today and
 * date backgrounds and passes the change on to the mini calendar theme.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

import app.prirotor.core.CalendarUtils;

import java.util.List;

import jp.ne.tordavel.calpadc.model.EditThemeModel;
import jp.ne.tordavel.calpadc.renderer.MiniCalendarTheme;

public class WeekRendererTheme extends BlockRendererTheme {

	private static final long serialVersionUID = 1L;

	private MiniCalendarTheme miniCalenarTheme = new MiniCalendarTheme();
	private int weekNumberTextColor = Color.CYAN;
	private boolean leftToRight = false;

	public WeekRendererTheme() {
		super();
	}

	@Override
	public List<EditThemeModel> createEditModels() {
		List<EditThemeModel> list = super.createEditModels();
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Week number text color",
				this, "weekNumberTextColor"));
		// This is a CHECK entry for the boolean field, unlike the color and size entries
		// elsewhere.
		list.add(new EditThemeModel(EditThemeModel.Type.CHECK, "Left-to-Right direction",
				this, "leftToRight"));
		return list;
	}

	public MiniCalendarTheme getMiniCalendarTheme() {
		return miniCalenarTheme;
	}

	public int getWeekNumberTextColor() {
		return weekNumberTextColor;
	}

	public boolean isLeftToRight() {
		return leftToRight;
	}

	@Override
	public void modifyAsWidget() {
		super.modifyAsWidget();
		setBaseColor(Color.TRANSPARENT);
		// Block's modifyAsWidget leaves todayBgColor and dateBgColor alone, so they are blended
		// only here, with 180 and 200.
		setTodayBgColor(CalendarUtils.blendColor(180, getTodayBgColor()));
		miniCalenarTheme.modifyAsWidget();
		setDateBgColor(CalendarUtils.blendColor(200, getDateBgColor()));
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	public void setWeekNumberTextColor(int weekNumberTextColor) {
		this.weekNumberTextColor = weekNumberTextColor;
	}
}
