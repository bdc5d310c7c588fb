// Stands in for Realm's mobile database (io.realm), which can't run off a device.
package io.realm;

/**
 * Base of the stored model classes. It has no fields, so the models' JSON is theirs alone.
 */
public abstract class RealmObject {

    /**
     * Removes this stored object from the default Realm; an object that is not stored is left as
     * it is.
     */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
