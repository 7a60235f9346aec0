/*
 * Empty provider subclass; its name gives three columns, two rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget32Provider extends CalendarWidgetProvider {

}
