/*
 * An InputFilter that keeps an edit only when the whole resulting text parses as a float inside
 * the two bounds, inclusive, in either order.
 */
package com.pelvotix.eddmapspro.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
  private final float min;
  private final float max;

  public InputFilterMinMax(float min, float max) {
    this.min = min;
    this.max = max;
  }

  public InputFilterMinMax(String min, String max) {
    // Bounds given as strings must be integers; "1.5" throws NumberFormatException here.
    this.min = Integer.parseInt(min);
    this.max = Integer.parseInt(max);
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    try {
      // Rebuilds the text as it would read after the edit: the replaced range is cut, then source
      // is inserted at dstart. For example, typing "0" after "5" gives "50".
      String current = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
      String future = current.substring(0, dstart) + source.toString() + current.substring(dstart);
      float input = Float.parseFloat(future);
      if (isInRange(min, max, input)) {
        // Returning null keeps the edit as typed; returning "" drops the inserted text. Partial
        // entries such as "-" or "." don't parse, so they are refused.
        return null;
      }
    } catch (NumberFormatException nfe) {
      // not a number: reject the edit
    }
    return "";
  }

  private boolean isInRange(float a, float b, float c) {
    // Whichever bound is larger is used as the top, so (10, 0) behaves like (0, 10).
    return b > a ? c >= a && c <= b : c >= b && c <= a;
  }
}
