package cn.com.evsano.mqtt;

import android.content.Context;
import android.support.annotation.z;
import android.util.Log;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.a.a.p;

/**
 * 构建mqtt链接参数
 */

public class MqttOptionsFactory {


    /**
     * Builds options for one connect attempt. The user name and password are only applied when
     * non-empty.
     */
    public static p createConnectOptions(@z Context context,boolean usingSsl, String clientId, String userName, String password) {

        p conOpt= new p();
        if (usingSsl) {

            // If building the socket factory fails, the error is only logged and the options are
            // still returned, just without it.
            SSLSocketFactory sslSocketFactory = null;
            try {
                sslSocketFactory = MqttSslFactory.getInstance(context).createSocketFactory("nmp_ca.crt", "nmp_client.crt", "nmp_client.key",
                        "YOUR_CLIENT_KEY_PASSWORD");
                conOpt.a(sslSocketFactory);
            } catch (Exception e) {
                Log.e("MQTTConnectionHandle", "conOpt error", e);
            }

        }
        Integer qos = 1;
        Boolean clean = false;
        conOpt.a(MqttConstants.getInboxTopic(clientId), new String().getBytes(), qos, clean);
        conOpt.a(false);
        conOpt.c(1000);
        conOpt.a(10);
        if (StringUtils.isNotEmpty(userName)) conOpt.a(userName);
        if (StringUtils.isNotEmpty(password)) conOpt.a(password.toCharArray());
        return conOpt;
    }
}
