// Stands in for Realm's mobile database (io.realm), which can't run off a device.
package io.realm;

/**
 * Updates the schema of stored data from oldVersion to newVersion.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
