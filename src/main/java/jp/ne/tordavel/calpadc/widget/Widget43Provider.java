/*
 * Empty provider subclass; its name gives four columns, three rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget43Provider extends CalendarWidgetProvider {

}
