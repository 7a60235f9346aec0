/*
 * Empty provider subclass; its name gives one column, three rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget13Provider extends CalendarWidgetProvider {

}
