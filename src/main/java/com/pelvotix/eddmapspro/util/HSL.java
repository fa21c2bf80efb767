/*
 * Computes only the hue of HSL, in degrees from 0 up to 360, from 0-255 RGB values; saturation and
 * lightness are not returned.
 */
package com.pelvotix.eddmapspro.util;

public class HSL {
  /** Returns the hue in degrees for the given 0-255 RGB components. */
  public static double rgbToHsl(double r, double g, double b) {
    double h;
    double r1 = r / 255.0;
    double g1 = g / 255.0;
    double b1 = b / 255.0;

    double max = Math.max(Math.max(r1, g1), b1);
    double min = Math.min(Math.min(r1, g1), b1);

    // Grey inputs have no hue, so 0 is reported.
    if (max == min) {
      h = 0;
    } else {
      double cromaDelta = max - min;
      if (max == r1) {
        // Adding 6 moves a negative result into the 5-6 range. For magenta (255, 0, 255): (0 - 1)
        // / 1 + 6 = 5, then 5 / 6 * 360 = 300.
        h = ((g1 - b1) / cromaDelta) + (g1 < b1 ? 6 : 0);
      } else if (max == g1) {
        h = 2.0 + (b1 - r1) / cromaDelta;
      } else {
        h = 4.0 + (r1 - g1) / cromaDelta;
      }

      h /= 6.0;
    }

    return h * 360;
  }
}
