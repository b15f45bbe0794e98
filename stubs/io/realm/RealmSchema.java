// Stand-in for Realm: the stored classes (field name to type name) and their rows.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmSchema {
    private final Map<String, Map<String, String>> fields;
    private final Map<String, List<Map<String, Object>>> rows;

    RealmSchema(Map<String, Map<String, String>> fields, Map<String, List<Map<String, Object>>> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /**
     * This stub only rejects an existing name; Realm also rejects an empty or overly long class
     * name.
     */
    public RealmObjectSchema create(String className) {
        if (fields.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        fields.put(className, new LinkedHashMap<>());
        rows.put(className, new ArrayList<>());
        return get(className);
    }

    public RealmObjectSchema get(String className) {
        return fields.containsKey(className) ? new RealmObjectSchema(fields.get(className), rows.get(className)) : null;
    }
}
