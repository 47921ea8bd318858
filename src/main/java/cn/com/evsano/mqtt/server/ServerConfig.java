package cn.com.evsano.mqtt.server;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evsano.AppConfig;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.mqtt.MqttConstants;

/**
 * One broker endpoint for one client id. Host and port are read from HostConfig each time they are
 * asked for, through the context given by attach (ActionCallback's constructor does that).
 */
public class ServerConfig {

    private final String clientId;

    private Context context;

    public ServerConfig(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Gives the config the context it reads the broker setting through. Without it the defaults
     * of AppConfig.PUSH_ENV and MqttConstants.SERVER_ID_PRIMARY are used.
     */
    public ServerConfig attach(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isSsl() {
        return false;
    }

    /**
     * The port as a string, for example "10082".
     */
    public String getPort() {
        return context == null ? MqttConstants.SERVER_ID_PRIMARY : HostConfig.getAppPort(context);
    }

    /**
     * The full broker URI, for example "ssl://host:10082". It is also the prefix of the connection
     * handle, so it must not change between connect and subscribe.
     */
    public String getUri() {
        String host = context == null ? HostConfig.getAppHostForEnv(AppConfig.PUSH_ENV) : HostConfig.getAppHost(context);
        return (isSsl() ? MqttConstants.SSL_PREFIX : MqttConstants.TCP_PREFIX) + host + ":" + getPort();
    }
}
