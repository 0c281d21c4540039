/*
 * Gives empty bodies for onPageStart and onError; subclasses still implement onReceiveIcon.
 */
package com.quaralia.ejs.callback;

/**
 * PageEventListener with empty default implementations.
 */

public abstract class PageEventAdapter implements PageEventListener {

    @Override
    public void onPageStart() {

    }

    @Override
    public void onError(int errorCode, String description) {

    }
}
