/*
 * Posts a reminder notification when there are reports waiting in the upload queue. Tapping it
 * opens the upload queue with the main screen underneath in the back stack. Nothing is shown when
 * the count is zero.
 */
package com.pelvotix.eddmapspro.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.data.Data;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.upload.UploadQueueActivity;

public class AlarmNotificationReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {

    Data data = new Data(context);
    // The count is read from local storage each time the broadcast arrives.
    int pendingCount = data.getPendingItemsCount();

    if (pendingCount > 0) {
      NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Notification.Builder builder;

      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      // The stack holds the main activity's declared parents, then the main activity, then the
      // upload queue, so Back from the queue goes to the main screen.
      stackBuilder.addParentStack(MainActivity.class);
      stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
      stackBuilder.addNextIntent(new Intent(context, UploadQueueActivity.class));

      int flags = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android S and later require every PendingIntent to declare whether it is mutable.
        flags |= PendingIntent.FLAG_IMMUTABLE;
      }

      // Request code 0 together with FLAG_UPDATE_CURRENT reuses any existing matching
      // PendingIntent and updates it.
      PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flags);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel that already exists does not change it, so running this on every
        // broadcast is harmless.
        NotificationChannel channel = new NotificationChannel("my_channel_01", "Notification",
            NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);
        builder = new Notification.Builder(context, "my_channel_01");
      } else {
        builder = new Notification.Builder(context);
      }

      builder.setSmallIcon(R.drawable.ic_notification)
          .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
              R.drawable.notification_marker))
          .setTicker("Reminder")
          .setContentTitle("Upload Pending")
          .setContentText("You have " + pendingCount + " pending report(s) in the queue.")
          .setNumber(pendingCount)
          .setContentIntent(pendingIntent)
          .setAutoCancel(true);

      // Using the fixed ID 100 means each new reminder replaces the earlier one instead of
      // stacking.
      manager.notify(100, builder.build());
    }
  }
}
