package com.quaralia.core.util.task;

/**
 * Background work of an {@link AsyncTaskRunner}; runs off the main thread.
 */
public interface TaskHandler<T> {

    /**
     * Runs on a pool thread, so it must not touch views; an exception here never reaches the
     * callback.
     */
    T handle();
}
