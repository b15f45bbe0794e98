// Stand-in for Realm: an in-process object store kept whole in memory and written to its file
// (Java serialization of plain maps) on every commit. The stored model objects are handed out
// directly, so setters change stored data.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No thread checks are made: one cached instance serves every thread, whereas Realm throws
 * IllegalStateException when an instance is used on a thread other than the one that opened it.
 */
public class Realm {
    // Stored class names are simple names of the app's models, as in Realm's generated module.
    private static final String MODELS = "com.sellarel.sellarel.models.";
    private static final Map<String, Realm> realms = new HashMap<>();
    static File folder;

    private final File file;
    private RealmConfiguration config;
    private int opened;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(File file) {
        this.file = file;
    }

    public static void init(Context context) {
        folder = context.getFilesDir();
        realms.clear();
    }

    public static Realm getInstance(RealmConfiguration config) {
        Realm realm = realms.computeIfAbsent(config.file().getAbsolutePath(), k -> new Realm(config.file()));
        if (realm.opened == 0) realm.load(config);
        realm.opened++;
        return realm;
    }

    public static int getGlobalInstanceCount(RealmConfiguration config) {
        Realm realm = realms.get(config.file().getAbsolutePath());
        return realm == null ? 0 : realm.opened;
    }

    public static boolean deleteRealm(RealmConfiguration config) {
        if (getGlobalInstanceCount(config) > 0) throw new IllegalStateException("Realm is still open");
        return config.file().delete();
    }

    public void close() {
        if (opened > 0) opened--;
    }

    @SuppressWarnings("unchecked")
    private void load(RealmConfiguration config) {
        this.config = config;
        tables.clear();
        if (!file.exists()) return;
        long version;
        Map<String, Map<String, String>> fields;
        Map<String, List<Map<String, Object>>> rows;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            version = in.readLong();
            fields = (Map<String, Map<String, String>>) in.readObject();
            rows = (Map<String, List<Map<String, Object>>>) in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        if (version != config.version) {
            if (version > config.version || config.migration == null) {
                throw new RealmMigrationNeededException("Stored schema version " + version + ", expected " + config.version);
            }
            config.migration.migrate(new DynamicRealm(new RealmSchema(fields, rows)), version, config.version);
        }
        Map<Class<?>, List<RealmObject>> loaded = new LinkedHashMap<>();
        for (String name : fields.keySet()) {
            Class<?> type;
            try {
                type = Class.forName(MODELS + name);
            } catch (ClassNotFoundException e) {
                throw new RealmMigrationNeededException("Stored class " + name + " has no model");
            }
            if (!schema(type).equals(fields.get(name))) {
                throw new RealmMigrationNeededException("Class " + name + " is stored as " + fields.get(name) + ", model has " + schema(type));
            }
            List<RealmObject> table = new ArrayList<>();
            for (Map<String, Object> row : rows.get(name)) {
                RealmObject object = (RealmObject) newObject(type);
                for (Map.Entry<String, Object> value : row.entrySet()) set(object, value.getKey(), value.getValue());
                object.realm = this;
                table.add(object);
            }
            loaded.put(type, table);
        }
        tables.putAll(loaded);
    }

    private void write(File target) {
        Map<String, Map<String, String>> fields = new HashMap<>();
        Map<String, List<Map<String, Object>>> rows = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            Map<String, String> schema = schema(table.getKey());
            List<Map<String, Object>> list = new ArrayList<>();
            for (RealmObject object : table.getValue()) {
                Map<String, Object> row = new HashMap<>();
                for (String name : schema.keySet()) row.put(name, get(object, name));
                list.add(row);
            }
            fields.put(table.getKey().getSimpleName(), schema);
            rows.put(table.getKey().getSimpleName(), list);
        }
        target.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(target))) {
            out.writeLong(config.version);
            out.writeObject(fields);
            out.writeObject(rows);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + target, e);
        }
    }

    /**
     * Empty here: no write lock is taken and changes need no open transaction, whereas Realm
     * throws IllegalStateException for writes made outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        write(file);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        // If execute throws, nothing is written but the in-memory changes stay; Realm instead
        // cancels the transaction, rolling those changes back, and rethrows.
        transaction.execute(this);
        commitTransaction();
    }

    public void writeCopyTo(File destination) {
        if (destination.exists()) throw new IllegalArgumentException("File already exists: " + destination);
        write(destination);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    public <E extends RealmObject> E createObject(Class<E> type) {
        // A class with a primary key is accepted here, with the key left at its default value;
        // Realm throws for such a class and requires the two-argument form.
        return add(newObject(type));
    }

    public <E extends RealmObject> E createObject(Class<E> type, Object primaryKey) {
        Field key = primaryKey(type);
        if (key == null) throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
        E object = newObject(type);
        set(object, key.getName(), primaryKey);
        return add(object);
    }

    public void insert(Collection<? extends RealmObject> objects) {
        // The passed objects themselves are stored and become managed here; Realm's insert copies
        // them and leaves the given objects unmanaged.
        for (RealmObject object : objects) add(object);
    }

    private <E extends RealmObject> E add(E object) {
        Field key = primaryKey(object.getClass());
        List<RealmObject> table = tables.computeIfAbsent(object.getClass(), k -> new ArrayList<>());
        if (key != null) {
            for (RealmObject other : table) {
                if (RealmQuery.compare(get(other, key.getName()), get(object, key.getName())) == 0) {
                    // Realm throws RealmPrimaryKeyConstraintException here, not
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Primary key value already exists: " + get(object, key.getName()));
                }
            }
        }
        object.realm = this;
        table.add(object);
        return object;
    }

    void remove(RealmObject object) {
        // The removed object stays readable with its values here; in Realm a deleted object is
        // invalid and reading it throws IllegalStateException.
        rows(object.getClass()).removeIf(o -> o == object);
    }

    List<RealmObject> rows(Class<?> type) {
        return tables.getOrDefault(type, Collections.emptyList());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static <E> E newObject(Class<E> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Field name to type name (boxed simple name) of the stored fields of a model class.
    private static Map<String, String> schema(Class<?> type) {
        Map<String, String> schema = new LinkedHashMap<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                schema.put(field.getName(), typeName(field.getType()));
            }
        }
        return schema;
    }

    static String typeName(Class<?> type) {
        return MethodType.methodType(type).wrap().returnType().getSimpleName();
    }

    static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        String name = typeName(type);
        if (name.equals("Integer")) return ((Number) value).intValue();
        if (name.equals("Byte")) return ((Number) value).byteValue();
        if (name.equals("Long")) return ((Number) value).longValue();
        return value;
    }

    private static Field field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getSimpleName());
        }
    }

    static Object get(Object object, String name) {
        try {
            return field(object, name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, String name, Object value) {
        Field field = field(object, name);
        try {
            field.set(object, convert(value, field.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
