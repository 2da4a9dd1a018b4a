/*
 * Stand-in for Realm's OrderedRealmCollection (the Realm library runs only on Android's native
 * code): the ordered collections of stored objects, RealmResults and RealmList.
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean deleteAllFromRealm();

    RealmQuery<E> where();
}
