package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play services' Tasks: call(Callable) runs the work on the main thread, posted to
 * the main looper as the real one does, and its task completes with what the work returns or
 * throws.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> call(Callable<TResult> work) {
        Task<TResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.complete(work.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }
}
