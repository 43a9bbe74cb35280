// Stand-in for the Google Play services Tasks API: the answer of a call that completes later on
// the main looper; listeners are called once it completes.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one result or exception and calls each listener once; unlike the real Task it has no
 * cancellation.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<OnCompleteListener<TResult>>();

    Task() {
    }

    void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners)
            listener.onComplete(this);
        listeners.clear();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        if (!complete) {
            listeners.add(listener);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        }
        return this;
    }

    /**
     * The activity is ignored, so the listener is not removed when the activity stops, as it is in
     * the real API.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful())
                    listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (!task.isSuccessful())
                    listener.onFailure(task.getException());
            }
        });
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        // Wraps the failure in a plain RuntimeException, where the real Task throws
        // RuntimeExecutionException.
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
