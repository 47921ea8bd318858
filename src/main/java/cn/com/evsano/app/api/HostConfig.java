package cn.com.evsano.app.api;

import android.content.Context;

import cn.com.evsano.AppConfig;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.mqtt.MqttConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * The hosts the app talks to. A host saved in UserPrefs (debug menu) wins; otherwise the default
 * of the environment AppConfig names is used.
 */
public class HostConfig {

    private static final String VHALL_HOST_KEY = "NextEV_vhall_domain";

    /**
     * The HTTP API base, "scheme://host" without a trailing slash.
     */
    public static String getMsgHost(Context context) {
        String domain = UserPrefs.getInstance().getDomain(context);
        return StringUtils.isEmpty(domain) ? getMsgHostForEnv(AppConfig.API_ENV) : domain;
    }

    /**
     * The statistics upload base; it follows the saved API host, else the STATS_ENV default.
     */
    public static String getStatsHost(Context context) {
        String domain = UserPrefs.getInstance().getDomain(context);
        return StringUtils.isEmpty(domain) ? getMsgHostForEnv(AppConfig.STATS_ENV) : domain;
    }

    /**
     * The bare MQTT broker host, without scheme or port. The saved setting may carry a port
     * ("127.0.0.1:18883"); it is cut off here and read by getAppPort.
     */
    public static String getAppHost(Context context) {
        String domain = UserPrefs.getInstance().getMqttDomain(context);
        return StringUtils.isEmpty(domain) ? getAppHostForEnv(AppConfig.PUSH_ENV) : StringUtils.substringBefore(domain, ":");
    }

    /**
     * The MQTT broker port: the ":port" of the saved setting, else MqttConstants.SERVER_ID_PRIMARY.
     */
    public static String getAppPort(Context context) {
        String port = StringUtils.substringAfter(UserPrefs.getInstance().getMqttDomain(context), ":");
        return StringUtils.isEmpty(port) ? MqttConstants.SERVER_ID_PRIMARY : port;
    }

    /**
     * The Vhall web API base; a host saved for it wins over the service's own address.
     */
    public static String getVhallHost(Context context) {
        String host = UserPrefs.getInstance().getPreferences(context).getString(VHALL_HOST_KEY, null);
        return StringUtils.isEmpty(host) ? "https://e.vhall.com" : host;
    }

    public static void setVhallHost(Context context, String host) {
        UserPrefs.getInstance().getPreferences(context).edit().putString(VHALL_HOST_KEY, host).commit();
    }

    public static String getMsgHostForEnv(String env) {
        return "test".equals(env) ? "https://YOUR_TEST_API_HOST" : "https://YOUR_API_HOST";
    }

    public static String getAppHostForEnv(String env) {
        return "test".equals(env) ? "YOUR_TEST_MQTT_HOST" : "YOUR_MQTT_HOST";
    }

    public static void setMsgEnv(Context context, String host) {
        UserPrefs.getInstance().setDomain(context, host);
    }

    public static void setAppEnv(Context context, String host) {
        UserPrefs.getInstance().setMqttDomain(context, host);
    }
}
