// Stand-in for the JPush Android client (push service): keeps a registration id, alias, tags and settings
// in SharedPreferences; a local notification or a push handed to deliver() becomes a status-bar
// notification plus the broadcasts a JPush receiver handles, sent to the app's own package
// (ACTION_NOTIFICATION_RECEIVED now, ACTION_NOTIFICATION_OPENED when the notification is tapped).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String CHANNEL = "jpush";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();
    private static final ArrayDeque<Integer> shown = new ArrayDeque<>();
    private static int latestNumber = 5;
    private static int nextPushId = 1;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    /**
     * Empty here; in JPush, passing true turns on the SDK's debug logging.
     */
    public static void setDebugMode(boolean on) {
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("init", true).apply();
        if (!prefs(context).getBoolean("stopped", false)) {
            send(context, new Intent(ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context)));
            send(context, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
        }
    }

    /** A stable id, made on first use and kept in SharedPreferences. */
    public static String getRegistrationID(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString("regId", null);
        if (id == null) {
            // The id is made locally from a random UUID (19 hex characters) rather than assigned
            // by a JPush server, so clearing app data gives a new one.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            p.edit().putString("regId", id).apply();
        }
        return id;
    }

    public static boolean getConnectionState(Context context) {
        return prefs(context).getBoolean("init", false) && !prefs(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        send(context, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, false));
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        send(context, new Intent(ACTION_CONNECTION_CHANGE).putExtra(EXTRA_CONNECTION_CHANGE, true));
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).apply();
        answer(context, callback);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        answer(context, callback);
    }

    private static void answer(Context context, final TagAliasCallback callback) {
        final String alias = prefs(context).getString("alias", null);
        final Set<String> tags = prefs(context).getStringSet("tags", new HashSet<String>());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always answers 0, JPush's success code, and checks neither the alias nor the
                // tags as the JPush server would.
                callback.gotResult(0, alias, tags);
            }
        });
    }

    /** Days 0 (Sunday) to 6; pushes outside these days and hours are not shown. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        StringBuilder days = new StringBuilder(",");
        // A null set throws here, while JPush takes null to mean pushes on any day.
        for (Integer d : weekDays) {
            days.append(d).append(',');
        }
        prefs(context).edit().putString("days", days.toString()).putInt("startHour", startHour)
                .putInt("endHour", endHour).apply();
    }

    /** Notifications in this span (may pass midnight) come without sound, vibration or light. */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit().putInt("silenceStart", startHour * 60 + startMinute)
                .putInt("silenceEnd", endHour * 60 + endMinute).apply();
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    public static void setLatestNotificationNumber(Context context, int max) {
        latestNumber = max;
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications this stub showed since the process started are cancelled, because the
        // list is a static field.
        while (!shown.isEmpty()) {
            nm.cancel(shown.poll());
        }
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification n) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(app, (int) n.notificationId, (int) n.builderId, n.title, n.content, n.extras);
            }
        }, Math.max(0, n.broadcastTime - System.currentTimeMillis()));
    }

    /** Stand-in hook: a notification pushed by the server arrives (default builder, push time honoured). */
    public static void deliver(Context context, String title, String alert, String extras) {
        SharedPreferences p = prefs(context);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String day = "," + (now.get(Calendar.DAY_OF_WEEK) - 1) + ",";
        if (!p.getString("days", day).contains(day) || hour < p.getInt("startHour", 0) || hour > p.getInt("endHour", 23)) {
            return;
        }
        show(context.getApplicationContext(), nextPushId++, 0, title, alert, extras);
    }

    private static void show(Context context, int id, int builderId, String title, String alert, String extras) {
        SharedPreferences p = prefs(context);
        if (p.getBoolean("stopped", false)) {
            return;
        }
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED).putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_NOTIFICATION_TITLE, title).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extras);
        Intent opened = new Intent(received).setAction(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            nb = new Notification.Builder(context, CHANNEL);
        } else {
            nb = new Notification.Builder(context);
        }
        BasicPushNotificationBuilder b = builders.get(builderId);
        if (b == null) {
            b = new BasicPushNotificationBuilder(context);
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = p.getInt("silenceStart", -1);
        int to = p.getInt("silenceEnd", -1);
        boolean silent = from >= 0 && (from <= to ? minute >= from && minute < to : minute >= from || minute < to);
        Notification notification = nb.setSmallIcon(b.statusBarDrawable != 0 ? b.statusBarDrawable
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(alert).setDefaults(silent ? 0 : b.notificationDefaults)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        notification.flags |= b.notificationFlags;
        nm.notify(id, notification);
        shown.remove(id);
        shown.add(id);
        while (shown.size() > Math.max(1, latestNumber)) {
            nm.cancel(shown.poll());
        }
        send(context, received);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
