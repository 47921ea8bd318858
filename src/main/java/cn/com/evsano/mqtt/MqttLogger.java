package cn.com.evsano.mqtt;

/**
 * String concatenation at call sites still runs, even though log discards its argument.
 */
public class MqttLogger {

    // Logging is disabled; messages are discarded.
    public static void log(String logStr) {
    }
}
