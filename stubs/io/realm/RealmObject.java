// Stands in for Realm Java's io.realm.RealmObject. Realm cannot run here (no JVM native library,
// needs its build transformer). The app's models only extend it.
package io.realm;

public abstract class RealmObject {
}
