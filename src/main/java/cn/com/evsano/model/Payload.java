/*
 * A key/value pair stored by Realm and held in MyMessage.payloads. The two-argument constructor
 * writes through the realmSet$ accessors of PayloadRealmProxyInterface, and Realm creates
 * instances through the public no-argument constructor.
 */
package cn.com.evsano.model;

import io.realm.RealmObject;
import io.realm.PayloadRealmProxyInterface;

public class Payload extends RealmObject implements PayloadRealmProxyInterface {
    public String key;
    public String value;

    public Payload() {
    }

    public Payload(String key, String value) {
        this.realmSet$key(key);
        this.realmSet$value(value);
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$key(String key) {

        this.key = key;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
