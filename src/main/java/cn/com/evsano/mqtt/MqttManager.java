package cn.com.evsano.mqtt;

import android.content.Context;
import android.support.annotation.z;
import android.util.Log;

import cn.com.evsano.mqtt.callback.ActionCallback;
import cn.com.evsano.mqtt.callback.ClientCallback;
import cn.com.evsano.mqtt.server.ServerConfig;
import cn.com.evsano.mqtt.topic.Topics;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.a.a.p;
import org.eclipse.paho.a.a.r;
import org.eclipse.paho.a.a.w;
import org.eclipse.paho.android.b;
import org.eclipse.paho.android.c;
import org.eclipse.paho.android.d;

/**
 * 负责mqtt启动的地方
 */

public class MqttManager {


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static MqttManager sInstance;

    private Context context;

    private MqttManager(@z Context context) {
        this.context = context;
    }

    public static MqttManager getInstance(@z Context context) {
        if (sInstance == null) {
            synchronized (MqttManager.class) {
                if (sInstance == null) {
                    // Only the application context is kept, so the singleton never holds an
                    // Activity. Contexts passed in on later calls are ignored.
                    sInstance = new MqttManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void connect(String clientId, @z ActionCallback actionCallback) {
        connect(clientId, null, null, actionCallback);
    }


    /**
     * A connection already found under the callback's handle is reused; otherwise a new one is
     * built. Exceptions thrown here are reported to actionCallback rather than rethrown.
     */
    public void connect(String clientId, String user, String password, @z ActionCallback actionCallback) {

        if (StringUtils.isEmpty(clientId)) {
            new NullPointerException("clientid not null");
        }
        c pAhoManager = c.a(context);
        b client = pAhoManager.a(actionCallback.getClientHandle());
        try {
            if (null != client) {
                if (client.f()) {
                    client.a(b.a.DISCONNECTED);
                    if (client.h().c()) {
                        client.h().h();
                    }
                }

                // The host always comes from the app host config; only the port and the SSL flag
                // come from the server config. Integer.parseInt throws on a non-numeric port,
                // which lands in the catch below.
                client.a(clientId, cn.com.evsano.app.api.HostConfig.getAppHost(context.getApplicationContext()),
                        Integer.parseInt(actionCallback.getServerConfig().getPort()), true);
                client.h().a(new ClientCallback(context, actionCallback.getClientHandle()));
                client.h().a(new d());
                client.a(b.a.CONNECTING);
                p options =
                        MqttOptionsFactory.createConnectOptions(context,
                                actionCallback.getServerConfig().isSsl(), clientId, user, password);
                client.a(options);
                pAhoManager.c(client);
            } else {
                org.eclipse.paho.android.service.d mqttClientService =
                        pAhoManager.a(context, actionCallback.getServerConfig().getUri(), clientId);
                client =
                        new b(actionCallback.getClientHandle(), clientId, cn.com.evsano.app.api.HostConfig.getAppHost(context.getApplicationContext()), Integer
                                .parseInt(actionCallback.getServerConfig().getPort()), context, mqttClientService,
                                true);

                // Keep both branches in step: the callback, state and options steps here repeat
                // those in the branch above.
                client.h().a(new ClientCallback(context, actionCallback.getClientHandle()));
                client.h().a(new d());

                client.a(b.a.CONNECTING);
                p options =
                        MqttOptionsFactory.createConnectOptions(context,
                                actionCallback.getServerConfig().isSsl(), clientId, user, password);
                client.a(options);
                pAhoManager.a(client);
            }

            // Shared by both branches, and it runs only after the client has been set up above.
            client.h().a(client.i(), null, actionCallback);

        } catch (Exception e) {

            Log.e(this.getClass().getSimpleName(), "Exception Occured", e);
            if (null != client.h()) {
                client.h().f();
            }

            // Synchronous failures go through the same onFailure path as asynchronous ones, with a
            // null first argument.
            actionCallback.onFailure(null, e);

        }

    }

    /**
     * 订阅消息
     */
    public void subscribe(@z ServerConfig serverConfig) {
        // The handle is the URI followed by the client id. If no connection was stored under that
        // exact key, nothing is subscribed and nothing is logged.
        String clientHandle = serverConfig.getUri() + serverConfig.getClientId();
        c manager = c.a(context);
        b clientConnection = manager.a(clientHandle);
        if (clientConnection != null) {
            // This is null when the client id is null or empty.
            String inboxTopic = MqttConstants.getInboxTopic(serverConfig.getClientId());
            try {
                // Both checked failures are only logged, and the caller is not told the
                // subscription failed.
                clientConnection.h().a(inboxTopic, 1, context,
                        new ActionCallback(context, ActionCallback.ActionType.SUBSCRIBE, serverConfig,
                                new ActionCallback.EmptyErrorHandler()));
            } catch (w e) {
                Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + inboxTopic +
                        " the client with the handle " + clientHandle, e);
            } catch (r e) {
                Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + inboxTopic +
                        " the client with the handle " + clientHandle, e);
            }
        }
    }


    /**
     * Uses the same handle rule as subscribe. It sends the fixed bytes of "message" to the inbox
     * topic, and does nothing when no connection is found.
     */
    public void publish(ServerConfig serverConfig) {

        String clientHandle = serverConfig.getUri() + serverConfig.getClientId();
        c manager = c.a(context);
        b client = manager.a(clientHandle);
        if (client != null && client.h() != null) {

            // This topic is built by Topics, not MqttConstants as in subscribe, so the two can
            // differ if either format changes.
            String inboxTopic = Topics.buildInboxTopic(serverConfig.getClientId());
            try {
                client.h().a(inboxTopic, "message".getBytes(), 1, false, null, new ActionCallback(context, ActionCallback.ActionType.PUBLISH, serverConfig,
                        new ActionCallback.EmptyErrorHandler()));
            } catch (w e) {
                Log.e(this.getClass().getCanonicalName(),
                        "Failed to publish a messged from the client with the handle " + clientHandle, e);
            } catch (r e) {
                Log.e(this.getClass().getCanonicalName(),
                        "Failed to publish a messged from the client with the handle " + clientHandle, e);
            }
        }

    }


}
