/*
 * Stand-in for Realm's RealmObject (the Realm library runs only on Android's native code): the
 * base of the stored model classes. A stored object is the very instance kept in the in-memory
 * store (see RealmStore), so its setters change the stored data directly.
 */
package io.realm;

public abstract class RealmObject {
    // The store holding this object, null while it is unmanaged
    transient RealmStore realmStore;
    transient boolean realmDeleted;

    /**
     * Removes the object from the store and from every RealmList that holds it.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.delete(this);
    }

    /**
     * False once the object has been deleted from the store.
     */
    public final boolean isValid() {
        return !realmDeleted;
    }
}
