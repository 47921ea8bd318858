// Stands in for Realm Java's io.realm.RealmResults. Realm cannot run here (no JVM native library,
// needs its build transformer). Unlike Realm's, the results do not update themselves.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Must run inside a transaction. Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        List<RealmObject> table = realm.writableTable(clazz);
        if (items.isEmpty()) {
            return false;
        }
        // The models do not override equals, so this removes these very objects.
        table.removeAll(items);
        items.clear();
        return true;
    }
}
