/*
 * Stand-in for Realm's Sort (the Realm library runs only on Android's native code): the order
 * of a RealmQuery sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
