/*
 * Shared MQTT URI prefixes, two server id strings and the per-client inbox topic. For example,
 * clientId "abc" gives "/clients/abc/inbox", while a null or empty id gives null.
 */
package cn.com.evsano.mqtt;

import org.apache.commons.lang3.StringUtils;

public class MqttConstants {

    public static final String SSL_PREFIX = "ssl://";
    public static final String TCP_PREFIX = "tcp://";

    public static final String SERVER_ID_PRIMARY = "10082";
    public static final String SERVER_ID_BACKUP = "10083";

    public static String getInboxTopic(String clientId) {
        if(StringUtils.isEmpty(clientId)){
            return null;
        }
        return "/clients/" + clientId + "/inbox";
    }
}
