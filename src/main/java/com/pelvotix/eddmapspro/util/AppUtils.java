/*
 * Static helpers for device-facing chores that share no state. They build a feedback footer and an
 * HTTP user-agent from Build fields, check connectivity, format an epoch-millisecond timestamp in
 * New York local time, create an HTML help dialog builder and turn a byte count into a readable
 * size.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.pelvotix.eddmapspro.R;

import java.text.DecimalFormat;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public final class AppUtils {
  public static String buildFeedbackMessage(Context context) {
    // The three leading newlines leave blank lines above the device details, so text the user
    // types before them stays separate.
    StringBuilder buffer = new StringBuilder("\n\n\n");
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;

    buffer.append("Device: ");
    // When the model string already starts with the manufacturer, only the model is printed, so
    // the maker name is not repeated.
    if (model.startsWith(manufacturer)) {
      buffer.append(StringUtils.capitalize(model));
    } else {
      buffer.append(StringUtils.capitalize(manufacturer) + " " + model);
    }
    buffer.append("\n");
    buffer.append(String.format("Android Version: %s\n", Build.VERSION.RELEASE));
    // The version is a fixed literal that userAgent repeats, so the two must be changed together.
    buffer.append(String.format("App Version: %s", "2.4.8"));
    return buffer.toString();
  }

  public static String userAgent(Context context) {
    String device = Build.DEVICE;
    String brand = Build.BRAND;
    String model = Build.MODEL;
    String androidVersion = Build.VERSION.RELEASE;
    String eddNext = context.getString(R.string.app_name);
    String appVersion = "2.4.8";
    // Produces a value shaped like "<app name>/2.4.8 (Android 13; model; brand device)", with the
    // numbers formatted in Locale.US.
    return String.format(Locale.US, "%s/%s (Android %s; %s; %s %s)", eddNext, appVersion,
        androidVersion, model, brand, device);
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
    // A null active network means no connection; a network that is still connecting already counts
    // as available.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  /**
   * The America/New_York zone follows daylight saving, so the result is in EST or EDT depending on
   * the date. For example, timestamp 0 gives "1969-12-31 19:00:00".
   */
  public static String getDateInEST(long timestamp) {
    DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    return Instant.ofEpochMilli(timestamp)
        .atZone(ZoneId.of("America/New_York"))
        .format(format);
  }

  /**
   * Returns the builder without showing it, so the caller can add more options and must call
   * show(). The OK button only dismisses the dialog.
   */
  public static AlertDialog.Builder help(Context context, String title, String s) {
    return new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(HtmlCompat.fromHtml(s, HtmlCompat.FROM_HTML_MODE_LEGACY))
        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
  }

  public static String formatFileSize(double size) {
    double kb = size / 1024;
    double mb = kb / 1024;
    double gb = mb / 1024;
    double tb = gb / 1024;

    DecimalFormat dec = new DecimalFormat("0.00");

    // Each unit needs a value strictly above 1, so 1536 gives "1.50 kb/s", but exactly 1024 gives
    // "1024.00" with no unit.
    return tb > 1 ? dec.format(tb).concat(" tb/s")
        : gb > 1 ? dec.format(gb).concat(" gb/s")
        : mb > 1 ? dec.format(mb).concat(" mb/s")
        : kb > 1 ? dec.format(kb).concat(" kb/s")
        : dec.format(size);
  }
}
