/*
 * Holds the four values a renderer draws with and hands them out through getters. Every field is
 * final and set only by the constructor, so one RenderContext gives the same context, theme,
 * filter settings and widget flag for as long as a renderer keeps it.
 */
package app.calendar.render;

import android.content.Context;

import jp.ne.tordavel.calpadc.service.FilterSettings;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

/**
 * What a renderer draws with: the context, the theme, the filter settings (may be null) and
 * whether it draws for a home-screen widget.
 */
public class RenderContext {
	private final Context context;
	private final RendererTheme theme;
	private final FilterSettings filterSettings;
	private final boolean widget;

	public RenderContext(Context context, RendererTheme theme, FilterSettings filterSettings, boolean widget) {
		this.context = context;
		this.theme = theme;
		this.filterSettings = filterSettings;
		this.widget = widget;
	}

	public Context getContext() {
		return context;
	}

	public RendererTheme getTheme() {
		return theme;
	}

	public FilterSettings getFilterSettings() {
		return filterSettings;
	}

	public boolean isWidget() {
		return widget;
	}
}
