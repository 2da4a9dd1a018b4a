/*
 * Stand-in for Realm (the Realm library runs only on Android's native code and needs its Gradle
 * bytecode weaver): an instance opens the in-memory store that the whole process shares (see
 * RealmStore). Writes happen between beginTransaction and commitTransaction, one writer at a time.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class Realm {
    private static RealmStore defaultStore;
    private static RealmConfiguration defaultConfiguration;

    // As in Realm, a thread gets one instance, counted: close() closes it with the last reference
    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();

    private final RealmStore store;
    private boolean closed;
    private int references;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Starts the process's store, empty.
     */
    public static synchronized void init(Context context) {
        // Unlike Realm, whose init prepares file-backed storage that keeps data between runs, this
        // replaces any earlier store with an empty one, so all stored objects are lost.
        defaultStore = new RealmStore();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultStore == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration before calling this method.");
        }
        Realm realm = threadInstance.get();
        if (realm == null || realm.closed || realm.store != defaultStore) {
            realm = new Realm(defaultStore);
            threadInstance.set(realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        if (--references > 0) return;
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public void beginTransaction() {
        checkOpen();
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.changed();
        store.notifyListeners();
        store.writeLock.unlock();
    }

    private void endFailedTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Unlike Realm, which cancels the transaction and discards its changes when the block
            // throws, this only releases the write lock, so changes made before the exception stay
            // in the store.
            endFailedTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Runs the transaction on a background thread, then onSuccess on the calling thread's Looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Async transactions need a thread with a Looper.");
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = new Realm(store);
                try {
                    realm.executeTransaction(transaction);
                } catch (RuntimeException e) {
                    Log.e("Realm", "Async transaction failed", e);
                    return;
                } finally {
                    realm.close();
                }
                if (onSuccess != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                }
            }
        }, "RealmAsyncTransaction").start();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        // Realm returns a new managed copy and leaves the argument unmanaged; here the argument
        // itself becomes the stored object.
        return store.copy(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(final Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, new RealmQuery.Source<E>() {
            @Override
            public List<E> items() {
                return store.all(clazz);
            }
        });
    }
}
