/*
 * Posts one system notification per pushed message and cancels one by tag and id. show numbers
 * each notification from a counter. It puts the tag, the id, remind_type and the whole data map
 * into an intent for MessagePushService, wraps that intent in a service PendingIntent whose
 * request code is the same id, and posts it. cancel takes that tag and id back when the service
 * handles the tap.
 */
package cn.com.evsano.mqtt.connection;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import cn.com.evsano.R;
import cn.com.evsano.mqtt.msg.MessagePushService;

import java.util.HashMap;

/**
 * Posts and cancels push notifications. A tap starts MessagePushService, which cancels the
 * notification by its tag and id and opens the screen the message's remind_type names.
 */
public class NotificationHelper {

    /**
     * Used both as the notification tag and as the channel id passed to the builder.
     */
    private static final String TAG = "push";

    /**
     * Shared by every call to show. It is a plain static field, so it starts at 0 in each new
     * process and the first id is 1.
     */
    private static int lastId;

    /**
     * Each message gets its own id, which is also the request code of its PendingIntent, so every
     * notification keeps its own extras.
     */
    public static void show(@NonNull Context context, HashMap<String, String> data) {
        int id = ++lastId;
        Intent intent = new Intent(context, MessagePushService.class);
        intent.setAction(MessagePushService.ACTION_MESSAGE_PUSH);
        intent.putExtra(MessagePushService.EXTRA_NOTIFICATION_TAG, TAG);
        intent.putExtra(MessagePushService.EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(MessagePushService.EXTRA_MESSAGE_TYPE, data.get("remind_type"));
        intent.putExtra(MessagePushService.EXTRA_MESSAGE_DATA, data);
        // With setAutoCancel, a tap removes the notification. FLAG_UPDATE_CURRENT makes an
        // existing PendingIntent with the same request code take this intent's extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TAG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("description"))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(TAG, id, builder.build());
    }

    public static void cancel(@NonNull Context context, String tag, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, id);
    }
}
