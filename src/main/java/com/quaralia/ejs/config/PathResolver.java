package com.quaralia.ejs.config;

import java.io.File;

/**
 * Resolves paths and files used by the web view.
 */

public interface PathResolver {

    /**
     * Maps a page url to the path the web view should load.
     */
    String resolvePath(String url);


    File resolveFile(File file);

}
