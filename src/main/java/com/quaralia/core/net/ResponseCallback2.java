package com.quaralia.core.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * Async result callback of the network and plugin layers.
 */
public interface ResponseCallback2<T> {

    void onResponse(@Nullable T response);

    /**
     * From SimpleRequest, errorCode is a server code, an HTTP status or -1. errorData is non-null
     * only when an envelope was parsed.
     */
    void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData);
}
