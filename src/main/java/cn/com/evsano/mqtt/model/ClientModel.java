/*
 * Holds one public client_id string, which stays null until assigned.
 */
package cn.com.evsano.mqtt.model;

public class ClientModel {
    public String client_id;
}
