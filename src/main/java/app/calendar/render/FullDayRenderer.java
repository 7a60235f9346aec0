package app.calendar.render;

import android.graphics.Color;
import android.graphics.RectF;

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
import app.calendar.widget.Renderer;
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
    private List eventViews = new ArrayList();
    private List alldayViews = new ArrayList();
    private LabelWidget dateLabel;
    private RoundedRectRenderer frame;
    private HourGridWidget hourGrid;
    private RoundedRectRenderer alldayFrame;
    private BackgroundWidget timeLine;
    private BackgroundWidget pastTime;
    private boolean showWidget;

    /**
     * Frame and date label exist only in widget mode, and addWidgets skips them when null. The
     * array order is the paint order: frame lowest, the time line over the past-time shade and
     * all-day frame, and event widgets added later above all of them.
     */
    public FullDayRenderer(RenderContext context) {
        super(context);

        frame = new RoundedRectRenderer(context, toPixels(4F), Color.TRANSPARENT);
        FullDayRendererTheme theme = (FullDayRendererTheme) context.getTheme();
        boolean showLabelWidget = context.isWidget();
        showWidget = context.isWidget();
        if (!showWidget)
            frame = null;
        else
            frame.setColor3(theme.getWidgetFrameColor());
        dateLabel = showLabelWidget ? new LabelWidget(context) : null;
        hourGrid = new HourGridWidget(context);

        alldayFrame = new RoundedRectRenderer(context, theme.getAlldayEventFrameRadius(), theme.getAlldayEventBoxFrameColor());
        alldayFrame.setPadding(theme.getAlldayEventFramePadding());

        timeLine = new BackgroundWidget(context);
        timeLine.setColor2(theme.getCurrentTimeLineColor());
        pastTime = new BackgroundWidget(context);
        pastTime.setColor2(theme.getPastTimeColor());

        addWidgets(new Renderer[]{frame, dateLabel, hourGrid, pastTime, alldayFrame, timeLine});
    }

    /**
     * Needs eventViews sorted by start time, as loadEvents leaves them. The timestamp pass
     * compares each event with its predecessor only.
     */
    private void layoutEvents() {
        FullDayRendererTheme fulldayrenderertheme = (FullDayRendererTheme) getTheme();
        // Horizontal offset for the frame padding, present only in widget mode.
        float f = showWidget ? fulldayrenderertheme.getWidgetPadding() : 0.0F;
        FullDayEventWidget fulldayeventwidget;

        // layout events
        for (Iterator iterator = eventViews.iterator(); iterator.hasNext(); ) {
            fulldayeventwidget = (FullDayEventWidget) iterator.next();
            fulldayeventwidget.layoutEvent();
            // Every event starts just right of the hour labels and keeps its vertical position.
            // The passes below push conflicts further right.
            fulldayeventwidget.moveTo(hourGrid.getHourLabelWidth() + f + fulldayrenderertheme.getHourLabelPadding(), fulldayeventwidget.getBounds().top);
        }

        // resolve X conflicts
        float f1 = toPixels(6F);
        // f1 is a 6 dp gap, 12 px at density 2.0. When two time bars overlap, the second is pushed
        // right of the first. If its box still overlaps, both narrow to 45% of their row height
        // and the second moves right of the first box.
        for (int i = 0; i < eventViews.size(); i++) {
            fulldayeventwidget = (FullDayEventWidget) eventViews.get(i);
            for (int j = 1; j < eventViews.size(); j++) {
                FullDayEventWidget fulldayeventwidget2 = (FullDayEventWidget) eventViews.get(j);
                if (i == j)
                    continue;
                RectF rectf = fulldayeventwidget.getTimeBarBounds();
                RectF rectf2 = fulldayeventwidget2.getTimeBarBounds();
                if (RectF.intersects(rectf, rectf2)) {
                    fulldayeventwidget2.moveTo(rectf.right + f1, rectf2.top);
                    rectf2 = fulldayeventwidget2.getTimeBarBounds();
                }
                if (RectF.intersects(fulldayeventwidget.getBoxBounds(), rectf2)) {
                    fulldayeventwidget.setWidth(fulldayeventwidget.getRowHeight() * 0.45F);
                    fulldayeventwidget.layout(fulldayeventwidget.getTimeBarBounds());
                    fulldayeventwidget.layoutEvent();
                    RectF rectf3 = fulldayeventwidget.getBoxBounds();
                    fulldayeventwidget2.setWidth(fulldayeventwidget2.getRowHeight() * 0.45F);
                    fulldayeventwidget2.layout(fulldayeventwidget2.getTimeBarBounds());
                    fulldayeventwidget2.layoutEvent();
                    fulldayeventwidget2.moveTo(rectf3.right + f1, rectf2.top);
                }
            }
        }

        // Second pass, in reverse order, moves an event right of any other whose text bounds it
        // overlaps.
        int k = eventViews.size() - 1;
        for (int l = eventViews.size() - 1; l >= 0; l--) {
            FullDayEventWidget fulldayeventwidget1 = (FullDayEventWidget) eventViews.get(l);
            for (int i1 = k; i1 >= 0; i1--) {
                FullDayEventWidget fulldayeventwidget3 = (FullDayEventWidget) eventViews.get(i1);
                if (fulldayeventwidget1 != fulldayeventwidget3 && RectF.intersects(fulldayeventwidget1.getEventTextBounds(), fulldayeventwidget3.getEventTextBounds())) {
                    fulldayeventwidget1.moveTo(fulldayeventwidget3.getBounds().right + f1, fulldayeventwidget3.getBounds().top);
                }
            }
        }

        // hide timestamps
        for (int j1 = 1; j1 < eventViews.size(); j1++) {
            fulldayeventwidget = (FullDayEventWidget) eventViews.get(j1);
            FullDayEventWidget fulldayeventwidget4 = (FullDayEventWidget) eventViews.get(j1 - 1);

            // if prev timestamp collides with current union bounds, hide
            if (RectF.intersects(fulldayeventwidget4.getTimestampBounds(), fulldayeventwidget.getUnionBounds()))
                fulldayeventwidget4.hideTimestamp();
        }

        // Any timestamp that overlaps another event's time bar is hidden. One hit is enough, hence
        // the break.
        for (int k1 = 0; k1 < eventViews.size(); k1++) {
            fulldayeventwidget = (FullDayEventWidget) eventViews.get(k1);
            for (int l1 = 0; l1 < eventViews.size(); l1++) {
                if (k1 == l1)
                    continue;
                FullDayEventWidget fulldayeventwidget5 = (FullDayEventWidget) eventViews.get(l1);
                if (RectF.intersects(fulldayeventwidget.getTimestampBounds(), fulldayeventwidget5.getTimeBarBounds())) {
                    fulldayeventwidget.hideTimestamp();
                    break;
                }
            }

        }

        // alldays
        boolean visible;
        // The all-day frame shows only when there are all-day events.
        if (alldayViews.size() != 0)
            visible = true;
        else
            visible = false;
        alldayFrame.setVisible(visible);
        RectF rectf1 = alldayFrame.getContentBounds();
        float f2 = rectf1.top;

        // Rows stack downward from the frame's content top, each adding its height plus text
        // padding. The frame bottom is then set below the last row plus frame padding.
        for (Iterator iterator1 = alldayViews.iterator(); iterator1.hasNext(); ) {
            EventBoxWidget eventboxwidget = (EventBoxWidget) iterator1.next();
            f2 = f2 + eventboxwidget.layoutInRow(rectf1.left, f2, rectf1.right) + fulldayrenderertheme.getEventBoxTheme().getEventTextPadding();
        }

        f2 += fulldayrenderertheme.getAlldayEventFramePadding();

        RectF rectf2 = alldayFrame.getBounds();
        rectf2.bottom = f2;
        alldayFrame.layout(rectf2);
    }

    /**
     * Uses the default time zone. Returns the first non-negative y an hour row reports, or 0, the
     * top, when no row holds the time.
     */
    private float getTimeY(long msec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msec);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        for (Iterator iterator = getHourLines().iterator(); iterator.hasNext(); ) {
            HourRulerWidget hourrulerwidget = (HourRulerWidget) iterator.next();
            float f = hourrulerwidget.getYForHour(hour, min);
            if (f >= 0)
                return f;
        }

        return 0.0f;
    }

    /**
     * Filters by displayedTime, so setTime should run first. Old widgets leave the layer before
     * the lists are cleared, so they are no longer drawn.
     */
    public void loadEvents(List eventitems) {
        removeWidgets(eventViews);
        eventViews.clear();
        removeWidgets(alldayViews);
        alldayViews.clear();
        List list = queryEvents(PrirotorCore.getHost());
        EventManager.syncFolders(list, eventitems, true);
        FullDayRendererTheme fulldayrenderertheme = (FullDayRendererTheme) getTheme();
        Iterator iterator1 = eventitems.iterator();

        while (iterator1.hasNext()) {
            EventItem eventitem = (EventItem) iterator1.next();
            if (!eventitem.isWithin(displayedTime))
                continue;
            if (eventitem.isAllDay()) {
                EventBoxWidget eventboxwidget = new EventBoxWidget(getHost(), eventitem, fulldayrenderertheme.getEventBoxTheme(), fulldayrenderertheme.getEventTextSize());
                alldayViews.add(eventboxwidget);
                addWidget(eventboxwidget);
                continue;
            }
            FullDayEventWidget fulldayeventwidget = new FullDayEventWidget(getHost());
            // 90% of the renderer width, e.g. 432 px of 480.
            fulldayeventwidget.setWidth(getBounds().width() * 0.9F); // the width of an event

            fulldayeventwidget.bind(eventitem, displayedTime);
            fulldayeventwidget.findHourBoxes(displayedTime, hourGrid.getSplits());
            eventViews.add(fulldayeventwidget);
            addWidget(fulldayeventwidget);
        }

        // Compares start times in whole minutes, so events starting in the same minute tie.
        // Collections.sort is stable and keeps their input order.
        Collections.sort(
            eventViews,
            new java.util.Comparator() {

                public int compareStart(FullDayEventWidget fulldayeventwidget, FullDayEventWidget fulldayeventwidget1) {
                    return (int)
                        ((fulldayeventwidget.getEvent().getBeginTime() / 60000) - (fulldayeventwidget1.getEvent().getBeginTime() / 60000));
                }

                public int compare(Object obj, Object obj1) {
                    return compareStart(
                        (FullDayEventWidget) obj, (FullDayEventWidget) obj1
                    );
                }

            }
        );
        // With no size yet, layout waits for onSizeChanged, which calls layoutEvents.
        if (!getBounds().isEmpty()) {
            layoutEvents();
        }
    }

    @Override
    public void onSizeChanged(int wi, int he) {
        super.onSizeChanged(wi, he);
        RectF bounds = new RectF(0.0F, 0.0F, wi, he);
        FullDayRendererTheme fulldayrenderertheme = (FullDayRendererTheme) getTheme();

        // The frame takes the full area, and everything else lays out inside the padding.
        if (showWidget) {
            frame.layout(bounds);
            bounds.inset(fulldayrenderertheme.getWidgetPadding(), fulldayrenderertheme.getWidgetPadding());
        }

        RectF rectf1 = new RectF(bounds);
        if (dateLabel != null) {
            // Label height is the text size plus padding above and below. Without a label the hour
            // grid starts at the top.
            rectf1.bottom = rectf1.top + fulldayrenderertheme.getLabelTextSize() + fulldayrenderertheme.getLabelPadding() * 2.0F;
            dateLabel.layout(rectf1);
        } else {
            rectf1.bottom = rectf1.top;
        }

        rectf1.top = rectf1.bottom;
        rectf1.bottom = bounds.bottom;
        hourGrid.layout(rectf1);

        RectF layouting = new RectF(bounds);
        // The all-day frame takes the right half below the label, inset by its margin.
        layouting.left = bounds.right / 2.0F;
        if (dateLabel != null)
            layouting.top = dateLabel.getBounds().bottom;
        layouting.inset(fulldayrenderertheme.getAlldayEventFrameMargin(), fulldayrenderertheme.getAlldayEventFrameMargin());
        alldayFrame.layout(layouting);

        layoutEvents();
        long currentTimeMillis = System.currentTimeMillis();
        float f1 = hourGrid.getBounds().left + hourGrid.getHourLabelWidth();
        pastTime.layout(bounds);
        timeLine.setVisible(true);
        pastTime.setVisible(true);

        // For today: a 1 dp line at the current time, right of the hour labels, and the past shade
        // from the top down to that line. Past days keep the shade laid out over the whole area;
        // future days hide it.
        if (CalendarUtils.isSameDay(currentTimeMillis, displayedTime)) {
            RectF rectf2 = new RectF(bounds);
            rectf2.left = f1;
            rectf2.top = getTimeY(currentTimeMillis);

            rectf2.bottom = rectf2.top + toPixels(1.0F);
            timeLine.layout(rectf2);
            RectF rectf3 = new RectF(pastTime.getBounds());
            rectf3.left = f1;
            rectf3.bottom = timeLine.getBounds().bottom;
            pastTime.layout(rectf3);
        } else {
            timeLine.setVisible(false);
            if (currentTimeMillis < displayedTime)
                pastTime.setVisible(false);
        }
    }

    public HourRulerWidget findEventAt(float f) {
        for (Iterator iterator = hourGrid.getSplits().iterator(); iterator.hasNext(); ) {
            HourRulerWidget hourrulerwidget = (HourRulerWidget) iterator.next();
            // Probes at x = 1, so only the vertical position decides the row.
            if (hourrulerwidget.getBounds().contains(1.0F, f))
                return hourrulerwidget;
        }

        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getAlldayEvents() {
        return alldayViews;
    }

    protected List queryEvents(PrirotorHost calpadhost) {
        return calpadhost.getEventManager().getFoldersByRenderer(RendererType.FULL_DAY, showWidget);
    }

    public List getHourLines() {
        return hourGrid.getSplits();
    }

    /**
     * Returns events whose time bar overlaps the row under y = f1, none when no row lies there.
     * Touching edges do not count.
     */
    public List getEventsInRange(float f, float f1) {
        HourRulerWidget hourrulerwidget = findEventAt(f1);
        if (hourrulerwidget == null)
            return new ArrayList();
        float f2 = hourrulerwidget.getBounds().top;
        float f3 = hourrulerwidget.getBounds().bottom;
        ArrayList arraylist = new ArrayList();
        for (Iterator iterator = eventViews.iterator(); iterator.hasNext(); ) {
            FullDayEventWidget fulldayeventwidget = (FullDayEventWidget) iterator.next();
            RectF rectf = fulldayeventwidget.getTimeBarBounds();
            if (rectf.top < f3 && rectf.bottom > f2)
                arraylist.add(fulldayeventwidget);
        }

        return arraylist;
    }

    /**
     * Only updates the label, the stored time and the hour grid. Events are not reloaded here.
     */
    public void setTime(long date) {
        String str = getSettings().createDateFormatter().formatDate(date);
        if (dateLabel != null)
            dateLabel.setLabel(str);
        this.displayedTime = date;
        hourGrid.setDate(this.displayedTime);
    }
}
