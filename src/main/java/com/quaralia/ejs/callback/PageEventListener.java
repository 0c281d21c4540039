package com.quaralia.ejs.callback;

import android.graphics.Bitmap;

/**
 * Callbacks for page loading events of the web view.
 */

public interface PageEventListener {

    void onPageStart();

    void onError(int errorCode, String description);

    /**
     * firstCall tells the first icon delivery for a page apart from later ones.
     */
    void onReceiveIcon(Bitmap icon, boolean firstCall);

}
