package cn.com.evsano.mqtt.callback;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.com.evsano.mqtt.MqttLogger;
import cn.com.evsano.mqtt.NextEvMqtt;
import cn.com.evsano.mqtt.connection.NotificationHelper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.android.Connection;
import org.eclipse.paho.android.Connections;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the messages of one connection. A message is a JSON object of string fields, the same
 * map the message list shows and the push actions read, for example
 * {"message_id":"m1","remind_type":"ls_content","title":"...","description":"...",
 * "content_id":"42","content_type":"article"}. Fields of a nested object are added to the map
 * unless the top level already has them.
 */
public class ClientCallback implements MqttCallback {

    public static final String ACTION_PUSH_MY_MESSAGE = "cn.com.evsano.push.my.message";

    private static final String TAG = "ClientCallback";
    private static final String NOTIFICATION_TAG = "cn.com.evsano.push";
    private static final AtomicInteger NEXT_NOTIFICATION_ID = new AtomicInteger(1);

    private final Context context;
    private final String clientHandle;

    public ClientCallback(@NonNull Context context, String clientHandle) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.clientHandle = clientHandle;
    }

    @Override
    public void connectionLost(Throwable cause) {
        MqttLogger.log("connection lost " + clientHandle);
        Connection connection = Connections.getInstance(context).getConnection(clientHandle);
        if (connection != null) {
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * Posts the notification, tells an open message list to reload and reports the arrival. Each
     * step is guarded, so one failing does not stop the others or reach Paho. A payload that is not
     * a JSON object is dropped.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        HashMap<String, String> data = parsePayload(message);
        if (data == null) {
            MqttLogger.log("message dropped on " + topic);
            return;
        }
        String messageType = firstNotEmpty(data, "remind_type", "scenario", "message_type");
        String messageId = firstNotEmpty(data, "message_id", "msg_id", "id");
        String title = firstNotEmpty(data, "title");
        String text = firstNotEmpty(data, "description", "text", "content");

        try {
            int notificationId = StringUtils.isNotEmpty(messageId)
                    ? messageId.hashCode() : NEXT_NOTIFICATION_ID.getAndIncrement();
            NotificationHelper.showMessage(context, NOTIFICATION_TAG, notificationId, title, text, messageType, data);
        } catch (RuntimeException e) {
            Log.e(TAG, "notification failed", e);
        }

        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PUSH_MY_MESSAGE));
        } catch (RuntimeException e) {
            Log.e(TAG, "broadcast failed", e);
        }

        try {
            // The value is stored as message_id; a message without an id reports its type.
            NextEvMqtt.getInstance().reportEvent(context, StringUtils.isNotEmpty(messageId) ? messageId : messageType);
        } catch (RuntimeException e) {
            Log.e(TAG, "report failed", e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Nullable
    static HashMap<String, String> parsePayload(MqttMessage message) {
        byte[] payload = message == null ? null : message.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(new String(payload, Charset.forName("UTF-8")).trim());
            HashMap<String, String> data = new HashMap<>();
            List<JSONObject> nested = new ArrayList<>();
            putValues(object, data, nested);
            for (JSONObject child : nested) {
                putValues(child, data, null);
            }
            return data;
        } catch (JSONException e) {
            Log.e(TAG, "payload is not a JSON object", e);
            return null;
        }
    }

    /**
     * Copies the fields of object as strings, skipping null and keys already present. Nested
     * objects are collected in nested when it is given, and otherwise copied as JSON text.
     */
    private static void putValues(JSONObject object, HashMap<String, String> data,
            @Nullable List<JSONObject> nested) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (nested != null && value instanceof JSONObject) {
                nested.add((JSONObject) value);
            } else if (!data.containsKey(key)) {
                data.put(key, String.valueOf(value));
            }
        }
    }

    private static String firstNotEmpty(HashMap<String, String> data, String... keys) {
        for (String key : keys) {
            String value = data.get(key);
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
