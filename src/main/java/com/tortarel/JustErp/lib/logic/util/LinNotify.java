/*
 * Posts status-bar notices that open a given activity when tapped. show first makes sure the
 * channel exists, then builds the tap intent and posts the notice under a fresh id from the static
 * counter, so new notices stack rather than replace earlier ones.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tortarel.JustErp.lib.logic.R;

/**
 * Message notices in the status bar, on the app's own notification channel.
 */
public class LinNotify {

    public static final String CHANNEL_ID = "com.tortarel.JustErp.msg";
    private static final String CHANNEL_NAME = "消息通知";
    /**
     * Shared across calls and reset when the process restarts, so after a restart ids start again
     * at 1 and can replace notices left from before.
     */
    private static int notifyId = 0;

    /**
     * Creates the channel (Android 8 and later need it before any notice is shown).
     */
    public static void setNotificationChannel(Context context) {
        // Before Android 8 there are no channels, and the priority comes from the builder defaults
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Called before every notice; creating a channel that already exists does not change
            // its importance.
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts a notice; tapping it opens the activity cls.
     */
    public static void show(Context context, String title, String content, Class<?> cls) {
        setNotificationChannel(context);
        Intent intent = new Intent(context, cls);
        // NEW_TASK is needed because the context may not be an activity; CLEAR_TOP brings an
        // existing instance of cls forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later reject a PendingIntent with neither mutability flag; the flag
            // is only available from Android 6.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 for every notice: intents that differ only in extras share one
        // PendingIntent, which FLAG_UPDATE_CURRENT updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pre-increment gives ids 1, 2, 3 and so on, so each call adds a separate notice.
        manager.notify(++notifyId, builder.build());
    }
}
