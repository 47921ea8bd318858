/*
 * The same endpoint as ServerConfig, with isSsl forced to true so that getUri uses the SSL prefix.
 */
package cn.com.evsano.mqtt.server;

/**
 * A server config whose URI starts with ssl://, so the connect options carry the TLS socket
 * factory.
 */
public class SslServerConfig extends ServerConfig {

    public SslServerConfig(String clientId) {
        super(clientId);
    }

    @Override
    public boolean isSsl() {
        return true;
    }
}
