/*
 * Empty provider subclass; its name gives two columns, four rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget24Provider extends CalendarWidgetProvider {

}
