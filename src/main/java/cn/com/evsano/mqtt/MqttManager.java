/*
 * Process-wide entry point that builds or rebuilds a Paho Android connection for a client id and
 * registers it in the shared Connections registry. It then starts an asynchronous connect whose
 * outcome goes to the given ActionCallback. subscribe and publish later look up a connection by a
 * handle made of server URI plus client id, and act on that client's inbox topic at QoS 1. Both do
 * nothing when no connection is registered under that handle.
 */
package cn.com.evsano.mqtt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.com.evsano.mqtt.callback.ActionCallback;
import cn.com.evsano.mqtt.callback.ClientCallback;
import cn.com.evsano.mqtt.server.ServerConfig;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.android.Connection;
import org.eclipse.paho.android.Connections;
import org.eclipse.paho.android.MqttTraceCallback;

/**
 * 负责mqtt启动的地方
 */

public class MqttManager {


    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private volatile static MqttManager sInstance;

    /**
     * Always the application context (set in getInstance), so the singleton does not keep an
     * Activity alive.
     */
    private Context context;

    private MqttManager(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static MqttManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (MqttManager.class) {
                if (sInstance == null) {
                    sInstance = new MqttManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Connects without user name or password; MqttOptionsFactory then leaves both unset.
     */
    public void connect(String clientId, @NonNull ActionCallback actionCallback) {
        connect(clientId, null, null, actionCallback);
    }


    /**
     * Immediate failures, an empty client id or a thrown exception, go to actionCallback.onFailure
     * with a null token. The connect result arrives later, asynchronously, through the same
     * callback.
     */
    public void connect(String clientId, String user, String password, @NonNull ActionCallback actionCallback) {

        if (StringUtils.isEmpty(clientId)) {
            actionCallback.onFailure(null, new NullPointerException("clientid not null"));
            return;
        }
        // The registry is keyed by the callback's client handle, so a second connect with the same
        // handle reconfigures the stored Connection instead of adding another.
        Connections connections = Connections.getInstance(context);
        Connection client = connections.getConnection(actionCallback.getClientHandle());
        try {
            if (null != client) {
                // The status is set before any disconnect call, and disconnect is attempted only
                // when the underlying client reports a live link.
                if (client.isConnectedOrConnecting()) {
                    client.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                    if (client.getClient().isConnected()) {
                        client.getClient().disconnect();
                    }
                }

                // The replaced client would otherwise go on taking the service's callbacks, which
                // reach every client of the same URI and client id.
                client.getClient().unregisterResources();
                // The port comes from the server config as text. A non-numeric port throws
                // NumberFormatException, which lands in the catch below and closes this client.
                client.updateConnection(clientId, cn.com.evsano.app.api.HostConfig.getAppHost(context.getApplicationContext()),
                        Integer.parseInt(actionCallback.getServerConfig().getPort()), true);
                // Fresh callbacks are attached each time, so messages for this handle reach a
                // ClientCallback built for it.
                client.getClient().setCallback(new ClientCallback(context, actionCallback.getClientHandle()));
                client.getClient().setTraceCallback(new MqttTraceCallback());
                client.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                MqttConnectOptions options =
                        MqttOptionsFactory.createConnectOptions(context,
                                actionCallback.getServerConfig().isSsl(), clientId, user, password);
                client.addConnectionOptions(options);
                connections.updateConnection(client);
            } else {
                // Creates a new client for the server URI; if this or the Connection constructor
                // throws, client is still null and the catch only reports the failure.
                org.eclipse.paho.android.service.MqttAndroidClient mqttClientService =
                        connections.createClient(context, actionCallback.getServerConfig().getUri(), clientId);
                client =
                        new Connection(actionCallback.getClientHandle(), clientId, cn.com.evsano.app.api.HostConfig.getAppHost(context.getApplicationContext()), Integer
                                .parseInt(actionCallback.getServerConfig().getPort()), context, mqttClientService,
                                true);

                client.getClient().setCallback(new ClientCallback(context, actionCallback.getClientHandle()));
                client.getClient().setTraceCallback(new MqttTraceCallback());

                client.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                MqttConnectOptions options =
                        MqttOptionsFactory.createConnectOptions(context,
                                actionCallback.getServerConfig().isSsl(), clientId, user, password);
                client.addConnectionOptions(options);
                connections.addConnection(client);
            }

            // Asynchronous: returns at once, with a null user context and actionCallback as the
            // listener.
            client.getClient().connect(client.getConnectionOptions(), null, actionCallback);

        } catch (Exception e) {

            Log.e(this.getClass().getSimpleName(), "Exception Occured", e);
            if (null != client && null != client.getClient()) {
                client.getClient().close();
            }

            actionCallback.onFailure(null, e);

        }

    }

    /**
     * 订阅消息
     */
    public void subscribe(@NonNull ServerConfig serverConfig) {
        // The handle is rebuilt from URI plus client id. If it differs from the handle the
        // connection was registered under, nothing is subscribed and no error is reported.
        String clientHandle = serverConfig.getUri() + serverConfig.getClientId();
        Connections manager = Connections.getInstance(context);
        Connection clientConnection = manager.getConnection(clientHandle);
        if (clientConnection != null) {
            // This inbox topic is also the will topic set in MqttOptionsFactory; with clean
            // session off, the broker keeps this subscription across reconnects.
            String inboxTopic = MqttConstants.getInboxTopic(serverConfig.getClientId());
            try {
                clientConnection.getClient().subscribe(inboxTopic, 1, context,
                        new ActionCallback(context, ActionCallback.ActionType.SUBSCRIBE, serverConfig,
                                new ActionCallback.EmptyErrorHandler()));
            } catch (MqttSecurityException e) {
                // MqttSecurityException is a subclass of MqttException, so it has to be caught
                // first; both paths only log.
                Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + inboxTopic +
                        " the client with the handle " + clientHandle, e);
            } catch (MqttException e) {
                Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + inboxTopic +
                        " the client with the handle " + clientHandle, e);
            }
        }
    }


    public void publish(ServerConfig serverConfig) {

        String clientHandle = serverConfig.getUri() + serverConfig.getClientId();
        Connections manager = Connections.getInstance(context);
        Connection client = manager.getConnection(clientHandle);
        if (client != null && client.getClient() != null) {

            // The same inbox topic as in subscribe, from MqttConstants.
            String inboxTopic = MqttConstants.getInboxTopic(serverConfig.getClientId());
            try {
                // Sends the bytes of the literal text "message" at QoS 1, not retained, to the
                // client's own inbox topic, so a client subscribed there receives it back.
                client.getClient().publish(inboxTopic, "message".getBytes(), 1, false, null, new ActionCallback(context, ActionCallback.ActionType.PUBLISH, serverConfig,
                        new ActionCallback.EmptyErrorHandler()));
            } catch (MqttSecurityException e) {
                Log.e(this.getClass().getCanonicalName(),
                        "Failed to publish a messged from the client with the handle " + clientHandle, e);
            } catch (MqttException e) {
                Log.e(this.getClass().getCanonicalName(),
                        "Failed to publish a messged from the client with the handle " + clientHandle, e);
            }
        }

    }


}
