/*
 * When its broadcast arrives, schedules the reminder alarm again, but only if the "notification"
 * preference is on.
 */
package com.pelvotix.eddmapspro.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvotix.eddmapspro.data.SharedPrefs;
import com.pelvotix.eddmapspro.settings.SettingsFragment;

public class AutoStart extends BroadcastReceiver {

  SettingsFragment frag = new SettingsFragment();
  @Override public void onReceive(Context context, Intent intent) {

    SharedPrefs prefs = SharedPrefs.getInstance(context);
    // A missing preference counts as off, so no alarm is set.
    final boolean notificationEnabled = prefs.get("notification", Boolean.valueOf(false));

    if (notificationEnabled) {
      frag.setAlarmNotification(context);
    }
  }
}
