/*
 * Empty provider subclass; its name gives three columns, three rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget33Provider extends CalendarWidgetProvider {

}
