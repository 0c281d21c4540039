package com.quaralia.ejs.callback;

/**
 * Callbacks for the page becoming visible or hidden.
 */

public interface LifecycleListener {

    /**
     * Only onHide gets an empty body here, so subclasses must still implement onShow.
     */
    public abstract class LifecycleAdapter implements LifecycleListener {
        @Override
        public void onHide() {

        }
    }

    void onShow();

    void onHide();
}
