/*
 * Empty provider subclass; its name gives four columns, four rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget44Provider extends CalendarWidgetProvider {

}
