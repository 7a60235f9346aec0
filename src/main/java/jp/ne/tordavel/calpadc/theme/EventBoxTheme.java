/*
 * Holds the colors, corner radii and text padding for event boxes. Its sizes scale through the
 * inherited dip(), so their pixel values depend on the density a parent such as BlockRendererTheme
 * pushes in through setDipMode before handing it out.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

public class EventBoxTheme extends RendererTheme {
	private static final long serialVersionUID = 1L;
	private int bgColor = Color.CYAN;
	private int fgColor = Color.BLACK;
	private float roundX = 1.0f;
	private float roundY = 1.0f;
	private float eventTextPadding = 2.0f;

	public EventBoxTheme() {
		super();
	}

	public int getBgColor() {
		return bgColor;
	}

	public float getEventTextPadding() {
		return dip(eventTextPadding);
	}

	public int getFgColor() {
		return fgColor;
	}

	/**
	 * Radii default to 1, giving 1 * density per axis once scaled.
	 */
	public float getRoundX() {
		return dip(roundX);
	}

	public float getRoundY() {
		return dip(roundY);
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setEventTextPadding(float eventTextPadding) {
		this.eventTextPadding = eventTextPadding;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
	}

	public void setRoundX(float roundX) {
		this.roundX = roundX;
	}

	public void setRoundY(float roundY) {
		this.roundY = roundY;
	}
}
