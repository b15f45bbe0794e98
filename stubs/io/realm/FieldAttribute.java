// Stand-in for Realm: field attributes used by migrations.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY, REQUIRED
}
