/*
 * Empty provider subclass; its name gives four columns, one row: outlook widget.
 */
package jp.ne.tordavel.calpadc.widget;

public class Widget41Provider extends CalendarWidgetProvider {

}
