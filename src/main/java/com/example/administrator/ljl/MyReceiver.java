/*
 * Receives JPush broadcasts and dispatches on the intent action. Arriving notifications have their
 * title, alert and extras logged, and opened notifications have their JSON extras parsed to decide
 * on a toast. Registration, custom message, connection change and the rich-media actions are only
 * logged, and any other action falls through to a final log line.
 */
package com.example.administrator.ljl;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 *
 * JPush推送
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    /**
     * Fetched lazily on the first broadcast and kept on this receiver object for later ones.
     */
    private NotificationManager nm;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Extras are read once here and handed to the notification helpers; the other branches use
        // only the action or a boolean extra.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: ");

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
            JPushInterface.getRegistrationID(context);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context, bundle);

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Connection state defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[" + MyReceiver.class.getSimpleName() + "]" + intent.getAction() + " connected:" + connected);

        } else if ("cn.jpush.android.HTML_PATH".equals(intent.getAction())) {
            Log.d(TAG, "富媒体通知推送下载的HTML的文件路径,用于展现WebView");

        } else if ("cn.jpush.android.HTML_RES".equals(intent.getAction())) {
            Log.d(TAG, "富媒体通知推送下载的图片资源的文件名");

        } else if ("cn.jpush.android.MSG_ID".equals(intent.getAction())) {
            Log.d(TAG, "唯一标识通知消息的 ID, 可用于上报统计等");

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    //jpush NOTIFICATION_RECEIVED
    private void receivingNotification(Context context, Bundle bundle){
        // Reads title, alert text and the custom extras string from the bundle; any of them may be
        // null and they are only logged.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.d(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "extras : " + extras);
    }

    //jpush NOTIFICATION_OPENED
    //用extras去处理点击时间
    private void openNotification(Context context, Bundle bundle){
        // Parses EXTRA_EXTRA as JSON and reads myKey; null or malformed extras make the JSONObject
        // constructor throw, which logs a warning and returns without a toast.
        String myValue = "";
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String TYPE_THIS = "";
        String TYPE_ANOTHER = "";
        try {
            JSONObject extrasJson = new JSONObject(extras);
            myValue = extrasJson.optString("myKey");
        } catch (Exception e) {
            Log.w(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }
        // A myKey value equal to either type string shows a short toast of the notification title
        // followed by the alert text; both branches build the same toast.
        if (TYPE_THIS.equals(myValue)) {
            Toast.makeText(context, bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE) +"" + bundle.getString(JPushInterface.EXTRA_ALERT),Toast.LENGTH_SHORT).show();
        } else if (TYPE_ANOTHER.equals(myValue)) {
            Toast.makeText(context,bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE) +"" + bundle.getString(JPushInterface.EXTRA_ALERT),Toast.LENGTH_SHORT).show();
        }

    }

}
