/*
 * Empty provider subclass; its name gives three columns, one row: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget31Provider extends CalendarWidgetProvider {

}
