/*
 * Shows a one-time image of how a renderer theme will look, using the theme from the intent or, by
 * default, an Outlook-style theme in widget mode. Widget themes are drawn through WidgetSetting
 * with week and day counts chosen by renderer type. Other themes get a full renderer sized to most
 * of the screen and, for month and week, loaded with events around the current time. All of this
 * runs once in onMfwCreate, and the result is set as the image bitmap.
 */
package jp.ne.tordavel.calpadc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.calendar.render.AbstractRenderer;
import app.calendar.render.FullDayRenderer;
import app.calendar.render.MonthRenderer;
import app.calendar.render.RenderContext;
import app.calendar.render.WeekRenderer;
import app.prirotor.core.PrirotorHost;
import app.widget.WidgetSetting;

import java.util.List;

import jp.ne.tordavel.prirotor.R;
import jp.ne.tordavel.calpadc.base.PrirotorActivity;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.renderer.DayRenderer;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;
import jp.ne.tordavel.calpadc.theme.OutlookRendererTheme;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

public class WidgetPreviewActivity extends PrirotorActivity {
	private ImageView previewImage;
	private WidgetSetting widgetRenderer;
	private RendererTheme theme;

	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);

		this.setContentView(R.layout.widget_preview);
		final View root = this.findViewById(android.R.id.content);
		if (root != null) {
			this.setupInsets(root);
		}
		this.setTitle("Preview");

		Intent intent = this.getIntent();
		// The theme arrives as a serializable extra under the key "theme"; without one, a default
		// theme is built and switched to widget mode.
		this.theme = (RendererTheme) intent.getSerializableExtra("theme");

		if (this.theme == null) {
			this.theme = new OutlookRendererTheme();
			this.theme.modifyAsWidget();
		}

		// The renderer type is derived from the theme's class and drives both branches below.
		final RendererType renderType = RendererType.from(this.theme.getClass());

		this.previewImage = (ImageView) this.findViewById(R.id.image);

		if (this.theme.isWidget()) {
			this.widgetRenderer = new WidgetSetting(renderType.getCode(), 0, 6);
			PrirotorHost core = this.getCoreComponent();
			final long base = System.currentTimeMillis();
			int week = 1;
			int day = 1;
			// Picks the week and day counts passed to computeSizes: 1 and 1 for DAY, 4 and 1 for
			// OUTLOOK (which also sets adjustment 1 and 4 days), and 4 and 4 for every other type.
			switch (renderType) {
				case DAY:
					day = 1;
					week = 1;
					break;
				case OUTLOOK:
					this.widgetRenderer.setAdjustment(1);
					this.widgetRenderer.setDays(4);
					week = 4;
					day = 1;
					break;
				default:
					week = 4;
					day = 4;
					break;
			}
			this.widgetRenderer.computeSizes(this, week, day, core);
			// Renders at the current time with the same host component used for sizing.
			this.previewImage.setImageBitmap(this.widgetRenderer.render(this, core, base, this.theme));
		} else {
			// Full renderers use 96% of the screen width and 85% of its height, truncated; 1080 x
			// 2400 gives 1036 x 2040.
			final int w = (int) ((double) this.getResources().getDisplayMetrics().widthPixels * 0.96);
			final int h = (int) ((double) this.getResources().getDisplayMetrics().heightPixels * 0.85);


			AbstractRenderer r = null;

			EventManager mgr = this.getCoreComponent().getEventManager();
			switch (renderType) {
				case DAY:
					DayRenderer dr = new DayRenderer(new RenderContext(this, this.theme, null, true));
					r = dr;
					break;
				case FULL_DAY:
					FullDayRenderer fdr = new FullDayRenderer(new RenderContext(this, this.theme, null, false));
					fdr.setTime(System.currentTimeMillis());
					r = fdr;
					break;
				case MONTH:
					MonthRenderer mr = new MonthRenderer(new RenderContext(this, this.theme, null, false), false, 7, 6);
					r = mr;
					mr.setDisplayDate(System.currentTimeMillis());
					// The month preview loads events only from the folders assigned to the month
					// renderer, starting at the current month's start.
					List mrFolderList = mgr.getFoldersByRenderer(RendererType.MONTH, false);
					EventQuery mrQuery = EventQuery.createMonthly(util.CalendarUtils.getMonthStart(System.currentTimeMillis()), mrFolderList);
					List mrEvents = mgr.queryEvents(mrQuery);
					mr.setEvents(mrEvents, mrFolderList);

					break;
				case WEEK:
					WeekRenderer wr = new WeekRenderer(new RenderContext(this, this.theme, null, false));
					r = wr;
					wr.setWeekStart(System.currentTimeMillis());
					// The week preview queries events through EventQuery.createWeek for the
					// current time.
					EventQuery wrQuery = EventQuery.createWeek(System.currentTimeMillis());
					List wrEvents = mgr.queryEvents(wrQuery);
					wr.setEvents(wrEvents);
					break;
				default:
					break;
			}
			// Other types have no full renderer, and the preview stays empty.
			if (r != null) {
				r.setSize(w, h);
				this.previewImage.setImageBitmap(r.renderDefault());
			}
		}
	}
}
