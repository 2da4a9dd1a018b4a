/*
 * Stand-in for Realm's RealmList (the Realm library runs only on Android's native code): the list
 * type of the model classes' to-many fields. Unmanaged it is a plain list; once its owner is
 * stored, an object added or set into it is stored too, and deleting an object from the store
 * takes it out of the list.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    // The store of the owning object, null while the list is unmanaged
    transient RealmStore realmStore;

    public RealmList() {
    }

    private E stored(E element) {
        if (realmStore != null) {
            realmStore.checkInTransaction();
            if (element instanceof RealmObject) realmStore.copy((RealmObject) element);
            realmStore.changed();
        }
        return element;
    }

    @Override
    public boolean add(E element) {
        return super.add(stored(element));
    }

    @Override
    public void add(int index, E element) {
        super.add(index, stored(element));
    }

    @Override
    public E set(int index, E element) {
        return super.set(index, stored(element));
    }

    @Override
    public E remove(int index) {
        if (realmStore != null) {
            realmStore.checkInTransaction();
            realmStore.changed();
        }
        return super.remove(index);
    }

    // Called by the store when an element is deleted
    boolean removeLinked(Object element) {
        for (int i = 0; i < size(); i++) {
            if (get(i) == element) {
                super.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (isEmpty()) return false;
        for (Object element : new ArrayList<>(this)) {
            ((RealmObject) element).deleteFromRealm();
        }
        return true;
    }

    @Override
    public RealmQuery<E> where() {
        final RealmList<E> list = this;
        return new RealmQuery<>(realmStore, new RealmQuery.Source<E>() {
            @Override
            public List<E> items() {
                return new ArrayList<>(list);
            }
        });
    }

    /**
     * The sum of a numeric field over the list: a Long for whole numbers, a Double otherwise.
     */
    public Number sum(String fieldName) {
        long whole = 0;
        double real = 0;
        boolean isReal = false;
        for (E element : this) {
            Object value = RealmStore.read(element, RealmStore.field(element.getClass(), fieldName));
            if (value instanceof Float || value instanceof Double) {
                isReal = true;
                real += ((Number) value).doubleValue();
            } else if (value != null) {
                whole += ((Number) value).longValue();
            }
        }
        return isReal ? (Number) (real + whole) : (Number) whole;
    }
}
