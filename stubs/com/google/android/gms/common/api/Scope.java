// Stand-in for Play services Scope: an OAuth scope URI (no consent server here, so only kept).
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
