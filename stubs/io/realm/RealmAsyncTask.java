// Stands in for Realm Java's io.realm.RealmAsyncTask. Realm cannot run here (no JVM native
// library, needs its build transformer).
package io.realm;

import java.util.concurrent.Future;

/**
 * A pending executeTransactionAsync. Cancelling before the commit rolls the transaction back and
 * drops its callback.
 */
public class RealmAsyncTask {

    private final Future<?> pendingTask;
    private volatile boolean cancelled;

    RealmAsyncTask(Future<?> pendingTask) {
        this.pendingTask = pendingTask;
    }

    public void cancel() {
        pendingTask.cancel(true);
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
