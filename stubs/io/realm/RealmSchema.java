/*
 * Stand-in for Realm's RealmSchema (the Realm library runs only on Android's native code). The
 * in-memory store keeps the model classes' fields as they are, so a schema has nothing to change.
 */
package io.realm;

public class RealmSchema {
}
