/*
 * Empty provider subclass; its name gives two columns, one row: month widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget21Provider extends CalendarWidgetProvider {

}
