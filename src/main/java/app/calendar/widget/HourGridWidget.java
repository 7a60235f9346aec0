/*
 * Stacks hour-ruler children vertically, taking their hour ranges and relative heights from the
 * full-day theme's splitter arrays. createSplits builds one HourRulerWidget per weight, registers
 * each both in splits and as a child, and sums the weights into totalWeight. layout then gives
 * each ruler its share of the height, one below the other, with the same label inset for all.
 * createSplits must have run before layout, because layout reads the first split and divides by
 * totalWeight.
 */
package app.calendar.widget;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.calendar.render.RenderContext;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;

/**
 * Stacks HourRulerWidget splits vertically. Each split's height is proportional to its weight.
 */
public class HourGridWidget extends Renderer
{
	private long date;
	private List splits = new ArrayList();
	private float totalWeight;
	private float hourLabelWidth;

	// constructer
	public HourGridWidget(RenderContext context)
	{
		super(context);
		
		setBackgroundColor(Color.GRAY);
		// Splits are built with the current date, which is 0 here. setDate() only stores the date,
		// so splits keep theirs until createSplits() runs again.
		createSplits();
		return;
	}
		
	@Override
	public void layout(RectF r)
	{
		super.layout(r);

		// Measured with the first split's paint, so at least one split must exist.
		hourLabelWidth = ((HourRulerWidget)splits.get(0)).getHourLabelPaint().measureText("99X");

		RectF r1 = new RectF(r);
		// A zero-height rect at the top, so the first split starts at r.top.
		r1.bottom = r1.top;
		
		for (int i = 0; i < splits.size(); i++) {
			HourRulerWidget hr = (HourRulerWidget)splits.get(i);
			// All rulers get the same inset, so their hour lines start at one x position across
			// the splits.
			hr.setLineInset(hourLabelWidth);
			
			// Example: height 600 and weight 2 of a total of 3 gives 400. Rounding each split can
			// make the sum differ from the height.
			float h = Math.round((r.height() * hr.getScale()) / totalWeight);
			r1.top = r1.bottom;
			r1.bottom = r1.top + h;
			
			hr.layout(r1);
		}

		return;
	}
	
	// getter
	public List getSplits()
	{
		return splits;
	}
	
	public float getHourLabelWidth()
	{
		return hourLabelWidth;
	}
	
	// support
	public void createSplits()
	{
		// Clears both lists, so calling this again replaces the splits instead of adding more.
		clearChildren();
		splits.clear();
		
		// The cast needs the render context's theme to be a FullDayRendererTheme; any other theme
		// class throws ClassCastException here.
		FullDayRendererTheme t = (FullDayRendererTheme)getTheme();
		
		// Parallel arrays; hours must have at least as many entries as scales.
		float[] scales = t.getSplitterWeights();
		int[] hours = t.getSplitterHours();
		
		int st = 0;
		// Reset before the loop, so a second createSplits recomputes the sum instead of adding to
		// the previous one.
		totalWeight = 0.0f;
		
		for (int i = 0; i < scales.length; i++) {
			HourRulerWidget hr = new HourRulerWidget(getContext());
			hr.setScale(scales[i]);
			// st is the running start hour. Example: hours {6,12,6} give starts 0, 6 and 18.
			hr.setRange(date, hours[i], st);
			st += hours[i];
			
			totalWeight += scales[i];
			splits.add(hr);
			addChild(hr);
		}
		return;
	}
	
	// setter
	public void setDate(long date)
	{
		this.date = date;
		return;
	}
}
