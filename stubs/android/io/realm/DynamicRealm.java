// Stands in for Realm's mobile database (io.realm), which can't run off a device.
package io.realm;

/**
 * The Realm a migration works on, through its editable schema.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
