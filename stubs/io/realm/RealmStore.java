/*
 * Part of the stand-in for Realm (the Realm library runs only on Android's native code): the
 * in-memory store that every Realm instance of a process shares, on every thread. It lives as long
 * as the process (Realm.init starts a new, empty one). One writer at a time: beginTransaction takes
 * the write lock and commitTransaction releases it. After each commit the change listeners run on
 * the Looper of the thread that registered them.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    // Bumped on every change, so live results know when to run their query again
    private volatile long version;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    private static final class Listener {
        final Handler handler;
        final WeakReference<Runnable> callback;

        Listener(Handler handler, Runnable callback) {
            this.handler = handler;
            this.callback = new WeakReference<>(callback);
        }
    }

    long version() {
        return version;
    }

    void changed() {
        version++;
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * Stores the object and every RealmObject reachable through its RealmList and RealmObject
     * fields. Objects already stored stay linked, not copied.
     */
    synchronized <E extends RealmObject> E copy(E object) {
        checkInTransaction();
        if (object.realmStore == this) return object;
        if (object.realmDeleted) {
            throw new IllegalStateException("Only valid objects can be copied into Realm.");
        }
        List<RealmObject> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = read(object, key);
            for (RealmObject other : table) {
                if (Objects.equals(value, read(other, key))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + value);
                }
            }
        }
        object.realmStore = this;
        table.add(object);
        for (Field field : fields(object.getClass())) {
            Object value = read(object, field);
            if (value == null && field.getType() == RealmList.class) {
                // A stored object's list fields are never null, as in Realm
                value = new RealmList<>();
                write(object, field, value);
            }
            if (value instanceof RealmList) {
                RealmList<?> list = (RealmList<?>) value;
                list.realmStore = this;
                for (Object element : list) {
                    if (element instanceof RealmObject) copy((RealmObject) element);
                }
            } else if (value instanceof RealmObject) {
                copy((RealmObject) value);
            }
        }
        changed();
        return object;
    }

    /**
     * Removes the object from its table and from every stored RealmList that holds it.
     */
    synchronized void delete(RealmObject object) {
        checkInTransaction();
        if (object.realmStore != this) return;
        table(object.getClass()).remove(object);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject owner : table) {
                for (Field field : fields(owner.getClass())) {
                    Object value = read(owner, field);
                    if (value instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) value;
                        while (list.removeLinked(object)) {
                            // every occurrence goes
                        }
                    }
                }
            }
        }
        object.realmStore = null;
        object.realmDeleted = true;
        changed();
    }

    /**
     * The stored objects of a class, in the order they were stored.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /**
     * Registers a callback run after each commit on the calling thread's Looper. The store holds
     * it weakly, so it goes with its adapter. Threads without a Looper get no notifications.
     */
    synchronized void addListener(Runnable callback) {
        Looper looper = Looper.myLooper();
        if (looper != null) listeners.add(new Listener(new Handler(looper), callback));
    }

    synchronized void notifyListeners() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            final Listener listener = listeners.get(i);
            if (listener.callback.get() == null) {
                listeners.remove(i);
                continue;
            }
            listener.handler.post(new Runnable() {
                @Override
                public void run() {
                    Runnable callback = listener.callback.get();
                    if (callback != null) callback.run();
                }
            });
        }
    }

    // Reflection over the model classes' stored fields

    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
