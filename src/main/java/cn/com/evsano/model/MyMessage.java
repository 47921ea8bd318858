/*
 * A message stored with Realm: a subtype, publish time, read flag and a RealmList of key/value
 * Payload entries. Each field has a realmGet$ and realmSet$ pair from MyMessageRealmProxyInterface
 * that reads or writes it directly. The four-argument constructor sets values through the
 * realmSet$ methods rather than by plain assignment, so a subclass overriding them sees those
 * writes. Realm needs the public no-argument constructor to create instances.
 */
package cn.com.evsano.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.MyMessageRealmProxyInterface;

public class MyMessage extends RealmObject implements MyMessageRealmProxyInterface {

    public String sub_type;
    public RealmList<Payload> payloads;
    public long publish_time;
    public boolean isRead;

    public MyMessage() {
    }

    public MyMessage(long publish_time, String sub_type, RealmList<Payload> payloads, boolean isRead) {
        realmSet$publish_time(publish_time);
        realmSet$sub_type(sub_type);
        realmSet$payloads(payloads);
        realmSet$isRead(isRead);
    }

    @Override
    public boolean realmGet$isRead() {
        return isRead;
    }

    @Override
    public RealmList realmGet$payloads() {
        return payloads;
    }

    @Override
    public long realmGet$publish_time() {
        return publish_time;
    }

    @Override
    public String realmGet$sub_type() {
        return sub_type;
    }

    @Override
    public void realmSet$isRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public void realmSet$payloads(RealmList payloads) {
        this.payloads = payloads;
    }

    @Override
    public void realmSet$publish_time(long publish_time) {
        this.publish_time = publish_time;
    }

    @Override
    public void realmSet$sub_type(String sub_type) {
        this.sub_type = sub_type;
    }

}
