/*
 * Theme for a small month calendar: it builds on MonthRendererTheme by giving the weekday header a
 * white-to-light-grey fill and leaving most cell backgrounds transparent. It adds a background
 * colour for the current week and a header bottom margin, which is kept in unscaled units and
 * converted through dip on every read. modifyAsWidget then switches the header to a darker palette
 * with white text.
 */
package jp.ne.tordavel.calpadc.renderer;

import android.graphics.Color;

import app.prirotor.core.CalendarUtils;

import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;

/**
 * ミニカレンダー用のセル単位描画設定
 */
public class MiniCalendarTheme extends MonthRendererTheme{

    /**
     * Pins the serialized form of this theme, which the superclass makes Serializable.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * ヘッダー下マージン
     */
    private float headerUnderMargin = 3f;

    /**
     * 今週のセル背景色
     */
    private int currentWeekBgColor;
    
    public MiniCalendarTheme() {
        
        //--- 週名バーの色
        setHeaderPadding(2);
        setHeaderBgColor1(Color.WHITE);
        setHeaderBgColor2(Color.LTGRAY);
        setHeaderTextColor(Color.BLACK);
        
        //--- その他
        currentWeekBgColor = Color.rgb(240, 240, 200);

        
        //--- セル部分全般の背景色のデフォルトは透明。つまり背景塗りなし
        setBaseColor(Color.TRANSPARENT);
        setDateBgColor(Color.TRANSPARENT);
        setCurrentMonthBgColor(Color.TRANSPARENT);
        // The today colour is produced by blending the inherited default with
        // CalendarUtils.blendColor, so it depends on what the superclass set before this line.
        setTodayBgColor(CalendarUtils.blendColor(80, getTodayBgColor()));
        setSundayBgColor(Color.TRANSPARENT);
        setSaturdayBgColor(Color.TRANSPARENT);
        setOtherMonthBgColor(Color.TRANSPARENT);
        // Dates outside the month are a grey with alpha 85 of 255, about one third opaque, so they
        // fade against the transparent cells.
        setOtherMonthDateColor(Color.argb(85, 120, 120, 120));
        
        
    }
    
    /**
     * 今週の背景色を取得
     * @return
     */
    public int getCurrentWeekBgColor() {
        return currentWeekBgColor;
    }
    
    /**
     * ヘッダー下マージンを取得
     * @return
     */
    public float getHeaderUnderMargin() {
        // The stored value is in unscaled units, so each call converts it; the default of 3 is
        // returned already scaled to the display.
        return dip(headerUnderMargin);
    }
    
    /**
     * The header shifts to light grey over dark grey with white text; the colours of the cells do
     * not change.
     */
    @Override
    public void modifyAsWidget() {
        
        //--- ヘッダー
        setHeaderBgColor1(Color.LTGRAY);
        setHeaderBgColor2(Color.DKGRAY);
        setHeaderTextColor(Color.WHITE);
        
    }
    
    /**
     * 今週の背景色を設定
     * @param currentWeekBgColor
     */
    public void setCurrentWeekBgColor(int currentWeekBgColor) {
        this.currentWeekBgColor = currentWeekBgColor;
    }

    /**
     * ヘッダー下マージンを設定
     * @param headerUnderMargin
     */
    public void setHeaderUnderMargin(float headerUnderMargin) {
        this.headerUnderMargin = headerUnderMargin;
    }

    
}
