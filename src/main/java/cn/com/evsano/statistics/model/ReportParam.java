package cn.com.evsano.statistics.model;

import io.realm.RealmObject;
import io.realm.h;

/**
 * One key/value pair of a report batch; a() and b() read the key and value, and the one-argument
 * forms set them.
 */
public class ReportParam extends RealmObject implements h {

    public String key;
    public String value;

    public ReportParam() {
    }

    public ReportParam(String key, String value) {
        a(key);
        b(value);
    }

    @Override
    public String a() {
        return key;
    }

    @Override
    public void a(String key) {
        this.key = key;
    }

    @Override
    public String b() {
        return value;
    }

    @Override
    public void b(String value) {
        this.value = value;
    }

}
