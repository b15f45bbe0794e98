// Stand-in for Play services ApiException: a failed call, its message starting with the status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
