/*
 * Empty provider subclass; its name gives two columns, two rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget22Provider extends CalendarWidgetProvider {

}
