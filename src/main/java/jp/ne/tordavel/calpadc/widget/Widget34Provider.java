/*
 * Empty provider subclass; its name gives three columns, four rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget34Provider extends CalendarWidgetProvider {

}
