package cn.com.evsano.statistics.model;

import io.realm.RealmObject;
import io.realm.ReportParamRealmProxyInterface;

/**
 * One key/value pair of a report batch; realmGet$key() and realmGet$value() read the key and value, and realmSet$key(String)/realmSet$value(String)
 * set them.
 */
public class ReportParam extends RealmObject implements ReportParamRealmProxyInterface {

    public String key;
    public String value;

    public ReportParam() {
    }

    public ReportParam(String key, String value) {
        realmSet$key(key);
        realmSet$value(value);
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

}
