/*
 * Holds the colours and unscaled sizes of the day timeline and its all-day frame, with getters
 * that pass every size through dip() as they return it. The nested SplitterType enum picks the
 * parallel weight and hour arrays that HourGridWidget reads through getSplitterWeights and
 * getSplitterHours to build its rulers. createEditModels adds nine entries to the parent's list,
 * each naming a field of this class by a string; exactly those nine fields have setters here. A
 * nested EventBoxTheme takes this theme's density on every fetch and is changed along with this
 * theme by modifyAsWidget.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

import java.util.List;

import jp.ne.tordavel.calpadc.model.EditThemeModel;

/**
 * Theme of the day timeline: the date label, the hour rulers, the events' time bars and the
 * all-day frame. Sizes are stored unscaled and returned through dip().
 */
public class FullDayRendererTheme extends RendererTheme {

	/**
	 * Pins the serialization id, so adding a field here does not by itself change the id Java
	 * serialization checks.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * How the 24 hours are split into rulers, from the full_day_hour_splitter preference.
	 */
	public enum SplitterType {
		/** Night hours narrow: 0-6, 6-18 and 18-24, the day four times as tall. */
		DEFAULT(new float[] { 1, 4, 1 }, new int[] { 6, 12, 6 }),
		/** Every hour equally tall. */
		EVEN(new float[] { 1 }, new int[] { 24 });

		/**
		 * weights and hours are parallel arrays of equal length. Example with DEFAULT in a
		 * 600-pixel grid: the weights sum to 6, so HourGridWidget gives 600 * 1 / 6 = 100 pixels
		 * to the first six hours, 400 to the next twelve and 100 to the last six, making a day
		 * hour about 33 pixels and a night hour about 17.
		 */
		private final float[] weights;
		private final int[] hours;

		/**
		 * The arrays are shared by every theme using the constant, and the getters return them
		 * directly, so callers must only read them.
		 */
		private SplitterType(float[] weights, int[] hours) {
			this.weights = weights;
			this.hours = hours;
		}
	}

	/**
	 * setSplitterType replaces this, but a grid already built keeps its rulers until its
	 * createSplits runs again.
	 */
	private SplitterType splitterType = SplitterType.DEFAULT;
	/**
	 * Colour fields are packed ARGB ints; those built with Color.argb carry an alpha below 255 and
	 * are translucent.
	 */
	private int labelBgColor1 = Color.rgb(90, 90, 90);
	private int labelBgColor2 = Color.rgb(50, 50, 50);
	private int labelBgColor3 = Color.BLACK;
	private int labelTextColor = Color.WHITE;
	/**
	 * Size fields and the values their setters take are unscaled; dip() is applied on each read
	 * and its result is never stored back.
	 */
	private float labelTextSize = 14.0f;
	private float labelPadding = 3.0f;
	private int hourLabelBgColor = Color.rgb(225, 225, 225);
	private int hourLabelTextColor = Color.DKGRAY;
	private float hourLabelTextSize = 12.0f;
	private float hourLabelPadding = 2.0f;
	private int splitterColor = Color.GRAY;
	private float splitterWidth = 1.0f;
	private int subSplitterColor = Color.LTGRAY;
	private float subSplitterWidth = 0.5f;
	private float eventTextSize = 12.0f;
	private float timestampTextSize = 9.0f;
	private float timeBarWidth = 5.0f;
	private float timeBarMarginRight = 3.0f;
	private int currentTimeLineColor = Color.RED;
	private int pastTimeColor = Color.argb(40, 0, 0, 0);
	private int alldayEventBoxFrameColor = Color.argb(200, 240, 240, 240);
	private float alldayEventFrameRadius = 4.0f;
	private float alldayEventFramePadding = 2.0f;
	private float alldayEventFrameMargin = 2.0f;
	private int outlookNavCurrentBgColor = Color.argb(90, 255, 255, 80);
	private EventBoxTheme eventBoxTheme = new EventBoxTheme();

	public FullDayRendererTheme() {
		super();
	}

	@Override
	public List<EditThemeModel> createEditModels() {
		// Extends the parent's list instead of replacing it, so the parent's entries come first
		// and these nine follow in the order added.
		List<EditThemeModel> list = super.createEditModels();
		// The last argument names a field by string, so renaming one of these fields leaves its
		// string unchanged and out of step with the field.
		list.add(new EditThemeModel(EditThemeModel.Type.FONT_SIZE, "Date text size", this, "labelTextSize"));
		list.add(new EditThemeModel(EditThemeModel.Type.FONT_SIZE, "Hour text size", this, "hourLabelTextSize"));
		list.add(new EditThemeModel(EditThemeModel.Type.FONT_SIZE, "Event text size", this, "eventTextSize"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Date text color", this, "labelTextColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Hour BG color", this, "hourLabelBgColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Hour text color", this, "hourLabelTextColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Current time color", this, "currentTimeLineColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Past time color", this, "pastTimeColor"));
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "All-day frame color", this, "alldayEventBoxFrameColor"));
		return list;
	}

	@Override
	public void modifyAsWidget() {
		// The parent's values change first, then the nested event box theme's, so both are set for
		// widget use in one call.
		super.modifyAsWidget();
		eventBoxTheme.modifyAsWidget();
	}

	public void setSplitterType(SplitterType splitterType) {
		this.splitterType = splitterType;
	}

	public float[] getSplitterWeights() {
		return splitterType.weights;
	}

	/**
	 * Hours of each ruler, each at least 1, summing to 24.
	 */
	public int[] getSplitterHours() {
		return splitterType.hours;
	}

	public EventBoxTheme getEventBoxTheme() {
		// As in BlockRendererTheme, the nested theme takes this theme's density on every fetch.
		eventBoxTheme.setDipMode(getDensity());
		return eventBoxTheme;
	}

	public int getLabelBgColor1() {
		return labelBgColor1;
	}

	public int getLabelBgColor2() {
		return labelBgColor2;
	}

	public int getLabelBgColor3() {
		return labelBgColor3;
	}

	public int getLabelTextColor() {
		return labelTextColor;
	}

	public float getLabelTextSize() {
		return dip(labelTextSize);
	}

	public float getLabelPadding() {
		return dip(labelPadding);
	}

	public int getHourLabelBgColor() {
		return hourLabelBgColor;
	}

	public int getHourLabelTextColor() {
		return hourLabelTextColor;
	}

	public float getHourLabelTextSize() {
		return dip(hourLabelTextSize);
	}

	public float getHourLabelPadding() {
		return dip(hourLabelPadding);
	}

	public int getSplitterColor() {
		return splitterColor;
	}

	public float getSplitterWidth() {
		return dip(splitterWidth);
	}

	public int getSubSplitterColor() {
		return subSplitterColor;
	}

	public float getSubSplitterWidth() {
		return dip(subSplitterWidth);
	}

	public float getEventTextSize() {
		return dip(eventTextSize);
	}

	public float getTimestampTextSize() {
		return dip(timestampTextSize);
	}

	public float getTimeBarWidth() {
		return dip(timeBarWidth);
	}

	public float getTimeBarMarginRight() {
		return dip(timeBarMarginRight);
	}

	public int getCurrentTimeLineColor() {
		return currentTimeLineColor;
	}

	public int getPastTimeColor() {
		return pastTimeColor;
	}

	public int getAlldayEventBoxFrameColor() {
		return alldayEventBoxFrameColor;
	}

	public float getAlldayEventFrameRadius() {
		return dip(alldayEventFrameRadius);
	}

	public float getAlldayEventFramePadding() {
		return dip(alldayEventFramePadding);
	}

	public float getAlldayEventFrameMargin() {
		return dip(alldayEventFrameMargin);
	}

	public int getOutlookNavCurrentBgColor() {
		return outlookNavCurrentBgColor;
	}

	public void setLabelTextSize(float labelTextSize) {
		this.labelTextSize = labelTextSize;
	}

	public void setHourLabelTextSize(float hourLabelTextSize) {
		this.hourLabelTextSize = hourLabelTextSize;
	}

	public void setEventTextSize(float eventTextSize) {
		this.eventTextSize = eventTextSize;
	}

	public void setLabelTextColor(int labelTextColor) {
		this.labelTextColor = labelTextColor;
	}

	public void setHourLabelBgColor(int hourLabelBgColor) {
		this.hourLabelBgColor = hourLabelBgColor;
	}

	public void setHourLabelTextColor(int hourLabelTextColor) {
		this.hourLabelTextColor = hourLabelTextColor;
	}

	public void setCurrentTimeLineColor(int currentTimeLineColor) {
		this.currentTimeLineColor = currentTimeLineColor;
	}

	public void setPastTimeColor(int pastTimeColor) {
		this.pastTimeColor = pastTimeColor;
	}

	public void setAlldayEventBoxFrameColor(int alldayEventBoxFrameColor) {
		this.alldayEventBoxFrameColor = alldayEventBoxFrameColor;
	}
}
