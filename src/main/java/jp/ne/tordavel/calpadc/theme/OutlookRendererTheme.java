/*
 * Month theme subtype inheriting every value and behavior unchanged.
 */
package jp.ne.tordavel.calpadc.theme;

public class OutlookRendererTheme extends MonthRendererTheme {
	private static final long serialVersionUID = 1L;

	public OutlookRendererTheme() {
		super();
	}
}
