// Stand-in for the JPush client's BasicPushNotificationBuilder: icon, flags and defaults of shown notifications.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context context) {
        statusBarDrawable = context.getApplicationInfo().icon;
    }
}
