/*
 * Contract for business-message actions: all of the work happens in execute.
 */
package cn.com.evsano.mqtt.msg.route;

public interface MessageAction {
    void execute();
}
