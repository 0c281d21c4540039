/*
 * Declares container session setup: setSessionParams takes every name and handle together,
 * setAppHandle takes the application handle alone.
 */
package com.renlelio.mkey.sof.core.service.api;

/**
 * Holds the session of one key container.
 */
public interface ContainerApi {

    void setSessionParams(String appId, Long appHandle, String containerName, String pinValue,
                          Long containerHandle, String userName, Long pinHandle);

    void setAppHandle(Long appHandle);

    void finalize() throws Throwable;
}
