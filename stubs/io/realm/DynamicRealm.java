/*
 * Stand-in for Realm's DynamicRealm (the Realm library runs only on Android's native code): what
 * a RealmMigration is handed. The in-memory store starts empty in each process, so no stored
 * schema is ever older than the configured one and no migration runs.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
