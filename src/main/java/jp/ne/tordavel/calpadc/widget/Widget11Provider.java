/*
 * Empty provider subclass; its name gives one column, one row: day widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget11Provider extends CalendarWidgetProvider {

}
