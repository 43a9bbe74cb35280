// Stand-in for the Google Play services Tasks API: Tasks.call runs the work on the main looper
// later and completes the task with its result, or fails it with what the work throws.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> call(final Callable<TResult> callable) {
        final Task<TResult> task = new Task<TResult>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TResult result = null;
                Exception exception = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    exception = e;
                }
                task.complete(result, exception);
            }
        });
        return task;
    }
}
