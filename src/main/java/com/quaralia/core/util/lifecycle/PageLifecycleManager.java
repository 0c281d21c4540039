package com.quaralia.core.util.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps resources that live as long as the current page (players, recorders, streams ...) and
 * closes them all when the page is released.
 */
public class PageLifecycleManager {

    /**
     * One list for the whole app: release() closes everything registered from any page.
     */
    private static final PageLifecycleManager INSTANCE = new PageLifecycleManager();

    private final List<Closeable> resources = new ArrayList<>();

    public static PageLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a resource to close on {@link #release()}.
     */
    public synchronized void register(Closeable resource) {
        // Duplicates are not filtered, so a resource registered twice is closed twice.
        resources.add(resource);
    }

    /**
     * Closes and forgets every registered resource.
     */
    public synchronized void release() {
        for (Closeable resource : resources) {
            // A failing close is only logged, and the remaining resources are still closed.
            try {
                resource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared afterwards, so a second release() closes nothing again.
        resources.clear();
    }
}
