package com.landano.myweather;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationsUtils {

    /**
     * Whether the system lets this app post notifications. Before API 24 there is no such
     * setting to read, so the answer is true.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager == null || manager.areNotificationsEnabled();
        }
        return true;
    }
}
