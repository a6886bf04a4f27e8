/*
 * Static factories for a notification channel and for a builder bound to a channel. Both
 * constructors exist only from API 26 on, and the TargetApi annotations do not check this, so
 * callers must test SDK_INT themselves before calling.
 */
package net.velnotra.a10food_groupschecker;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

final class NotificationApiHelper {
    private NotificationApiHelper() {}
        @TargetApi(Build.VERSION_CODES.O)
    static NotificationChannel createChannel(String id, CharSequence title, int importance) {
        return new NotificationChannel(id, title, importance);
    }
        @TargetApi(Build.VERSION_CODES.O)
    static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
