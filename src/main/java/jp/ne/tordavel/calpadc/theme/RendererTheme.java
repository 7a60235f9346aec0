/*
 * Base of the theme hierarchy: it stores the base color, widget-frame color and widget flag,
 * scales raw sizes into pixels through dip(), and starts the edit-entry list that subclasses
 * extend. Sizes stay raw in the fields, and density is supplied at runtime by setDensity or
 * setDipMode.
 */
package jp.ne.tordavel.calpadc.theme;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.calpadc.model.EditThemeModel;

public class RendererTheme implements Serializable {
	/**
	 * Transient, so Java deserialization leaves density at 0 and dipMode false instead of these
	 * initializers; init() puts density back to 1.0.
	 */
	private transient float density = 1.0f;
	private transient boolean dipMode = false;

	public enum Align {
		LEFT,
		RIGHT,
		CENTER
	}

	private int modelVersion;
	private boolean widget;
	private int widgetFrameColor = Color.argb(120, 255, 255, 255);
	private float widgetPadding = 4.0f;
	public static float sWidgetModification = 1.0f;
	private int baseColor = Color.WHITE;

	public RendererTheme() {
		super();
		init();
	}

	public List<EditThemeModel> createEditModels() {
		List<EditThemeModel> list = new ArrayList<EditThemeModel>();
		list.add(new EditThemeModel(EditThemeModel.Type.COLOR, "Base color",
			this, "baseColor"));
		if (isWidget()) {
			list.add(new EditThemeModel(EditThemeModel.Type.COLOR,
					"Widget frame color", this, "widgetFrameColor"));
		}
		return list;
	}

	/**
	 * Sets dipMode as a side effect and returns size * density, multiplied further by the shared
	 * sWidgetModification for widgets; for example, 13 at density 2.0 gives 26, or 39 if the
	 * widget factor is 1.5.
	 */
	public float dip(float size) {
		dipMode = true;
		if (widget) {
			return size * density * sWidgetModification;
		} else {
			return size * density;
		}
	}

	public int getBaseColor() {
		return baseColor;
	}

	public float getDensity() {
		return density;
	}

	public int getModelVersion() {
		return modelVersion;
	}

	public int getWidgetFrameColor() {
		return widgetFrameColor;
	}

	public float getWidgetPadding() {
		return dip(widgetPadding);
	}

	public void init() {
		density = 1.0f;
		dipMode = false;
	}

	public boolean isDipMode() {
		return dipMode;
	}

	public boolean isWidget() {
		return widget;
	}

	public void modifyAsWidget() {
		baseColor = Color.TRANSPARENT;
		widget = true;
	}

	public void resetDipMode() {
		dipMode = false;
	}

	public void setBaseColor(int baseColor) {
		this.baseColor = baseColor;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setDipMode() {
		dipMode = true;
	}

	public void setDipMode(float density) {
		this.density = density;
		dipMode = true;
	}

	public void setModelVersion(int modelVersion) {
		this.modelVersion = modelVersion;
	}

	public void setWidget(boolean widget) {
		this.widget = widget;
	}

	public void setWidgetFrameColor(int widgetFrameColor) {
		this.widgetFrameColor = widgetFrameColor;
	}

	public void migrate() {
		// NOP
	}
}
