/*
 * Handles Paho's asynchronous results for connect, subscribe and publish. Only a connect changes
 * state: success marks the stored connection as connected and starts the inbox subscription, while
 * failure marks it disconnected. For any action, a failure is logged and its reason code picks one
 * hook of an error handler that the caller supplies. The connection is found in Connections by the
 * handle built from the server config, so the two must agree.
 */
package cn.com.evsano.mqtt.callback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.com.evsano.mqtt.MqttManager;
import cn.com.evsano.mqtt.server.ServerConfig;

import org.eclipse.paho.android.Connection;
import org.eclipse.paho.android.Connections;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Result of one connect, subscribe or publish. A successful connect marks the connection CONNECTED
 * and subscribes to the inbox; failures go to the error handler by Paho reason code.
 */
public class ActionCallback implements IMqttActionListener {

    public enum ActionType {
        CONNECT, SUBSCRIBE, PUBLISH
    }

    private final Context context;
    private final ActionType actionType;
    private final ServerConfig serverConfig;
    private final EmptyErrorHandler errorHandler;

    public ActionCallback(@NonNull Context context, @NonNull ActionType actionType,
            @NonNull ServerConfig serverConfig, @NonNull EmptyErrorHandler errorHandler) {
        // Only the application context is kept, so the callback holds no activity.
        this.context = context.getApplicationContext();
        this.actionType = actionType;
        // The value returned by attach, not the config passed in, is kept and later used for the
        // handle and the subscription.
        this.serverConfig = serverConfig.attach(this.context);
        this.errorHandler = errorHandler;
    }

    /**
     * The key of the connection in Connections: the broker URI followed by the client id, the
     * same key MqttManager.subscribe and publish build.
     */
    public String getClientHandle() {
        return serverConfig.getUri() + serverConfig.getClientId();
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // Subscribe and publish successes are ignored.
        if (actionType == ActionType.CONNECT) {
            onConnectSuccess(asyncActionToken);
        }
    }

    /**
     * Marks the connection CONNECTED and subscribes to the client's inbox. Subclasses that
     * override this should call super first.
     */
    public void onConnectSuccess(@NonNull IMqttToken asyncToken) {
        changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
        MqttManager.getInstance(context).subscribe(serverConfig);
    }

    /**
     * Also called by MqttManager with a null token when connect throws before Paho is reached.
     * Reason codes: 2 identifier rejected; 3, or a broker that cannot be reached (32103), server
     * unavailable; 4 and 5 authentication failed. Other failures are only logged.
     */
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.e("ActionCallback", actionType + " failed for " + getClientHandle(), exception);
        // Only a connect failure changes the status; the error handler below is told for every
        // action type.
        if (actionType == ActionType.CONNECT) {
            changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
        // A null or non-MQTT exception maps to -1 and takes the default branch, so only the log
        // records it.
        switch (exception instanceof MqttException ? ((MqttException) exception).getReasonCode() : -1) {
            case MqttException.REASON_CODE_INVALID_CLIENT_ID:
                errorHandler.onIdentifierRejected(asyncActionToken, exception);
                break;
            case MqttException.REASON_CODE_BROKER_UNAVAILABLE:
            case MqttException.REASON_CODE_SERVER_CONNECT_ERROR:
                errorHandler.onServerUnavailable(asyncActionToken, exception);
                break;
            case MqttException.REASON_CODE_FAILED_AUTHENTICATION:
            case MqttException.REASON_CODE_NOT_AUTHORIZED:
                errorHandler.onAuthFailed(asyncActionToken, exception);
                break;
            default:
                break;
        }
    }

    private void changeConnectionStatus(Connection.ConnectionStatus status) {
        // If no connection is stored under the handle, the status change is skipped.
        Connection connection = Connections.getInstance(context).getConnection(getClientHandle());
        if (connection != null) {
            connection.changeConnectionStatus(status);
        }
    }

    /**
     * Connect failures a caller can react to. Every method does nothing here; the token is null
     * when the failure happened before Paho was called.
     */
    public static class EmptyErrorHandler {

        /**
         * Subclasses override only the hooks they need; the others stay no-ops.
         */
        public void onIdentifierRejected(@Nullable IMqttToken asyncToken, @Nullable Throwable cause) {
        }

        public void onServerUnavailable(@Nullable IMqttToken asyncToken, @Nullable Throwable cause) {
        }

        public void onAuthFailed(@Nullable IMqttToken asyncToken, @Nullable Throwable cause) {
        }
    }
}
