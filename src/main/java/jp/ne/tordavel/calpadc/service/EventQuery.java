/*
 * Describes an event search: a time range in milliseconds, an optional keyword, a folder list, a
 * sort order and the sources to ask. It is built mostly by static factories that add fresh
 * instances of the three default sources. The factories differ in how they derive the range from a
 * given time. The week and month factories also read the host's start-day-of-week preference.
 * EventManager reads the values back through the getters when it runs the query.
 */
package jp.ne.tordavel.calpadc.service;

import app.prirotor.core.PrirotorCore;

import java.util.ArrayList;
import java.util.List;

import jp.ne.tordavel.calpadc.model.ICSCalendarDataSource;

import util.CalendarUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sources.AstridTaskSource;
import sources.ThingsToDoSource;

/**
 * クエリをつくっていきます.<br>
 * 
 */
public class EventQuery {
    private static final Logger logger = LoggerFactory
            .getLogger(EventQuery.class);

    public static enum SortOrder {
        ASCENDING, DESCENDING
    };

    private List sources = new ArrayList();
    private long startTime;
    private long endTime;
    private String keyword;
    private List folders;
    /**
     * No setter exists, so every query keeps ascending order.
     */
    private SortOrder sortOrder = SortOrder.ASCENDING;

    /**
     * Creates new source instances on each call, so each query owns its own sources.
     */
    private static void addDefaultSources(EventQuery query) {
        query.getSources().add(new ICSCalendarDataSource());
        query.getSources().add(new AstridTaskSource());
        query.getSources().add(new ThingsToDoSource());
    }

    /**
     * The start is moved to the start of its day, numDays days are added, and the result passes
     * through toEndTime. A null keyword leaves the field null.
     */
    public static EventQuery createRange(long time, int numDays, String keyword) {
        time = CalendarUtils.startOfDay(time);
        long endTime = CalendarUtils.addDays(time, numDays);
        endTime = CalendarUtils.toEndTime(endTime);
        EventQuery ret = new EventQuery();
        addDefaultSources(ret);
        ret.setStartTime(time);
        ret.setEndTime(endTime);
        if (keyword != null) {
            ret.setKeyword(keyword);
        }
        return ret;
    }

    public static EventQuery createRange(long time, int numDays) {
        return createRange(time, numDays, null);
    }

    /**
     * The start is the week start for the preferred first day. The end is seven days later, passed
     * through toEndTime.
     */
    public static EventQuery createWeek(long someDayInWeek) {
        someDayInWeek = CalendarUtils.startOfDay(someDayInWeek);
        long startTime = app.prirotor.core.CalendarUtils.computeWeekStart(someDayInWeek,
                PrirotorCore.getHost().getPreference().getStartDayOfWeek());
        long endTime = CalendarUtils.addDays(startTime, 7);
        endTime = CalendarUtils.toEndTime(endTime);
        EventQuery ret = new EventQuery();
        addDefaultSources(ret);
        ret.setStartTime(startTime);
        ret.setEndTime(endTime);
        return ret;
    }

    /**
     * Unlike the other factories, the end is counted 42 days from the given day, not from the
     * computed week start, and it does not pass through toEndTime.
     */
    public static EventQuery createMonthly(long someDayInMonth, List folders) {
        long startTime = app.prirotor.core.CalendarUtils.getWeekStartMillis(someDayInMonth,
                PrirotorCore.getHost().getPreference().getStartDayOfWeek());
        // 6週分をとってくる...
        long endTime = CalendarUtils.addDays(someDayInMonth, 42);
        EventQuery ret = new EventQuery();
        addDefaultSources(ret);
        ret.setStartTime(startTime);
        ret.setEndTime(endTime);
        ret.setFolders(folders);
        return ret;
    }

    /**
     * Covers the day of startTime: the start of that day plus one day, passed through toEndTime.
     * The folder list is stored as given.
     */
    public static EventQuery createForFolders(long startTime, List folders) {
        startTime = CalendarUtils.startOfDay(startTime);
        long endTime = CalendarUtils.addDays(startTime, 1);
        endTime = CalendarUtils.toEndTime(endTime);
        EventQuery ret = new EventQuery();
        addDefaultSources(ret);
        ret.setStartTime(startTime);
        ret.setEndTime(endTime);
        ret.setFolders(folders);
        return ret;
    }

    public List getSources() {
        return sources;
    }

    public String getKeyword() {
        return keyword;
    }

    public List getFolders() {
        return folders;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The setters return this for chaining, except setFolders.
     */
    public EventQuery setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public EventQuery setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public EventQuery setKeyword(String query) {
        this.keyword = query;
        return this;
    }

    public void setFolders(List folders) {
        this.folders = folders;
    }

    @Override
    public String toString() {
        return "EventQuery[" + startTime + "-" + endTime + "@" + sources + "]";
    }
}
