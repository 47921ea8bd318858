// Stands in for Realm Java's io.realm.Realm, which cannot run here (no JVM native library, needs
// its build transformer). A process-wide in-memory store with only the members the app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every instance shares one store. A write transaction works on a copy of it and publishes the
 * copy on commit, so other threads never see uncommitted objects and a failed transaction leaves
 * the store as it was. Only one transaction runs at a time; the thread holding it is the one "in a
 * transaction". Changes to fields of an object already stored are not tracked.
 */
public class Realm {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    /**
     * Committed objects per class. Replaced as a whole on commit and not changed afterwards.
     */
    private static volatile Map<Class<?>, List<RealmObject>> committed = new HashMap<>();
    /**
     * The open transaction's copy; only the thread holding WRITE_LOCK uses it.
     */
    private static Map<Class<?>, List<RealmObject>> pending;

    private static final ExecutorService ASYNC_EXECUTOR =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "RealmAsyncTransaction");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final RealmConfiguration configuration;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Like Realm 2.x, also sets a default configuration that accepts every model class.
     */
    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call makes a new instance, so closing one leaves the others usable. Realm keeps one
        // cached instance per thread and counts its references until the last close.
        return new Realm(defaultConfiguration);
    }

    public void close() {
        closed = true;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } finally {
            if (isInTransaction()) {
                cancelTransaction();
            }
        }
    }

    /**
     * Runs the transaction on a background thread with its own Realm, then delivers onSuccess on
     * this thread's looper. An exception from the transaction rolls it back and is rethrown on
     * this thread's looper.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction,
            final Transaction.OnSuccess onSuccess) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        if (onSuccess != null && Looper.myLooper() == null) {
            throw new IllegalStateException("Callback cannot be delivered on current thread: it has no Looper.");
        }
        final Handler handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
        final RealmConfiguration bgConfiguration = configuration;
        Future<?> future = ASYNC_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                Realm bgRealm = new Realm(bgConfiguration);
                Throwable error = null;
                bgRealm.beginTransaction();
                try {
                    transaction.execute(bgRealm);
                    if (Thread.currentThread().isInterrupted()) {
                        // Cancelled: the finally block rolls back.
                        return;
                    }
                    bgRealm.commitTransaction();
                } catch (Throwable e) {
                    error = e;
                } finally {
                    if (bgRealm.isInTransaction()) {
                        bgRealm.cancelTransaction();
                    }
                    bgRealm.close();
                }
                final Throwable failure = error;
                if (handler != null && !Thread.currentThread().isInterrupted()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                throw new RuntimeException("Async transaction failed", failure);
                            }
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        }
                    });
                }
            }
        });
        return new RealmAsyncTask(future);
    }

    /**
     * Must run inside a transaction. Sets the @PrimaryKey field to primaryKeyValue and gives every
     * null RealmList field an empty list, as Realm's managed objects have.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        List<RealmObject> table = writableTable(clazz);
        try {
            Field keyField = null;
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    keyField = field;
                    keyField.setAccessible(true);
                }
            }
            if (keyField == null) {
                throw new IllegalStateException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
            }
            for (RealmObject existing : table) {
                if (same(primaryKeyValue, keyField.get(existing))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            E object = clazz.getDeclaredConstructor().newInstance();
            keyField.set(object, primaryKeyValue);
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getType() == RealmList.class) {
                    field.setAccessible(true);
                    if (field.get(object) == null) {
                        field.set(object, new RealmList<>());
                    }
                }
            }
            table.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + clazz.getName(), e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkSchema(clazz);
        return new RealmQuery<>(this, clazz);
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    /**
     * A copy of what this thread sees: its own open transaction, else the last commit.
     */
    List<RealmObject> objects(Class<?> clazz) {
        checkOpen();
        checkSchema(clazz);
        // Reads here see the latest commit at once. A Realm instance reads a fixed version, which
        // moves forward only when that instance refreshes.
        List<RealmObject> table = (isInTransaction() ? pending : committed).get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    List<RealmObject> writableTable(Class<?> clazz) {
        checkOpen();
        checkSchema(clazz);
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        List<RealmObject> table = pending.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            pending.put(clazz, table);
        }
        return table;
    }

    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    private void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        WRITE_LOCK.lock();
        pending = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : committed.entrySet()) {
            pending.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    private void commitTransaction() {
        committed = pending;
        pending = null;
        WRITE_LOCK.unlock();
    }

    private void cancelTransaction() {
        pending = null;
        WRITE_LOCK.unlock();
    }

    /**
     * Only the closed flag is checked. Realm also throws when an instance is used on a thread
     * other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkSchema(Class<?> clazz) {
        if (!configuration.hasClass(clazz)) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' is not part of the schema for this Realm");
        }
    }
}
