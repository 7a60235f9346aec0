/*
 * Keeps one calendar widget's configuration (kind, widget id, period offset and day count) and
 * turns it into a bitmap. Rows live in the app's content provider: create replaces a widget's row
 * and reads it back through findById, while loadAll and findById build instances from cursors laid
 * out as COLUMNS. The cell size must be set before render, either by renderPreview, which parses
 * the grid size from the provider class name and calls loadSizes, or by calling computeSizes
 * directly. render then picks a renderer by kind and shifts the start time by adjustment.
 */
package app.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

import app.calendar.render.AbstractRenderer;
import app.calendar.render.FullDayRenderer;
import app.calendar.render.MonthRenderer;
import app.calendar.render.RenderContext;
import app.calendar.render.WeekRenderer;

import sources.ScreenConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jp.ne.tordavel.calpadc.CalendarPadProvider;
import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.base.TargetType;
import jp.ne.tordavel.calpadc.renderer.DayRenderer;
import jp.ne.tordavel.calpadc.service.EventManager;
import jp.ne.tordavel.calpadc.service.EventQuery;
import jp.ne.tordavel.calpadc.service.FilterSettings;
import jp.ne.tordavel.calpadc.theme.RendererTheme;

import util.CalendarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WidgetSetting {
    /**
     * The cursor constructor reads by index, so this order must stay: 1 is widgetId, 2 kind, 3
     * adjustment, 4 days, and _id at 0 is not read.
     */
    public static final String[] COLUMNS = {"_id",
                                             "widgetId",
                                             "kind",
                                             "adjustment",
                                             "days"};
    /**
     * This default matches no branch in render, so an unassigned setting draws with the day
     * renderer.
     */
    private String kind = "##blank##";
    private int widgetId;
    private Integer adjustment;
    private Integer days;
    /**
     * Cell size in pixels; both stay 0 until loadSizes or computeSizes runs, and render reads them
     * as they are.
     */
    private int cellWidth;
    private int cellHeight;
    static AtomicInteger idCounter = new AtomicInteger();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public WidgetSetting(String kind,int adjustment,int days){
        assign(kind,adjustment,days);
    }

    /**
     * Reads only the cursor's current row; it neither moves nor closes the cursor, which stays
     * with the caller.
     */
    public WidgetSetting(Cursor cursor){

        kind = cursor.getString(2);
        widgetId = cursor.getInt(1);
        adjustment = cursor.getInt(3);
        days = cursor.getInt(4);
    }

    /**
     * widthInfo and heightInfo are 1-based cell counts used as array indexes after subtracting
     * one, so a 4x2 widget reads cellWidths[3] and cellHeights[1].
     */
    private void loadSizes(Context context, int widthInfo, int heightInfo, PrirotorHost prirotorHost){
        ScreenConfig sc = prirotorHost.getDeviceProfile();
        if(sc != null){
            cellWidth = sc.cellWidths[widthInfo - 1];
            cellHeight = sc.cellHeights[heightInfo - 1];
        }else{
            logger.debug("Fallback sizing");
            computeSizes(context,widthInfo,heightInfo,prirotorHost);
        }
    }

    /**
     * Returns the row as read back, so the result is null if the insert did not produce a row for
     * this id.
     */
    public static WidgetSetting create(Context context, String kind, int id, int adjust, int dayCount){
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put("kind",kind);
        values.put("widgetId",id);
        values.put("adjustment",adjust);
        values.put("days",dayCount);
        // The provider reads the newest row of a widget first.
        values.put("createTime",System.currentTimeMillis());

        // A widget keeps one row: a new setting replaces the one before.
        resolver.delete(ContentUris.withAppendedId(CalendarPadProvider.getContentUri(context),id),null,null);
        resolver.insert(CalendarPadProvider.getContentUri(context),values);
        return findById(context,id);
    }

    /**
     * Returns a raw list of WidgetSetting, empty when the query yields no cursor.
     */
    public static List loadAll(Context context){
        List settings = new ArrayList();

        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(CalendarPadProvider.getContentUri(context),COLUMNS,null,null,null);
        if(cur == null){
            return settings;
        }

        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cur.moveToFirst();
        while(!cur.isAfterLast()){
            settings.add(new WidgetSetting(cur));
            cur.moveToNext();
        }

        cur.close();
        return settings;
    }

    /**
     * Builds from the first row only and closes the cursor on both paths; null means no row for
     * this id.
     */
    public static WidgetSetting findById(Context context,int id){
        Uri resultUri = ContentUris.withAppendedId(CalendarPadProvider.getContentUri(context),id);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(resultUri,COLUMNS,null,null,null);
        if(cursor != null && cursor.moveToFirst()){
            WidgetSetting setting = new WidgetSetting(cursor);
            cursor.close();
            return setting;
        }else{
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    //ウィジェットの大きさの計算
    public void computeSizes(Context context, int wCount, int hCount, PrirotorHost prirotorHost) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Width and height are swapped only when the device is in landscape and the host
        // preference does not ask for landscape sizing.
        boolean isSizeChanged = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                             && !prirotorHost.getPreference().useLandscapeSize();

        // This writes a static field on RendererTheme, so the change reaches every theme and is
        // never reset here.
        if(displayMetrics.density >= 2f){
            RendererTheme.sWidgetModification = 1.25f;
        }

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        //swap width and height in landscape.
        int height = 0,width = 0;

        if(isSizeChanged){
            width = screenHeight;
            height = screenWidth;
        }else{
            width = screenWidth;
            height = screenHeight;
        }

        float scalePadinessVertical = 0.7f;
        float scalePadinessHorizontal = 0.9f;
        float widSizeModification = 1.25f;

        // The unit height grows by 1.5% of the height for each row beyond the first, and then is
        // multiplied by hCount. For a 1080x1920 portrait screen with hCount 2: 1920*0.7*0.25 =
        // 336, plus 28.8, gives 364 after truncation, so cellHeight is 728.
        int unitHeight = (int)(height * scalePadinessVertical * 0.25f
                + (hCount - 1) * (0.015f * height));

        // The cast happens before the division by 4, so the division is integer. With width 1080:
        // 1080*0.9*1.25 = 1215, and 1215/4 = 303, so wCount 4 gives cellWidth 1212.
        int unitWidth = (int)(width * scalePadinessHorizontal * widSizeModification) / 4;
        cellWidth = wCount * unitWidth;
        cellHeight = unitHeight * hCount;
    }

    public int getWidgetId(){
        return widgetId;
    }

    /**
     * Exact, case-sensitive match against the kind names tested in render.
     */
    public boolean hasKind(String target){
        return kind.equals(target);
    }

    // プレビューを描画します。
    public Bitmap renderPreview(Context context, AppWidgetProviderInfo providerInfo, RendererTheme theme){
        if(providerInfo == null){
            return null;
        }

        PrirotorHost prirotorHost = PrirotorCore.fromContext(context);
        long startTime = System.currentTimeMillis();
        //プロバイダの情報からwidthとheightの情報を取り出す
        String name = providerInfo.provider.getShortClassName();
        // Takes the sixth dot-separated segment of the short class name. A name with fewer
        // segments throws ArrayIndexOutOfBoundsException.
        String sizeInfo = name.split("\\.")[5];

        // The characters at index 6 and 7 of that segment must be single digits: '4' and '2' give
        // a 4-wide, 2-high grid. Anything else throws NumberFormatException.
        int widthInfo = Integer.parseInt(sizeInfo.substring(6,7));
        int heightInfo = Integer.parseInt(sizeInfo.substring(7,8));

        //widthやheight情報からウィジェットのサイズを指定するためのメソッド
        loadSizes(context,widthInfo,heightInfo,prirotorHost);
        return render(context,prirotorHost,startTime,theme);
    }

    // 指定された日付を元に描画します。
    // cellWidth, cellHeightの事前設定が必要
    public Bitmap render(Context context, PrirotorHost prirotorHost, long startTime, RendererTheme theme) {
        int width = cellWidth;
        int height = cellHeight;

        EventManager eventManager = prirotorHost.getEventManager();

        if(hasKind("month")){
            // In this branch adjustment counts months, so -1 draws the previous month on a grid of
            // 7 columns by 6 rows.
            long adjustedTime = CalendarUtils.addMonths(startTime,adjustment);
            if (theme == null) {
                theme = prirotorHost.getMonthTheme(true);
            }
            // Only the month branch calls modifyAsWidget, and it also alters a theme passed in by
            // the caller.
            theme.modifyAsWidget();
            FilterSettings filterSettings = prirotorHost.getFilterManager().getSettings(TargetType.MONTH_WIDGET);
            RenderContext renderContext = new RenderContext(context, theme, filterSettings, true);
            MonthRenderer r = new MonthRenderer(renderContext, false, 7, 6);
            r.setSize(width, height);
            r.setDisplayDate(adjustedTime);
            List settings = eventManager.getFoldersByRenderer(RendererType.MONTH,true);
            // From the month start, as the grid is drawn from the week of the 1st.
            List eventList = eventManager.queryEvents(EventQuery.createMonthly(CalendarUtils.getMonthStart(adjustedTime),settings));
            r.setEvents(eventList,settings);
            return r.renderBitmap(480);
        }else if(hasKind("week")){
            // In this branch adjustment counts weeks: 2 moves the start 14 days ahead. The query
            // is not narrowed to folders, unlike the month branch.
            long adjustedTime = CalendarUtils.addDays(startTime,7 * adjustment);

            if(theme == null){
                theme = prirotorHost.getWeekTheme(true);
            } 

            FilterSettings settings = prirotorHost.getFilterManager().getSettings(TargetType.WEEK_WIDGET);

            RenderContext renderContext = new RenderContext(context,theme,settings,true);
            WeekRenderer weekRenderer = new WeekRenderer(renderContext);

            weekRenderer.setSize(width,height);
            weekRenderer.setWeekStart(adjustedTime);
            List events = eventManager.queryEvents(EventQuery.createWeek(adjustedTime));
            weekRenderer.setEvents(events);
            return weekRenderer.renderBitmap(480);
        }else if(hasKind("full_day")){
            // In this branch adjustment counts days, and no filter settings are passed to the
            // context.
            long adjustedTime = CalendarUtils.addDays(startTime,adjustment);

            RendererTheme renderTheme = (theme == null ? prirotorHost.getFullDayTheme(true) : theme);

            RenderContext renderContext = new RenderContext(context,renderTheme,null,true);
            FullDayRenderer renderer = new FullDayRenderer(renderContext);

            // The time is set first: setSize lays out the current-time line and the past shade from it.
            renderer.setTime(adjustedTime);
            renderer.setSize(width,height);
            List settings = eventManager.getFoldersByRenderer(RendererType.FULL_DAY,true);
            List events = eventManager.queryEvents(EventQuery.createForFolders(adjustedTime,settings));
            renderer.loadEvents(events);
            return renderer.renderBitmap(480);
        }else if(hasKind("day")){
            // This branch reads neither adjustment nor days and loads no events.
            RendererTheme renderTheme = theme == null ? prirotorHost.getDayTheme(true) : theme;
            RenderContext renderContext = new RenderContext(context,renderTheme,null,true);
            AbstractRenderer renderer = new DayRenderer(renderContext);

            renderer.setSize(width,height);
            return renderer.renderBitmap(480);
        }else if(hasKind("outlook")){
            long adjustedTime = CalendarUtils.addDays(startTime, this.adjustment);
            // A zero day count becomes 7 and is kept in this object's field. The stored row is not
            // changed.
            if(days == 0){
                days = 7;
            }
            RendererTheme rendererTheme = (theme == null? prirotorHost.getOutlookTheme(true) : theme);
            FilterSettings filterSettings = prirotorHost.getFilterManager().getSettings(TargetType.OUTLOOK_WIDGET);
            RenderContext renderContext = new RenderContext(context,rendererTheme,filterSettings,true);
            // Draws one row with one column per day, so days 5 gives five columns starting from
            // the adjusted date.
            MonthRenderer renderer = new MonthRenderer(renderContext,true,days,1);

            renderer.setSize(width,height);
            renderer.setSelectedDate(adjustedTime);
            List events = eventManager.queryEvents(EventQuery.createRange(adjustedTime,days));
            List folders = eventManager.getFoldersByRenderer(RendererType.OUTLOOK,true);
            renderer.setEvents(events,folders);
            return renderer.renderBitmap(480);
        }else{
            RendererTheme renderTheme = theme == null ? prirotorHost.getDayTheme(true) : theme;
            RenderContext renderContext = new RenderContext(context,renderTheme,null,true);
            AbstractRenderer renderer = new DayRenderer(renderContext);

            renderer.setSize(width,height);
            return renderer.renderBitmap(480);
        }
    }

    /**
     * This and setDays change only the in-memory object; create is what writes a row.
     */
    public void setAdjustment(int adjustment) {
        this.adjustment = adjustment;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * The first constructor uses this, so instances built that way keep widgetId 0.
     */
    public void assign(String kind,int adjustment,int days){
        this.kind = kind;
        this.adjustment = adjustment;
        this.days = days;
    }
}
