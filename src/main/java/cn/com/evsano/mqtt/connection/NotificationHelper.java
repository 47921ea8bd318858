package cn.com.evsano.mqtt.connection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import cn.com.evsano.R;
import cn.com.evsano.mqtt.msg.MessagePushService;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Posts and cancels push notifications. A tap starts MessagePushService, which cancels the
 * notification by its tag and id and opens the screen for the message type.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "push";

    /**
     * Shows one pushed message. The title falls back to the app name. id is also the request code
     * of the PendingIntent, so notifications with different ids keep their own extras.
     */
    public static void showMessage(@NonNull Context context, String tag, int id, String title, String text,
            String messageType, HashMap<String, String> data) {
        Context appContext = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String appName = appContext.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(appContext, MessagePushService.class);
        intent.setAction(MessagePushService.ACTION_MESSAGE_PUSH);
        intent.putExtra(MessagePushService.EXTRA_NOTIFICATION_TAG, tag);
        intent.putExtra(MessagePushService.EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(MessagePushService.EXTRA_MESSAGE_TYPE, messageType);
        intent.putExtra(MessagePushService.EXTRA_MESSAGE_DATE, data);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getService(appContext, id, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(StringUtils.isNotEmpty(title) ? title : appName)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(contentIntent);
        manager.notify(tag, id, builder.build());
    }

    public static void cancel2(@NonNull Context context, String tag, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(tag, id);
        }
    }
}
