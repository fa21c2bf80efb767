/*
 * Helpers for form screens. They turn optional values into multipart field strings, wrap an image
 * file as a JPEG part, build segmented radio groups and match spinner or radio choices by their
 * shown text, and test whether a string parses as a number. Each setValue variant first resets the
 * widget (nothing checked, or position 0) and then selects the first match, so an unmatched value
 * leaves the reset state.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.smodel.Host;
import com.pelvotix.eddmapspro.data.smodel.HostPhenology;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FormUtils {
  private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

  /**
   * Null and empty strings both become "", so upload fields never carry null.
   */
  public static String serialize(String string) {
    return TextUtils.isEmpty(string) ? "" : string;
  }

  public static String serialize(Number number) {
    return number != null ? number.toString() : "";
  }

  public static MultipartBody.Part serializeFile(String key, String path) {
    File file = new File(path);
    // The part name is key and the upload filename is the file's own name. The content type is
    // always image/jpeg, whatever the file actually holds.
    return MultipartBody.Part.create(
        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\""),
        RequestBody.create(MEDIA_TYPE_JPEG, file));
  }

  public static void initSegmentedGroup(Context context, SegmentedGroup sgroup, String[] values, RadioGroup.OnCheckedChangeListener listener) {
    LayoutInflater inflater = LayoutInflater.from(context);
    for (String value : values) {
      // Inflated without attaching, so the addView call below can attach it with weighted layout
      // params.
      RadioButton rb = (RadioButton) inflater.inflate(R.layout.radio_button, sgroup, false);
      rb.setMinWidth(0);
      rb.setText(value);
      // Zero width with weight 1 gives every button an equal share of the group's width;
      // setMinWidth(0) lets buttons shrink to fit that share.
      sgroup.addView(rb, new RadioGroup.LayoutParams(
          0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
    // Called after all buttons are added, so the backgrounds are computed for the final set of
    // children.
    sgroup.updateBackground();
    int color = context.getResources().getColor(R.color.colorPrimary);
    sgroup.setTintColor(color);
    sgroup.setOnCheckedChangeListener(listener);
  }

  public static void setValue(SegmentedGroup sgroup, String text) {
    sgroup.clearCheck();
    if (!TextUtils.isEmpty(text)) {
      for (int i = 0; i < sgroup.getChildCount(); i++) {
        RadioButton view = (RadioButton) sgroup.getChildAt(i);
        // The match ignores case and surrounding spaces in text, but the button label is compared
        // exactly as shown.
        if (view.getText().toString().equalsIgnoreCase(text.trim())) {
          view.setChecked(true);
          break;
        }
      }
    }
  }

  public static String getValue(Spinner spinner, String[] mItems) {
    // Assumes the spinner has a selection whose position lies inside mItems.
    return mItems[spinner.getSelectedItemPosition()];
  }

  public static void setValue(Spinner spinner, String[] mItems, String value) {
    spinner.setSelection(0);
    if (!TextUtils.isEmpty(value)) {
      List<String> mList = Arrays.asList(mItems);
      // indexOf returns -1 when there is no match, and Math.max clamps that to 0, so an unknown
      // value selects the first item. This match is case-sensitive, unlike the Host variant.
      spinner.setSelection(Math.max(0, mList.indexOf(value)));
    }
  }

  public static void setValue(Spinner spinner, List<Host> mItems, String value) {
    spinner.setSelection(0);
    if (!TextUtils.isEmpty(value) && mItems != null) {
      for (int i = 0; i < mItems.size(); i++) {
        // Host names are compared ignoring case; a null list skips matching and leaves position 0.
        if (mItems.get(i).name.equalsIgnoreCase(value)) {
          spinner.setSelection(i);
          break;
        }
      }
    }
  }

  public static void setValuePhenology(Spinner spinner,
                                       List<HostPhenology> mItems,
                                       String value) {
    spinner.setSelection(0);
    if (!TextUtils.isEmpty(value)) {
      for (int i = 0; i < mItems.size(); i++) {
        // The stored value has the form "name (id)": for example, name "Flowering" with id 3
        // matches "flowering (3)".
        String phenologyValue = String.format(Locale.US, "%s (%s)", mItems.get(i).name, mItems.get(i).id);
        if (phenologyValue.equalsIgnoreCase(value)) {
          spinner.setSelection(i);
          break;
        }
      }
    }
  }

  public static boolean isInteger(String input) {
    try {
      // Accepts an optional sign only; "12.5", an empty string and null all land in the catch and
      // give false.
      Integer.parseInt(input);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isDouble(String input) {
    try {
      // Catching Exception also covers the NullPointerException that a null input causes. Forms
      // such as "1e3" and "NaN" count as doubles.
      Double.parseDouble(input);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
