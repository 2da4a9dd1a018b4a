/*
 * Stand-in for Realm's Case (the Realm library runs only on Android's native code): whether a
 * string condition of RealmQuery tells upper and lower case apart.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
