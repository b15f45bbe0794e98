// Stand-in for Realm: one stored class during a migration.
package io.realm;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, String> fields;
    private final List<Map<String, Object>> rows;

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(Map<String, String> fields, List<Map<String, Object>> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /**
     * FieldAttribute.PRIMARY_KEY adds no key or uniqueness here.
     */
    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        if (fields.containsKey(name)) throw new IllegalArgumentException("Field already exists: " + name);
        fields.put(name, Realm.typeName(type));
        // Required and primitive fields start at the type's empty value, others at null.
        Object value = null;
        if (type.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)) {
            String t = Realm.typeName(type);
            value = t.equals("Boolean") ? Boolean.FALSE : t.equals("String") ? "" : t.equals("Date") ? new Date(0)
                    : t.equals("byte[]") ? new byte[0] : Realm.convert(0, type);
        }
        for (Map<String, Object> row : rows) row.put(name, value);
        return this;
    }

    /**
     * A field that does not exist is silently ignored here; Realm throws for it.
     */
    public RealmObjectSchema removeField(String name) {
        fields.remove(name);
        for (Map<String, Object> row : rows) row.remove(name);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) function.apply(new DynamicRealmObject(row));
        return this;
    }
}
