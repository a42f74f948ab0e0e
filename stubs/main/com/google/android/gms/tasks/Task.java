/*
 * Stand-in for Google Play services' task (com.google.android.gms.tasks.Task): a task that has
 * already finished, with a result or with a failure.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception failure;

    public Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (failure == null) {
            // Here the listener runs at once on the calling thread; Play services instead posts it
            // to the main thread after the call returns.
            listener.onSuccess(result);
        }
        return this;
    }
}
