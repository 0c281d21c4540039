package com.quaralia.ejs.jsbridge;

/**
 * Bridge authorisation of one page. A page holds no grants of its own yet (the auth namespace
 * that hands them out is not part of the container), so releasing it has nothing to drop.
 */
public class JSBridgeAuth {

    /**
     * Nothing to release, so repeated calls are harmless.
     */
    public void unRegister() {
    }
}
