package sources;

import android.util.DisplayMetrics;

public class ScreenConfig {

  public String label;

  public int width;

  public int height;

  public int densityDpi;

  public int[] gradientColors;

  public int[] gradientPositions;

  public float density;

  public ScreenConfig(String label, int width, int height,
                      int densityDpi, int[] gradientColors, int[] gradientPositions, float density) {

    this.label = label;
    this.width = width;
    this.height = height;
    this.densityDpi = densityDpi;
    this.gradientColors = gradientColors;
    this.gradientPositions = gradientPositions;
    this.density = density;

  }

  /**
   * Needs exact pixel size and density. The same screen rotated swaps width and height, so it does
   * not match.
   */
  public boolean matches(DisplayMetrics metrics) {
    return width == metrics.widthPixels &&
        height == metrics.heightPixels &&
        densityDpi == metrics.densityDpi;
  }

}
