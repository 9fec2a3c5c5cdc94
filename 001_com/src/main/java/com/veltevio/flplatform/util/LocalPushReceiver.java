/*
 * The receiver is fired by the PendingIntent that LocalPushUtil builds. It reads the message id
 * and text from that intent's extras. It then posts a notification titled with the app's label.
 */
package com.veltevio.flplatform.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the notification of a local push alarm; a tap opens the game.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every receive; on Android, creating a channel whose id already
        // exists keeps it and only updates its name.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(LocalPushUtil.EXTRA_CONTENT))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // The message id doubles as the notification id, so a later alarm with the same id
        // replaces the shown notification. A missing id falls back to 0.
        nm.notify(intent.getIntExtra(LocalPushUtil.EXTRA_ID, 0), notification);
    }
}
