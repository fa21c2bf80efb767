/*
 * Stores the signed-in Account as JSON in the app's default shared preferences, under a single
 * key. getUser and setUser read and write that same entry through JsonUtil, and passing null to
 * setUser deletes it.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.pelvotix.eddmapspro.login.Account;

public class AccountUtils {
  public static final String KEY_USER_INFO = "pref_user_info";

  private static SharedPreferences prefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  @Nullable
  public static Account getUser(Context context) {
    // When no user is stored, getString returns null, and Gson turns a null string into null, so
    // "no user" comes back as null instead of throwing.
    return JsonUtil.fromJson(prefs(context).getString(KEY_USER_INFO, null), Account.class);
  }

  public static void setUser(Context context, @Nullable Account account) {
    if (account != null) {
      prefs(context).edit().putString(KEY_USER_INFO, JsonUtil.toJson(account)).apply();
    } else {
      // Removing the key instead of storing a null value brings back the missing-key case that
      // getUser maps to null.
      prefs(context).edit().remove(KEY_USER_INFO).apply();
    }
  }
}
