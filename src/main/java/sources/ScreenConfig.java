/*
 * Describes one known screen by its size, density and per-cell widths and heights; matches tells
 * whether the current display fits it.
 */
package sources;

import android.util.DisplayMetrics;

public class ScreenConfig {

  public String label;

  public int width;

  public int height;

  public int densityDpi;

  public int[] cellWidths;

  public int[] cellHeights;

  public float density;

  public ScreenConfig(String label, int width, int height,
                      int densityDpi, int[] cellWidths, int[] cellHeights, float density) {

    this.label = label;
    this.width = width;
    this.height = height;
    this.densityDpi = densityDpi;
    this.cellWidths = cellWidths;
    this.cellHeights = cellHeights;
    this.density = density;

  }

  /**
   * Only width, height and densityDpi are compared, each exactly; the label, the cell arrays and
   * density play no part.
   */
  public boolean matches(DisplayMetrics metrics) {
    return width == metrics.widthPixels &&
        height == metrics.heightPixels &&
        densityDpi == metrics.densityDpi;
  }

}
