package com.quaralia.core.util.task;

/**
 * Main-thread receiver of the result of an {@link AsyncTaskRunner}'s {@link TaskHandler}.
 */
public interface RefreshCallback<T> {

    /**
     * Called on the main thread once per start(), only if handle() returned normally; result may
     * be null.
     */
    void refresh(T result);
}
