package com.quaralia.ejs.control;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Loads the first registered implementation of a service, or null if none is available.
 */

public class EJSPersonalServiceLoader {

    private EJSPersonalServiceLoader() {

    }

    /**
     * Returns null both when no implementation is registered and when loading fails, so callers
     * must null-check.
     */
    public static <S> S loadService(Class<S> service) {
        try {
            ServiceLoader<S> loader = ServiceLoader.load(service);
            Iterator<S> iterator = loader.iterator();
            // next() throws when nothing is registered; the catch turns that into a null result.
            return iterator.next();
        } catch (Exception e) {
            return null;
        }
    }
}
