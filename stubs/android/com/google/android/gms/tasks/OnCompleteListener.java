// Stand-in for Google Play services' tasks.OnCompleteListener (the service doesn't run here).
package com.google.android.gms.tasks;

/**
 * Called when a Task has completed.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
