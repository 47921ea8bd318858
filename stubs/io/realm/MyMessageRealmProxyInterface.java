// Stands in for the io.realm.MyMessageRealmProxyInterface that Realm Java's annotation processor
// generates. Realm cannot run here (no JVM native library, needs its build transformer).
package io.realm;

public interface MyMessageRealmProxyInterface {

    boolean realmGet$isRead();

    void realmSet$isRead(boolean value);

    RealmList realmGet$payloads();

    void realmSet$payloads(RealmList value);

    long realmGet$publish_time();

    void realmSet$publish_time(long value);

    String realmGet$sub_type();

    void realmSet$sub_type(String value);
}
