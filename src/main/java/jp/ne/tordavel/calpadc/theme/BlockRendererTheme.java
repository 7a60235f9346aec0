/*
 * Holds every drawing value for block-style calendar grids: text and background colors for dates,
 * weekends, today, other months and the header, plus paddings, spacings and text sizes. Color
 * getters return stored values. Each size getter passes its raw value through the inherited dip(),
 * so the density must be set before sizes are read. createEditModels adds to the base list only
 * the values a user may edit, and modifyAsWidget rewrites the header, weekend and month
 * backgrounds in place for widget use. The nested EventBoxTheme carries event-box styling and is
 * given this theme's density each time it is fetched.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

import app.prirotor.core.CalendarUtils;

import java.util.List;

import jp.ne.tordavel.calpadc.model.EditThemeModel;

public class BlockRendererTheme extends RendererTheme {

	private static final long serialVersionUID = 1L;

	private int dateColor = Color.BLACK;
	private int sundayDateColor = Color.rgb(150, 30, 30);
	private int saturdayDateColor = Color.rgb(30, 30, 150);
	/**
	 * Zero is the ARGB value of Color.TRANSPARENT; this value is not among the editable entries,
	 * so only setOtherMonthDateColor changes it.
	 */
	private int otherMonthDateColor = 0;
	private float dayBoxPadding = 1.5f;
	private float dateTextSize = 13.0f;
	private float dateTextPadding = 2.0f;
	private float dateUpperSpace = 0.0f;
	private float dateLowerSpace = 1.0f;
	private float eventTextSize = 11.0f;
	private float eventTextPadding = 2.0f;
	private float eventSpacing = 1.0f;
	private float headerHeight = 24.0f;
	private float headerPadding = 5.0f;
	/**
	 * No initializer, so it starts at 0 and getFramePadding returns 0 until setFramePadding is
	 * called.
	 */
	private float framePadding;
	private int headerTextColor = Color.WHITE;
	private int headerBgColor1 = Color.rgb(80, 80, 80);
	private int headerBgColor2 = Color.BLACK;
	private int dateBgColor = Color.LTGRAY;
	private float dateBgPadding = 1.5f;
	private int otherMonthBgColor = Color.rgb(200, 200, 200);
	private int currentMonthBgColor = Color.WHITE;
	private int sundayBgColor = Color.rgb(255, 230, 230);
	private int saturdayBgColor = Color.rgb(230, 230, 255);
	private int borderColor = Color.GRAY;
	private int dateUnderBorderColor = Color.GRAY;
	/**
	 * With alpha 90 of 255, this is the only partly transparent default color in the class.
	 */
	private int todayBgColor = Color.argb(90, 255, 255, 80);
	private float borderWidth = .65f;
	/**
	 * Nested theme that is serialized along with this one; its density is synced only in
	 * getEventBoxTheme.
	 */
	private EventBoxTheme eventBoxTheme = new EventBoxTheme();

	public BlockRendererTheme() {
		super();
	}

	@Override
	public List<EditThemeModel> createEditModels() {
		// Starts from the base list (base color, plus widget frame color when widget is set) and
		// appends two text sizes and twelve colors; paddings, spacings, border width, header text
		// color and the date under-border color are left out of editing.
		List<EditThemeModel> list = super.createEditModels();
		// The last argument names the field as a plain string, which the compiler does not check,
		// so it must change along with any rename of the field.
		list.add(
			new EditThemeModel(EditThemeModel.Type.FONT_SIZE, "Date text size", this, "dateTextSize")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.FONT_SIZE, "Event text size", this, "eventTextSize")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Date color", this, "dateColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Sunday text color", this, "sundayDateColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Saturday text color", this, "saturdayDateColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Date BG color", this, "dateBgColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Current month BG color", this, "currentMonthBgColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Other month BG color", this, "otherMonthBgColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Saturday BG color", this, "saturdayBgColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Sunday BG color", this, "sundayBgColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Border color", this, "borderColor")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Header BG color1", this, "headerBgColor1")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Header BG color2", this, "headerBgColor2")
		);
		list.add(
			new EditThemeModel(EditThemeModel.Type.COLOR, "Today BG color", this, "todayBgColor")
		);

		return list;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public float getBorderWidth() {
		// Like every float getter here, this scales the stored value with dip(), which also sets
		// dipMode; for example, .65 at density 2.0 gives 1.3.
		return dip(borderWidth);
	}

	public int getCurrentMonthBgColor() {
		return currentMonthBgColor;
	}

	public int getDateBgColor() {
		return dateBgColor;
	}

	public float getDateBgPadding() {
		return dip(dateBgPadding);
	}

	public int getDateColor() {
		return dateColor;
	}

	public float getDateLowerSpace() {
		return dip(dateLowerSpace);
	}

	public float getDateTextPadding() {
		return dip(dateTextPadding);
	}

	public float getDateTextSize() {
		return dip(dateTextSize);
	}

	public int getDateUnderBorderColor() {
		return dateUnderBorderColor;
	}

	public float getDateUpperSpace() {
		return dip(dateUpperSpace);
	}

	public float getDayBoxPadding() {
		return dip(dayBoxPadding);
	}

	public EventBoxTheme getEventBoxTheme() {
		// Pushes this theme's density into the nested theme on every fetch, so a later setDensity
		// on the parent reaches event boxes the next time this is called.
		eventBoxTheme.setDipMode(getDensity());
		return eventBoxTheme;
	}

	public float getEventSpacing() {
		return dip(eventSpacing);
	}

	public float getEventTextPadding() {
		return dip(eventTextPadding);
	}

	public float getEventTextSize() {
		return dip(eventTextSize);
	}

	public float getFramePadding() {
		return dip(framePadding);
	}

	public int getHeaderBgColor1() {
		return headerBgColor1;
	}

	public int getHeaderBgColor2() {
		return headerBgColor2;
	}

	public float getHeaderHeight() {
		return dip(headerHeight);
	}

	public float getHeaderPadding() {
		return dip(headerPadding);
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}

	public int getOtherMonthBgColor() {
		return otherMonthBgColor;
	}

	public int getOtherMonthDateColor() {
		return otherMonthDateColor;
	}

	public int getSaturdayBgColor() {
		return saturdayBgColor;
	}

	public int getSaturdayDateColor() {
		return saturdayDateColor;
	}

	public int getSundayBgColor() {
		return sundayBgColor;
	}

	public int getSundayDateColor() {
		return sundayDateColor;
	}

	public int getTodayBgColor() {
		return todayBgColor;
	}

	@Override
	public void modifyAsWidget() {
		// Base first: this clears baseColor and sets widget, so dip() includes sWidgetModification
		// from then on.
		super.modifyAsWidget();
		// Each background is replaced by CalendarUtils.blendColor of itself, using 120 for the
		// header pair, 180 for the weekend and current-month backgrounds, and 80 for other months.
		// The fields are overwritten, so a second call blends the already blended colors again.
		headerBgColor1 = CalendarUtils.blendColor(120, headerBgColor1);
		headerBgColor2 = CalendarUtils.blendColor(120, headerBgColor2);
		sundayBgColor = CalendarUtils.blendColor(180, sundayBgColor);
		saturdayBgColor = CalendarUtils.blendColor(180, saturdayBgColor);
		currentMonthBgColor = CalendarUtils.blendColor(180, currentMonthBgColor);
		otherMonthBgColor = CalendarUtils.blendColor(80, otherMonthBgColor);
		// The event-box theme gets its own widget conversion, so its sizes also pick up
		// sWidgetModification.
		eventBoxTheme.modifyAsWidget();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setCurrentMonthBgColor(int currentMonthBgColor) {
		this.currentMonthBgColor = currentMonthBgColor;
	}

	public void setDateBgColor(int dateBgColor) {
		this.dateBgColor = dateBgColor;
	}

	public void setDateBgPadding(float dateBgPadding) {
		this.dateBgPadding = dateBgPadding;
	}

	public void setDateColor(int dateColor) {
		this.dateColor = dateColor;
	}

	public void setDateLowerSpace(float dateLowerSpace) {
		this.dateLowerSpace = dateLowerSpace;
	}

	public void setDateTextPadding(float dateTextPadding) {
		this.dateTextPadding = dateTextPadding;
	}

	public void setDateTextSize(float dateTextSize) {
		this.dateTextSize = dateTextSize;
	}

	public void setDateUnderBorderColor(int dateUnderBorderColor) {
		this.dateUnderBorderColor = dateUnderBorderColor;
	}

	public void setDateUpperSpace(float dateUpperSpace) {
		this.dateUpperSpace = dateUpperSpace;
	}

	public void setDayBoxPadding(float dayBoxPadding) {
		this.dayBoxPadding = dayBoxPadding;
	}

	public void setEventSpacing(float eventSpacing) {
		this.eventSpacing = eventSpacing;
	}

	public void setEventTextPadding(float eventTextPadding) {
		this.eventTextPadding = eventTextPadding;
	}

	public void setEventTextSize(float eventTextSize) {
		this.eventTextSize = eventTextSize;
	}

	public void setFramePadding(float framePadding) {
		this.framePadding = framePadding;
	}

	public void setHeaderBgColor1(int headerBgColor1) {
		this.headerBgColor1 = headerBgColor1;
	}

	public void setHeaderBgColor2(int headerBgColor2) {
		this.headerBgColor2 = headerBgColor2;
	}

	public void setHeaderHeight(float headerHeight) {
		this.headerHeight = headerHeight;
	}

	public void setHeaderPadding(float headerPadding) {
		this.headerPadding = headerPadding;
	}

	public void setHeaderTextColor(int headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public void setOtherMonthBgColor(int otherMonthBgColor) {
		this.otherMonthBgColor = otherMonthBgColor;
	}

	public void setOtherMonthDateColor(int otherMonthDateColor) {
		this.otherMonthDateColor = otherMonthDateColor;
	}

	public void setSaturdayBgColor(int saturdayBgColor) {
		this.saturdayBgColor = saturdayBgColor;
	}

	public void setSaturdayDateColor(int saturdayDateColor) {
		this.saturdayDateColor = saturdayDateColor;
	}

	public void setSundayBgColor(int sundayBgColor) {
		this.sundayBgColor = sundayBgColor;
	}

	public void setSundayDateColor(int sundayDateColor) {
		this.sundayDateColor = sundayDateColor;
	}

	public void setTodayBgColor(int todayBgColor) {
		this.todayBgColor = todayBgColor;
	}
}
