// Stands in for Realm's mobile database (io.realm), which can't run off a device.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The tables of a Realm by class name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /**
     * The table named className, or null when there is none.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema objectSchema = new RealmObjectSchema();
        classes.put(className, objectSchema);
        return objectSchema;
    }
}
