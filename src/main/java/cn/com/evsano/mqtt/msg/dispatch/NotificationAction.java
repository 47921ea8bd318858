/*
 * Contract for notification actions: all of the work happens in execute.
 */
package cn.com.evsano.mqtt.msg.dispatch;

public interface NotificationAction {
    void execute();
}
