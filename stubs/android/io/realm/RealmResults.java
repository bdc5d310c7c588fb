// Stands in for Realm's mobile database (io.realm), which can't run off a device.
package io.realm;

import java.util.ArrayList;

/**
 * The objects a query found, the stored objects themselves.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    /**
     * Deletes every object in these results from the Realm and empties the list; true when any
     * was deleted.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E object : this) {
            deleted |= realm.remove(object);
        }
        clear();
        return deleted;
    }
}
