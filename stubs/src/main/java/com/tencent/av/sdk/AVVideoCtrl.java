// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.av.sdk;

/**
 * Local video control; keeps the pre-process callback set on it (the app only clears it).
 */
public class AVVideoCtrl {
    public interface LocalVideoPreProcessCallback {
        void onFrameReceive(byte[] data, int width, int height);
    }

    private LocalVideoPreProcessCallback preProcessCallback;

    public boolean setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback callback) {
        // This stub never calls it, unlike iLive, which calls it for each local frame.
        preProcessCallback = callback;
        return true;
    }
}
