/*
 * Builds the Paho connect options used by MqttManager: an optional mutual-TLS socket factory, a
 * last will on the client's inbox topic, a persistent session, short timeouts and optional
 * credentials.
 */
package cn.com.evsano.mqtt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * 构建mqtt链接参数
 */

public class MqttOptionsFactory {


    public static MqttConnectOptions createConnectOptions(@NonNull Context context,boolean usingSsl, String clientId, String userName, String password) {

        MqttConnectOptions conOpt= new MqttConnectOptions();
        if (usingSsl) {

            SSLSocketFactory sslSocketFactory = null;
            // Mutual TLS from three asset files. If building fails, the error is only logged and
            // the options go on without a custom socket factory.
            try {
                sslSocketFactory = MqttSslFactory.getInstance(context).createSocketFactory("nmp_ca.crt", "nmp_client.crt", "nmp_client.key",
                        "YOUR_CLIENT_KEY_PASSWORD");
                conOpt.setSocketFactory(sslSocketFactory);
            } catch (Exception e) {
                Log.e("MQTTConnectionHandle", "conOpt error", e);
            }

        }
        int qos = 1;
        boolean clean = false;
        // The will has an empty payload at QoS 1; the fourth argument is the retained flag, here
        // false.
        conOpt.setWill(MqttConstants.getInboxTopic(clientId), new String().getBytes(), qos, clean);
        conOpt.setCleanSession(false);
        // Connect timeout of 1 second and a keep-alive ping every 10 seconds.
        conOpt.setConnectionTimeout(1);
        conOpt.setKeepAliveInterval(10);
        if (StringUtils.isNotEmpty(userName)) conOpt.setUserName(userName);
        if (StringUtils.isNotEmpty(password)) conOpt.setPassword(password.toCharArray());
        return conOpt;
    }
}
