/*
 * Lays out and draws one calendar day. Timed events become widgets placed against an hour grid,
 * and all-day events are stacked in a frame on the right half. A current-time line and a shading
 * of the elapsed part of the day are drawn too. setTime fixes the day, loadEvents rebuilds the
 * event widgets for that day, and onSizeChanged lays out the fixed widgets and then the events.
 * Event layout runs in loadEvents only when a size is already known; otherwise it waits for the
 * next size change.
 */
package app.calendar.render;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import util.CalendarUtils;
import app.calendar.widget.BackgroundWidget;
import app.calendar.widget.EventBoxWidget;
import app.calendar.widget.FullDayEventWidget;
import app.calendar.widget.HourGridWidget;
import app.calendar.widget.HourRulerWidget;
import app.calendar.widget.LabelWidget;
import app.calendar.widget.RoundedRectRenderer;
import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.theme.FullDayRendererTheme;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import sources.EventItem;

public class FullDayRenderer extends AbstractRenderer {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private long displayedTime; // the time being displayed
    private List<FullDayEventWidget> eventViews = new ArrayList<FullDayEventWidget>();
    private List<EventBoxWidget> alldayViews = new ArrayList<EventBoxWidget>();
    private LabelWidget dateLabel;
    private RoundedRectRenderer frame;
    private HourGridWidget hourGrid;
    private RoundedRectRenderer alldayFrame;
    private BackgroundWidget timeLine;
    private BackgroundWidget pastTime;
    /**
     * True in widget mode. Then the outer frame and the date label exist, and the content is inset
     * by the widget padding.
     */
    private boolean showWidget;

    public FullDayRenderer(RenderContext context) {
        super(context);

        // Created in every case; outside widget mode it is set to null below, and addWidgets then
        // skips it.
        frame = new RoundedRectRenderer(context, toPixels(4F), Color.TRANSPARENT);
        FullDayRendererTheme theme = (FullDayRendererTheme) context.getTheme();
        boolean showLabelWidget = context.isWidget();
        showWidget = context.isWidget();
        if (!showWidget)
            frame = null;
        else
            frame.setColor(theme.getWidgetFrameColor());
        dateLabel = showLabelWidget ? new LabelWidget(context) : null;
        hourGrid = new HourGridWidget(context);

        alldayFrame = new RoundedRectRenderer(context, theme.getAlldayEventFrameRadius(), theme.getAlldayEventBoxFrameColor());
        alldayFrame.setPadding(theme.getAlldayEventFramePadding());

        timeLine = new BackgroundWidget(context);
        timeLine.setColor(theme.getCurrentTimeLineColor());
        pastTime = new BackgroundWidget(context);
        pastTime.setColor(theme.getPastTimeColor());

        // This order is the drawing order, from the frame at the back to the time line on top.
        // Event widgets added later are drawn over all of these.
        addWidgets(frame, dateLabel, hourGrid, pastTime, alldayFrame, timeLine);
    }

    /**
     * Places the timed event widgets in several passes, each starting from the bounds the earlier
     * passes left. Then it sizes the all-day frame to fit its boxes. It reads the bounds that
     * onSizeChanged gave the hour grid and the all-day frame.
     */
    private void layoutEvents() {
        FullDayRendererTheme theme = (FullDayRendererTheme) getTheme();
        float framePadding = showWidget ? theme.getWidgetPadding() : 0.0F;

        // layout events
        for (FullDayEventWidget widget : eventViews) {
            widget.layoutEvent();
            // Every event starts in the same column, just right of the hour labels, at the
            // vertical position set by layoutEvent.
            widget.moveTo(hourGrid.getHourLabelWidth() + framePadding + theme.getHourLabelPadding(), widget.getBounds().top);
        }

        // resolve X conflicts
        float gap = toPixels(6F);
        // gap is 6 dp, 12 px at density 2.0. When two time bars overlap, the second is pushed
        // right of the first. If its box still overlaps, both narrow to 45% of their width
        // and the second moves right of the first box.
        for (int i = 0; i < eventViews.size(); i++) {
            FullDayEventWidget widget = eventViews.get(i);
            for (int j = 1; j < eventViews.size(); j++) {
                FullDayEventWidget other = eventViews.get(j);
                if (i == j)
                    continue;
                RectF bar = widget.getTimeBarBounds();
                RectF otherBar = other.getTimeBarBounds();
                if (RectF.intersects(bar, otherBar)) {
                    other.moveTo(bar.right + gap, otherBar.top);
                    otherBar = other.getTimeBarBounds();
                }
                if (RectF.intersects(widget.getBoxBounds(), otherBar)) {
                    widget.setWidth(widget.getWidth() * 0.45F);
                    widget.layout(widget.getTimeBarBounds());
                    widget.layoutEvent();
                    RectF box = widget.getBoxBounds();
                    other.setWidth(other.getWidth() * 0.45F);
                    other.layout(other.getTimeBarBounds());
                    other.layoutEvent();
                    other.moveTo(box.right + gap, otherBar.top);
                }
            }
        }

        // Reverse pass: an event whose text overlaps another event's text is moved to the right of
        // that event, at that event's top.
        int last = eventViews.size() - 1;
        for (int i = eventViews.size() - 1; i >= 0; i--) {
            FullDayEventWidget widget = eventViews.get(i);
            for (int j = last; j >= 0; j--) {
                FullDayEventWidget other = eventViews.get(j);
                if (widget != other && RectF.intersects(widget.getEventTextBounds(), other.getEventTextBounds())) {
                    widget.moveTo(other.getBounds().right + gap, other.getBounds().top);
                }
            }
        }

        // hide timestamps
        for (int i = 1; i < eventViews.size(); i++) {
            FullDayEventWidget widget = eventViews.get(i);
            FullDayEventWidget previous = eventViews.get(i - 1);

            // if prev timestamp collides with current union bounds, hide
            if (RectF.intersects(previous.getTimestampBounds(), widget.getUnionBounds()))
                previous.hideTimestamp();
        }

        // Any timestamp still lying over another event's time bar is also hidden; one hit is
        // enough, hence the break.
        for (int i = 0; i < eventViews.size(); i++) {
            FullDayEventWidget widget = eventViews.get(i);
            for (int j = 0; j < eventViews.size(); j++) {
                if (i == j)
                    continue;
                FullDayEventWidget other = eventViews.get(j);
                if (RectF.intersects(widget.getTimestampBounds(), other.getTimeBarBounds())) {
                    widget.hideTimestamp();
                    break;
                }
            }

        }

        // alldays
        // The all-day frame shows only when there are all-day events.
        alldayFrame.setVisible(alldayViews.size() != 0);
        RectF content = alldayFrame.getContentBounds();
        float y = content.top;

        for (EventBoxWidget box : alldayViews) {
            // Each box is laid out across the content width starting at y, and y grows by the
            // returned height plus the text padding. Example: content top 50 and two boxes of
            // height 30 with padding 4 give y = 118.
            y = y + box.layoutInRow(content.left, y, content.right) + theme.getEventBoxTheme().getEventTextPadding();
        }

        y += theme.getAlldayEventFramePadding();

        RectF frameBounds = alldayFrame.getBounds();
        // The frame keeps its top and sides from onSizeChanged; only its bottom follows the
        // stacked boxes.
        frameBounds.bottom = y;
        alldayFrame.layout(frameBounds);
    }

    /**
     * Uses the hour and minute in the default time zone. The first ruler that gives a non-negative
     * y wins, and 0 is returned when none does.
     */
    private float getTimeY(long msec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msec);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        for (Iterator iterator = getHourLines().iterator(); iterator.hasNext(); ) {
            HourRulerWidget ruler = (HourRulerWidget) iterator.next();
            float y = ruler.getYForHour(hour, min);
            if (y >= 0)
                return y;
        }

        return 0.0f;
    }

    /**
     * Filtering and binding both use displayedTime, so setTime must pick the day before this is
     * called.
     */
    public void loadEvents(List events) {
        // Old widgets leave the widget layer before the lists are cleared; otherwise they would
        // still be drawn.
        removeWidgets(eventViews);
        eventViews.clear();
        removeWidgets(alldayViews);
        alldayViews.clear();
        List folders = getFolders(PrirotorCore.getHost());
        EventManager.syncFolders(folders, events, true);
        FullDayRendererTheme theme = (FullDayRendererTheme) getTheme();
        Iterator iterator = events.iterator();

        while (iterator.hasNext()) {
            EventItem event = (EventItem) iterator.next();
            if (!event.isWithin(displayedTime))
                continue;
            if (event.isAllDay()) {
                EventBoxWidget box = new EventBoxWidget(getRenderContext(), event, theme.getEventBoxTheme(), theme.getEventTextSize());
                alldayViews.add(box);
                addWidget(box);
                continue;
            }
            FullDayEventWidget widget = new FullDayEventWidget(getRenderContext());
            // Example: bounds 400 px wide give an event width of 360 px. Before setSize the bounds
            // are empty, so the width is 0.
            widget.setWidth(getBounds().width() * 0.9F); // the width of an event

            widget.bind(event, displayedTime);
            widget.findHourBoxes(displayedTime, hourGrid.getSplits());
            eventViews.add(widget);
            addWidget(widget);
        }

        Collections.sort(
            eventViews,
            new java.util.Comparator<FullDayEventWidget>() {

                public int compare(FullDayEventWidget widget, FullDayEventWidget other) {
                    // Compares whole minutes, so seconds and milliseconds do not separate two
                    // events.
                    return (int)
                        ((widget.getEvent().getBeginTime() / DateUtils.MINUTE_IN_MILLIS) - (other.getEvent().getBeginTime() / DateUtils.MINUTE_IN_MILLIS));
                }

            }
        );
        // Without a size yet, layout waits for onSizeChanged, which calls layoutEvents.
        if (!getBounds().isEmpty()) {
            layoutEvents();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        RectF bounds = new RectF(0.0F, 0.0F, width, height);
        FullDayRendererTheme theme = (FullDayRendererTheme) getTheme();

        if (showWidget) {
            frame.layout(bounds);
            bounds.inset(theme.getWidgetPadding(), theme.getWidgetPadding());
        }

        RectF rect = new RectF(bounds);
        if (dateLabel != null) {
            // The label strip is one text line plus padding above and below. Example: text size 20
            // and padding 6 give a height of 32.
            rect.bottom = rect.top + theme.getLabelTextSize() + theme.getLabelPadding() * 2.0F;
            dateLabel.layout(rect);
        } else {
            // Without a label the strip has zero height, so the hour grid starts at the top.
            rect.bottom = rect.top;
        }

        rect.top = rect.bottom;
        rect.bottom = bounds.bottom;
        hourGrid.layout(rect);

        RectF layouting = new RectF(bounds);
        // Example: width 400 with padding 8 gives bounds.right 392, so the all-day frame's left
        // edge is 196 before the margin inset.
        layouting.left = bounds.right / 2.0F;
        if (dateLabel != null)
            layouting.top = dateLabel.getBounds().bottom;
        layouting.inset(theme.getAlldayEventFrameMargin(), theme.getAlldayEventFrameMargin());
        alldayFrame.layout(layouting);

        // Must run after the grid and the all-day frame have bounds, because layoutEvents reads
        // both.
        layoutEvents();
        long currentTimeMillis = System.currentTimeMillis();
        float lineLeft = hourGrid.getBounds().left + hourGrid.getHourLabelWidth();
        // The shading starts as the whole inset area and is narrowed below only when today is
        // shown.
        pastTime.layout(bounds);
        timeLine.setVisible(true);
        pastTime.setVisible(true);

        if (CalendarUtils.isSameDay(currentTimeMillis, displayedTime)) {
            RectF lineRect = new RectF(bounds);
            lineRect.left = lineLeft;
            lineRect.top = getTimeY(currentTimeMillis);

            // The time line is 1 dp tall, starting at the current time's y.
            lineRect.bottom = lineRect.top + toPixels(1.0F);
            timeLine.layout(lineRect);
            RectF pastRect = new RectF(pastTime.getBounds());
            pastRect.left = lineLeft;
            // The shading runs from the top of the area down to the bottom of the time line, right
            // of the hour labels.
            pastRect.bottom = timeLine.getBounds().bottom;
            pastTime.layout(pastRect);
        } else {
            timeLine.setVisible(false);
            // A future day gets neither the line nor the shading; a past day is shaded over its
            // whole area.
            if (currentTimeMillis < displayedTime)
                pastTime.setVisible(false);
        }
    }

    public HourRulerWidget findHourRulerAt(float y) {
        for (Iterator iterator = hourGrid.getSplits().iterator(); iterator.hasNext(); ) {
            HourRulerWidget ruler = (HourRulerWidget) iterator.next();
            // Only y decides the match, as long as the ruler's bounds span x = 1.
            if (ruler.getBounds().contains(1.0F, y))
                return ruler;
        }

        return null;
    }

    public List<EventBoxWidget> getAlldayEvents() {
        // Returns the live list, so a later loadEvents changes what callers see.
        return alldayViews;
    }

    protected List getFolders(PrirotorHost host) {
        return host.getEventManager().getFoldersByRenderer(RendererType.FULL_DAY, showWidget);
    }

    public List getHourLines() {
        return hourGrid.getSplits();
    }

    /**
     * Returns events whose time bar overlaps the row under y, none when no row lies there.
     * Touching edges do not count.
     */
    public List<FullDayEventWidget> getEventsInRange(float x, float y) {
        HourRulerWidget ruler = findHourRulerAt(y);
        if (ruler == null)
            return new ArrayList<FullDayEventWidget>();
        float top = ruler.getBounds().top;
        float bottom = ruler.getBounds().bottom;
        List<FullDayEventWidget> events = new ArrayList<FullDayEventWidget>();
        for (FullDayEventWidget widget : eventViews) {
            RectF bar = widget.getTimeBarBounds();
            // Example: a bar from 100 to 200 and a row from 200 to 260 fail bar.bottom > top, so
            // the event is left out.
            if (bar.top < bottom && bar.bottom > top)
                events.add(widget);
        }

        return events;
    }

    public void setTime(long date) {
        String str = getHost().createDateFormatter().formatDate(date);
        if (dateLabel != null)
            dateLabel.setLabel(str);
        // Only stores the day. Nothing is laid out again until loadEvents or a size change.
        this.displayedTime = date;
        hourGrid.setDate(this.displayedTime);
    }
}
