// Stands in for Realm's mobile database (io.realm), which can't run off a device.
// An in-memory store kept for the whole process: objects are really stored, queried, replaced and
// deleted; copyToRealm and copyFromRealm hand out detached copies made by a Gson round trip.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default (and only) Realm: one store per process, usable before init is called.
 */
public class Realm {

    private static final Realm DEFAULT = new Realm();
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    private static RealmConfiguration defaultConfiguration;

    /**
     * Stored objects of each model class, in insertion order.
     */
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        tables.remove(clazz);
    }

    /**
     * Stores a copy of object and returns that stored copy.
     */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        E stored = copy(object);
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        table.add(stored);
        return stored;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * The stored objects of clazz, as a new list.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                objects.add((E) object);
            }
        }
        return objects;
    }

    /**
     * Removes that very object (not an equal copy) from the store.
     */
    synchronized boolean remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJson(object), object.getClass());
    }
}
