/*
 * Plain data holder for six string values that are set together through one constructor and then
 * exposed as public fields.
 */
package cn.com.evsano.mqtt.model;

public class BindMessageEntity {
    public String app_id;
    public String app_secret;
    public String account_id;
    public String token;
    public String client_id;
    public String app_version;

    /**
     * Copies each argument into the field of the same name without any checks, so null or empty
     * values are stored as given.
     */
    public BindMessageEntity(String app_id, String app_secret, String account_id, String token, String client_id, String app_version) {
        this.app_id = app_id;
        this.app_secret = app_secret;
        this.account_id = account_id;
        this.token = token;
        this.client_id = client_id;
        this.app_version = app_version;
    }
}
