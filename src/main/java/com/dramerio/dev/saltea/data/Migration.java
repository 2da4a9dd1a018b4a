/*
 * Realm's migration callback, given the old and new schema versions; the body only fetches the
 * schema from the dynamic realm.
 */
package com.dramerio.dev.saltea.data;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Implementation of the RealmMigration class
 */

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
    }
}
