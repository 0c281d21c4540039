package com.quaralia.core.net;

/**
 * Single-method result listener (module card model to card view).
 */
public interface ResponseCallback {

    /**
     * The data arrives as Object, and the receiver casts it.
     */
    void onResponse(Object data);
}
