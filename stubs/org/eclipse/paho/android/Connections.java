// Stand-in for the Paho Android sample's Connections: the process-wide registry of Connection
// objects, keyed by client handle (kept in memory only).
package org.eclipse.paho.android;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.util.HashMap;
import java.util.Map;

public class Connections {

    private static Connections instance;

    private final Map<String, Connection> connections = new HashMap<>();

    private Connections() {
    }

    /**
     * context is unused here; the sample uses it to restore saved connections.
     */
    public static synchronized Connections getInstance(Context context) {
        if (instance == null) {
            instance = new Connections();
        }
        return instance;
    }

    public synchronized Connection getConnection(String handle) {
        return connections.get(handle);
    }

    public MqttAndroidClient createClient(Context context, String serverURI, String clientId) {
        return new MqttAndroidClient(context, serverURI, clientId);
    }

    public synchronized void addConnection(Connection connection) {
        connections.put(connection.handle(), connection);
    }

    public synchronized void updateConnection(Connection connection) {
        connections.put(connection.handle(), connection);
    }
}
