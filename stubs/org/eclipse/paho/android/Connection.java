// Stand-in for the Paho Android sample's Connection: one MqttAndroidClient with its status and
// connect options.
package org.eclipse.paho.android;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class Connection {

    public enum ConnectionStatus {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, ERROR, NONE
    }

    private final String clientHandle;
    private final Context context;
    private MqttAndroidClient client;
    private ConnectionStatus status = ConnectionStatus.NONE;
    private MqttConnectOptions connectionOptions;

    public Connection(String clientHandle, String clientId, String host, int port, Context context,
                      MqttAndroidClient client, boolean tlsConnection) {
        // clientId, host, port and tlsConnection are dropped here; the sample's Connection stores
        // them.
        this.clientHandle = clientHandle;
        this.context = context;
        this.client = client;
    }

    /** The key of this connection in Connections. */
    String handle() {
        return clientHandle;
    }

    public boolean isConnectedOrConnecting() {
        return status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING;
    }

    /**
     * Only records the status; the sample also notifies property-change listeners.
     */
    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        status = connectionStatus;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    /** Replaces the client with a new one for ssl://host:port (tcp:// without TLS). */
    public void updateConnection(String clientId, String host, int port, boolean tlsConnection) {
        String uri = (tlsConnection ? "ssl://" : "tcp://") + host + ":" + port;
        client = new MqttAndroidClient(context, uri, clientId);
    }

    public void addConnectionOptions(MqttConnectOptions options) {
        connectionOptions = options;
    }

    public MqttConnectOptions getConnectionOptions() {
        return connectionOptions;
    }
}
