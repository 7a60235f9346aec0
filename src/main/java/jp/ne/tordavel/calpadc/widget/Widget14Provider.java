/*
 * Empty provider subclass; its name gives one column, four rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget14Provider extends CalendarWidgetProvider {

}
