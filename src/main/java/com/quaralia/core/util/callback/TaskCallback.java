package com.quaralia.core.util.callback;

/**
 * Result of a background task run by AsyncTaskRunner.
 */
public interface TaskCallback<T> {

    /**
     * Gets the value the task produced.
     */
    void onSuccess(T result);

    /**
     * Gets the Throwable the task failed with.
     */
    void onFailed(Throwable throwable);
}
