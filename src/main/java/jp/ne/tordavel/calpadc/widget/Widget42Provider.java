/*
 * Empty provider subclass; its name gives four columns, two rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget42Provider extends CalendarWidgetProvider {

}
