/*
 * Holds colors and sizes for the weekday bar, the date text and its shadow, the year-month bar,
 * and the inner, Sunday and Saturday frames. It is a widget from construction and starts with a
 * nearly opaque white base. Because of that, dip() applies sWidgetModification and the base edit
 * list includes the widget frame color from the start. Size getters scale through dip(); color
 * getters return stored ARGB values.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

import java.util.List;

import jp.ne.tordavel.calpadc.model.EditThemeModel;

public class DayRendererTheme extends RendererTheme {
	private static final long serialVersionUID = 1L;

	/**
	 * Alpha 140 of 255 leaves the weekday bar background partly transparent, and the three frame
	 * colors below use alpha 100.
	 */
	private int weekDayBgColor = Color.argb(140, 255, 255, 255);
	private int weekDayFgColor = Color.BLACK;
	private float weekDayHeight = 17.0f;
	private float weekDayTextSize = 15.0f;
	private int dayFgColor = Color.BLACK;
	private int dayShadowColor = Color.WHITE;
	/**
	 * Raw size; since the theme is a widget from construction, getDayTextSize returns 32 * density
	 * * sWidgetModification, for example 48 at density 1.5 with a factor of 1.
	 */
	private float dayTextSize = 32.0f;

	private int yearMonthBgColor = Color.CYAN;
	private int yearMonthFgColor = Color.WHITE;
	private float yearMonthHeight = 16.0f;
	private float yearMonthTextSize = 12.0f;

	private int innerFrameColor = Color.argb(100, 255, 255, 255);
	private int sundayFrameColor = Color.argb(100, 255, 200, 200);
	private int saturdayFrameColor = Color.argb(100, 200, 200, 255);

	public DayRendererTheme() {
		super();
		// Sets a nearly opaque white (alpha 250) as the base. Widget is then turned on directly
		// rather than through modifyAsWidget, so the base color is not cleared to transparent.
		setBaseColor(Color.argb(250, 255, 255, 255));
		setWidget(true);
	}

	@Override
	public List<EditThemeModel> createEditModels() {
		// Adds eight color entries after the base ones; the size fields and yearMonthBgColor are
		// not offered for editing.
		List<EditThemeModel> list = super.createEditModels();
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Week day BG color",
				this, "weekDayBgColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Week day text color",
				this, "weekDayFgColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Date color", this,
				"dayFgColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Date shadow color", this,
				"dayShadowColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Year-month text color",
				this, "yearMonthFgColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Inner frame color", this,
				"innerFrameColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Sunday color", this,
				"sundayFrameColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Saturday color", this,
				"saturdayFrameColor"));
		return list;
	}

	public int getDayFgColor() {
		return dayFgColor;
	}

	public int getDayShadowColor() {
		return dayShadowColor;
	}

	public float getDayTextSize() {
		return dip(dayTextSize);
	}

	public int getInnerFrameColor() {
		return innerFrameColor;
	}

	public int getSaturdayFrameColor() {
		return saturdayFrameColor;
	}

	public int getSundayFrameColor() {
		return sundayFrameColor;
	}

	public int getWeekDayBgColor() {
		return weekDayBgColor;
	}

	public int getWeekDayFgColor() {
		return weekDayFgColor;
	}

	public float getWeekDayHeight() {
		return dip(weekDayHeight);
	}

	public float getWeekDayTextSize() {
		return dip(weekDayTextSize);
	}

	public int getYearMonthBgColor() {
		return yearMonthBgColor;
	}

	public int getYearMonthFgColor() {
		return yearMonthFgColor;
	}

	public float getYearMonthHeight() {
		return dip(yearMonthHeight);
	}

	public float getYearMonthTextSize() {
		return dip(yearMonthTextSize);
	}

	@Override
	public void modifyAsWidget() {
		// super sets baseColor to transparent, so the next line must follow it to leave a white
		// base at alpha 140 instead.
		super.modifyAsWidget();
		setBaseColor(Color.argb(140, 255, 255, 255));
	}

	public void setDayFgColor(int dayFgColor) {
		this.dayFgColor = dayFgColor;
	}

	public void setDayShadowColor(int dayShadowColor) {
		this.dayShadowColor = dayShadowColor;
	}

	public void setDayTextSize(float dayTextSize) {
		this.dayTextSize = dayTextSize;
	}

	public void setInnerFrameColor(int innerFrameColor) {
		this.innerFrameColor = innerFrameColor;
	}

	public void setSaturdayFrameColor(int saturdayFrameColor) {
		this.saturdayFrameColor = saturdayFrameColor;
	}

	public void setSundayFrameColor(int sundayFrameColor) {
		this.sundayFrameColor = sundayFrameColor;
	}

	public void setWeekDayBgColor(int weekDayBgColor) {
		this.weekDayBgColor = weekDayBgColor;
	}

	public void setWeekDayFgColor(int weekDayFgColor) {
		this.weekDayFgColor = weekDayFgColor;
	}

	public void setWeekDayHeight(float weekDayHeight) {
		this.weekDayHeight = weekDayHeight;
	}

	public void setWeekDayTextSize(float weekDayTextSize) {
		this.weekDayTextSize = weekDayTextSize;
	}

	public void setYearMonthBgColor(int yearMonthBgColor) {
		this.yearMonthBgColor = yearMonthBgColor;
	}

	public void setYearMonthFgColor(int yearMonthFgColor) {
		this.yearMonthFgColor = yearMonthFgColor;
	}

	public void setYearMonthHeight(float yearMonthHeight) {
		this.yearMonthHeight = yearMonthHeight;
	}

	public void setYearMonthTextSize(float yearMonthTextSize) {
		this.yearMonthTextSize = yearMonthTextSize;
	}
}
