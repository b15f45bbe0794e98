// Stand-in for Play services Tasks: an already finished task holding a result or an error.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (error == null)
            return result;
        if (type.isInstance(error))
            throw type.cast(error);
        throw new IllegalStateException(error);
    }
}
