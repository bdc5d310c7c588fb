// Stand-in for Google Play services' tasks.Task (the service doesn't run here).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * An already completed operation: either a result or the exception it failed with.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    /** A completed task: a failed one when exception is not null. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Gives the result, or throws the failure when it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** Calls the listener on the main thread, as the task is already complete. */
    public Task<TResult> addOnCompleteListener(Activity activity,
                                               final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
