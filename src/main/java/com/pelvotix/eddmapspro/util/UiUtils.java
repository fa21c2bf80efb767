/*
 * Shows a long-duration toast, either from a string resource id or from given text, and shows it
 * at once.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtils {

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
