// Stands in for Realm's mobile database (io.realm), which can't run off a device.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one table, by name, with their types.
 */
public class RealmObjectSchema {

    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        fields.put(fieldName, fieldType);
        return this;
    }
}
