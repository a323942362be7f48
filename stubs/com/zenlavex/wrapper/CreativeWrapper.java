// Small working replacement for the maker's helper library: it keeps the app's details and its
// paused state, and posts push notifications through NotificationManager.
package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class CreativeWrapper {
    static final String CHANNEL_ID = "notifications";

    public static String appName, appVersion, packageName, developer;
    public static boolean paused;
    static final Map<String, String> notificationExtras = new HashMap<>();
    static int notificationId;

    public static void initWrapper(Activity a, String name, String version, String pkg, String dev) {
        appName = name;
        appVersion = version;
        packageName = pkg;
        developer = dev;
    }

    public static void onAppPaused() {
        paused = true;
    }

    public static void onAppResumed() {
        paused = false;
    }

    public static void addNotificationExtra(String key, String value) {
        notificationExtras.put(key, value);
    }

    /** Posts a notification whose tap opens className with the extras added since the last one. */
    public static void createNotification(Context context, String className, String iconName, String title, String body) {
        Intent intent = new Intent().setClassName(context, className);
        for (Map.Entry<String, String> extra : notificationExtras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        notificationExtras.clear();
        PendingIntent tap = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setSmallIcon(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(notificationId++, builder.build());
    }
}
