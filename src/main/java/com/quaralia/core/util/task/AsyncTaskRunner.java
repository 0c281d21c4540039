package com.quaralia.core.util.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.util.callback.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread and hands the result to the main thread. Either set
 * {@link #handler} and {@link #callback} and call {@link #start()}, or call
 * {@link #execute(Callable, TaskCallback)}.
 */
public class AsyncTaskRunner {

    /**
     * Cached pool: each task takes an idle thread or a new one, with no limit on how many run at
     * once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Work run by {@link #start()}. */
    public TaskHandler handler;
    /** Receives the handler's result on the main thread; may be null. */
    public RefreshCallback callback;

    /**
     * Runs {@link #handler} in the background, then {@link #callback} with its result.
     */
    public void start() {
        // Fields are copied now, so changing handler or callback after start() does not affect
        // this run. A null handler throws on the pool thread.
        final TaskHandler work = handler;
        final RefreshCallback done = callback;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from handle() ends the task on the pool thread, and callback is
                // never called.
                final Object result = work.handle();
                if (done != null) {
                    // Posted to the main looper, so refresh always runs later on the main thread,
                    // never inside start().
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            done.refresh(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs work in the background; its result goes to callback.onSuccess, an exception to
     * callback.onFailed, both on the main thread. callback may be null.
     */
    public <T> void execute(final Callable<T> work, final TaskCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = work.call();
                } catch (Throwable t) {
                    error = t;
                }
                // With no callback the work still runs and its result is dropped.
                if (callback == null) {
                    return;
                }
                // Final copies for the anonymous Runnable below.
                final T value = result;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(value);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        });
    }
}
