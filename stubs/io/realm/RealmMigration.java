/*
 * Stand-in for Realm's RealmMigration (the Realm library runs only on Android's native code).
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
