// Stands in for Realm Java's io.realm.RealmList. Realm cannot run here (no JVM native library,
// needs its build transformer). A plain list; objects added to it are not copied into the store.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
