/*
 * Static helpers start, quiet and stop a foreground service that owns one ongoing notification.
 * showNotification packs the title, text, large icon and tap intent into the start intent.
 * onStartCommand builds the notification from those extras and calls startForeground with
 * NOTIFICATION_ID. The static running field lets cancelNotification reach the live service and
 * drop its foreground state.
 */
package com.elnoren.mobile.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import com.elnoren.mobile.R;

/**
 * Keeps an ongoing notification up while the app works in the background (a lesson that goes on when the user
 * leaves its screen): as a foreground service, so the system lets the app go on. A tap on the notification sends
 * its PendingIntent (back to the lesson).
 */
public class CommonNotificationService extends Service {
    static final int NOTIFICATION_ID = 1001;
    static final String CHANNEL_ID = "common_ongoing";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_LARGE_ICON = "largeIcon";
    static final String EXTRA_CONTENT_INTENT = "contentIntent";

    /** The running service, if any; only touched on the main thread. */
    private static CommonNotificationService running;

    /**
     * Starts the service, which shows the notification.
     *
     * @param largeIcon     the picture beside the text; may be null
     * @param contentIntent sent when the notification is tapped
     */
    public static void showNotification(Context context, String title, String content, Bitmap largeIcon,
                                        PendingIntent contentIntent) {
        Intent intent = new Intent(context, CommonNotificationService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_LARGE_ICON, largeIcon);
        intent.putExtra(EXTRA_CONTENT_INTENT, contentIntent);
        // From Android O a background app must use startForegroundService, and the service must
        // then call startForeground soon; onStartCommand does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Takes the notification down; the service stays until {@link #stopService}, and the next
     * {@link #showNotification} puts it up again.
     */
    public static void cancelNotification(Context context) {
        if (running != null) {
            // stopForeground(true) drops the foreground state and removes the notification. The
            // cancel call below also clears the notification when no service is running.
            running.stopForeground(true);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /** Stops the service, and with it the notification. */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, CommonNotificationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so running is set by the time the
        // notification appears.
        running = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A second showNotification while the service runs reaches this line again and
            // replaces the notification in place, because the id stays the same.
            startForeground(NOTIFICATION_ID, buildNotification(intent));
        }
        // With NOT_STICKY, a service killed by the system is not restarted, so no notification
        // reappears by itself.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(Intent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating an existing channel is allowed and only updates its name, so this runs
            // on every start. LOW importance means the notification makes no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.common_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_notification_lesson)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setLargeIcon((Bitmap) intent.getParcelableExtra(EXTRA_LARGE_ICON))
                .setContentIntent(intent.getParcelableExtra(EXTRA_CONTENT_INTENT))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points to this instance, so a newer service is not forgotten.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
