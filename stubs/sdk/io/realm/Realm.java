// Stand-in for the Realm database (no JVM build of it exists): an in-memory store, one per
// configuration name, keyed by each class's @PrimaryKey field, with the calls the app makes.
package io.realm;

import android.content.Context;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Map<String, Realm> opened = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * This hands out one shared instance per name to every thread, while Realm gives each thread
     * its own instance.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = opened.get(configuration.getRealmFileName());
        if (realm == null) {
            realm = new Realm(configuration);
            opened.put(configuration.getRealmFileName(), realm);
        }
        return realm;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /**
     * Like Realm, fails with FileNotFoundException while no realm of that name has been opened.
     */
    public static synchronized void migrateRealm(RealmConfiguration configuration, RealmMigration migration) throws FileNotFoundException {
        if (!opened.containsKey(configuration.getRealmFileName())) {
            throw new FileNotFoundException(configuration.getRealmFileName());
        }
        long version = configuration.getSchemaVersion();
        // The old and new versions are both the configured one, so a migration that checks the old
        // version changes nothing, while Realm passes the version stored in the file.
        migration.migrate(new DynamicRealm(), version, version);
    }

    /**
     * The data stays, as a closed Realm's file does; an in-memory store has nothing to release.
     */
    public void close() {
    }

    /**
     * No transaction is tracked, so writes outside one don't throw here as they do in Realm.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    public synchronized <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            // The copy is shallow, so linked objects and lists stay shared with the caller's
            // object, while Realm copies them into the store.
            E copy = copy(object);
            Object key = primaryKey(copy);
            LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            table.put(key, copy);
            copy.realm = this;
            copy.key = key;
            managed.add(copy);
        }
        return managed;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    synchronized void delete(RealmObject object) {
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.remove(object.key);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    field.setAccessible(true);
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey");
    }
}
