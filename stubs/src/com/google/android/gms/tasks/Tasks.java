/** Stand-in for Play services' Tasks: makes a task that has succeeded with the given result. */
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }
}
