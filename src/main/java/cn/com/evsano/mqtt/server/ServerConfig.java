/*
 * Describes one MQTT broker endpoint: a fixed client id, plus a host and port read from HostConfig
 * on every call through a context that attach must set first.
 */
package cn.com.evsano.mqtt.server;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.mqtt.MqttConstants;

/**
 * One broker endpoint for one client id. Host and port are HostConfig's MQTT setting, read through
 * the context given by attach (ActionCallback's constructor does that).
 */
public class ServerConfig {

    private final String clientId;

    /**
     * Set only by attach. Until then getPort and getUri hand null to HostConfig.
     */
    private Context context;

    public ServerConfig(String clientId) {
        this.clientId = clientId;
    }

    public ServerConfig attach(@NonNull Context context) {
        this.context = context;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Plain TCP here. SslServerConfig overrides this, which switches the prefix getUri builds.
     */
    public boolean isSsl() {
        return false;
    }

    /**
     * The port as a string, for example "10082".
     */
    public String getPort() {
        return HostConfig.getAppPort(context);
    }

    /**
     * The full broker URI, for example "ssl://host:10082". It is also the prefix of the connection
     * handle, so it must not change between connect and subscribe.
     */
    public String getUri() {
        // Host and port are read again on each call, so a change in HostConfig shows up in the
        // next URI.
        return (isSsl() ? MqttConstants.SSL_PREFIX : MqttConstants.TCP_PREFIX) + HostConfig.getAppHost(context) + ":" + getPort();
    }
}
