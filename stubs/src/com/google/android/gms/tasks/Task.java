/** Stand-in for Play services' Task (play-services-tasks needs play-services-basement, which clashes with the ProviderInstaller stand-in): a task that is already complete with its result. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Runs the listener now, not posted to the main thread.
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
