// Stand-in for Realm: sort order.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
