// Stand-in for Realm: one stored row during a migration.
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    public boolean getBoolean(String field) {
        return (Boolean) row.get(field);
    }

    public void setByte(String field, byte value) {
        row.put(field, value);
    }
}
