/*
 * Listens to one Paho connection. When the connection is lost, it marks it disconnected and
 * reconnects unless the loss came without a cause. Each incoming JSON message becomes a
 * notification, a local broadcast and a receipt report, in that order.
 */
package cn.com.evsano.mqtt.callback;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.evsano.common.json.GsonUtils;
import cn.com.evsano.mqtt.NextEvMqtt;
import cn.com.evsano.mqtt.connection.NotificationHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.eclipse.paho.android.Connection;
import org.eclipse.paho.android.Connections;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Receives the messages of one connection. A message is a JSON object of string fields, the map
 * the push actions read, for example {"message_id":"m1","remind_type":"ls_content","title":"...",
 * "description":"...","content_id":"42","content_type":"article"}.
 */
public class ClientCallback implements MqttCallback {

    private final Context context;
    private final String clientHandle;

    public ClientCallback(@NonNull Context context, String clientHandle) {
        this.context = context.getApplicationContext();
        this.clientHandle = clientHandle;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // The lookup uses the handle given at construction; if nothing is stored under it, only
        // the reconnect step runs.
        Connection connection = Connections.getInstance(context).getConnection(clientHandle);
        if (connection != null) {
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
        // A deliberate disconnect comes without a cause. A lost connection connects once more
        // with the stored user; if that fails, the retry alarm takes it from there.
        if (cause != null) {
            NextEvMqtt.getInstance().connectFromStore();
        }
    }

    /**
     * Shows the notification, tells an open My messages to reload and reports the arrival. The
     * empty message of the connection's will is dropped.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The payload is decoded as UTF-8 before it is parsed into a flat map of strings.
        HashMap<String, String> data = GsonUtils.fromJsonType(new String(message.getPayload(), "UTF-8"),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        // Nothing is shown, broadcast or reported when parsing yields no map.
        if (data == null) {
            return;
        }
        NotificationHelper.show(context, data);
        // Sent through LocalBroadcastManager, so only receivers inside this app process see it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cn.com.evsano.push.my.message"));
        // The report uses message_id; if that field is absent, null is passed.
        NextEvMqtt.getInstance().reportEvent(context, data.get("message_id"));
    }

    /**
     * Delivery confirmations for publishes are ignored.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
