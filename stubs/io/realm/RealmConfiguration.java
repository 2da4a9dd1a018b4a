/*
 * Stand-in for Realm's RealmConfiguration (the Realm library runs only on Android's native code).
 * The in-memory store starts empty in each process, so the schema version and the migration that
 * the app configures are never needed: no stored schema is ever older.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
