// Stand-in for Realm: schema version and migration of the default file in the folder given to Realm.init.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final long version;
    final RealmMigration migration;

    private RealmConfiguration(long version, RealmMigration migration) {
        this.version = version;
        this.migration = migration;
    }

    // Resolved on use, so a configuration built once follows the folder of the latest Realm.init.
    File file() {
        if (Realm.folder == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new File(Realm.folder, "default.realm");
    }

    public static class Builder {
        private long version;
        private RealmMigration migration;

        public Builder schemaVersion(long version) {
            this.version = version;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(version, migration);
        }
    }
}
