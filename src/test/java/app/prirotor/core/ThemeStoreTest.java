/*
 * Checks that the core keeps the month theme for the in-app view apart from the one for the
 * widget, and that a corrupt theme file falls back to the defaults. The first test saves two
 * different week background colours and reads each back by its widget flag. The second writes
 * three arbitrary bytes to the file ThemeStore names for the view theme and expects a new theme's
 * colour.
 */
package app.prirotor.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import jp.ne.tordavel.calpadc.base.RendererType;
import jp.ne.tordavel.calpadc.theme.MonthRendererTheme;
import standin.PhoneCase;

public class ThemeStoreTest extends PhoneCase {

	@Test
	public void savedMonthThemesComeBackForViewAndWidgetApart() {
		MonthRendererTheme view = core.getMonthTheme(false);
		view.setWeekBgColor(Color.MAGENTA);
		core.saveTheme(view);
		MonthRendererTheme widget = core.getMonthTheme(true);
		widget.setWeekBgColor(Color.CYAN);
		core.saveTheme(widget);

		assertEquals(Color.MAGENTA, core.getMonthTheme(false).getWeekBgColor());
		assertEquals(Color.CYAN, core.getMonthTheme(true).getWeekBgColor());
	}

	@Test
	public void unreadableThemeFileGivesTheDefaultTheme() throws Exception {
		File file = new ThemeStore(app, RendererType.MONTH, false).getThemeFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(new MonthRendererTheme().getWeekBgColor(), core.getMonthTheme(false).getWeekBgColor());
	}
}
