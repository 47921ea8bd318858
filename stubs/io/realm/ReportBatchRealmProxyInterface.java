// Stands in for the io.realm.ReportBatchRealmProxyInterface that Realm Java's annotation processor
// generates. Realm cannot run here (no JVM native library, needs its build transformer).
package io.realm;

public interface ReportBatchRealmProxyInterface {

    String realmGet$batchId();

    void realmSet$batchId(String value);

    RealmList realmGet$entries();

    void realmSet$entries(RealmList value);
}
