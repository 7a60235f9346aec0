/*
 * Empty provider subclass; its name gives one column, two rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget12Provider extends CalendarWidgetProvider {

}
