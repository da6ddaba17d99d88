// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): an asynchronous result with listeners.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that becomes available later. Completed through {@link TaskCompletionSource}.
 * Listeners run on the main looper once the task is complete; a listener added to an already
 * complete task is posted at once.
 */
public class Task<TResult> {

    private interface Dispatch<T> {
        void fire(Task<T> task);
    }

    private final Object lock = new Object();
    private final List<Dispatch<TResult>> pending = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    Task() {
    }

    /** Sets the outcome once; returns false if the task was already complete. */
    boolean complete(TResult value, Exception error) {
        List<Dispatch<TResult>> toFire;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            toFire = new ArrayList<>(pending);
            pending.clear();
        }
        for (Dispatch<TResult> d : toFire) {
            post(d);
        }
        return true;
    }

    private void post(final Dispatch<TResult> d) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                d.fire(Task.this);
            }
        });
    }

    private Task<TResult> add(Dispatch<TResult> d) {
        if (d == null) {
            throw new NullPointerException("Listener must not be null");
        }
        synchronized (lock) {
            if (!complete) {
                pending.add(d);
                return this;
            }
        }
        post(d);
        return this;
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    /**
     * @throws IllegalStateException if the task is not complete yet
     * @throws RuntimeExecutionException if the task failed
     */
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (canceled) {
                throw new IllegalStateException("Task is canceled");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    /** The failure, or null if the task is not complete or succeeded. */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return add(new Dispatch<TResult>() {
            @Override
            public void fire(Task<TResult> task) {
                listener.onComplete(task);
            }
        });
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return add(new Dispatch<TResult>() {
            @Override
            public void fire(Task<TResult> task) {
                if (task.isSuccessful()) {
                    listener.onSuccess(task.result);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return add(new Dispatch<TResult>() {
            @Override
            public void fire(Task<TResult> task) {
                Exception e = task.getException();
                if (e != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    public Task<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        return add(new Dispatch<TResult>() {
            @Override
            public void fire(Task<TResult> task) {
                if (task.isCanceled()) {
                    listener.onCanceled();
                }
            }
        });
    }
}
