/*
 * Empty provider subclass; its name gives two columns, three rows: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget23Provider extends CalendarWidgetProvider {

}
