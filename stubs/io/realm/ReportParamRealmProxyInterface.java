// Stands in for the io.realm.ReportParamRealmProxyInterface that Realm Java's annotation processor
// generates. Realm cannot run here (no JVM native library, needs its build transformer).
package io.realm;

public interface ReportParamRealmProxyInterface {

    String realmGet$key();

    void realmSet$key(String value);

    String realmGet$value();

    void realmSet$value(String value);
}
